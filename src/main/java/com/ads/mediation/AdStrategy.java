/*
 * Parses strategy group JSON into AdStrategyConfig objects. ConfigGroup.loadJson passes the inner
 * config object, which already carries plan_id and config_id, to parseConfig, and parseConfig
 * builds the config through fromJson and parseJson. The config keeps the raw values with their
 * defaults, and exposes minute fields as milliseconds and the switch as a boolean. UnlockAdManager
 * reads it to tune its frequency limiter, flags and ad request.
 */
package com.ads.mediation;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告策略配置项
 */
public class AdStrategy extends ConfigGroup {

    @Override
    protected BaseConfig parseConfig(@NonNull JSONObject json) {
        return buildConfig(json);
    }
    protected AdStrategyConfig buildConfig(@NonNull JSONObject json){
        return AdStrategyConfig.fromJson(json);
    }
    /**
     * 广告策略配置项
     */
    public static class AdStrategyConfig extends BaseConfig {
        public static final String AD_MAX = "ad_max";
        public static final String AD_INTERVAL = "ad_interval";
        public static final String AD_SWITCH = "ad_switch";
        public static final String AD_STYLE = "ad_style";
        public static final String CLICK_GRAY = "click_gray";
        public static final String TAP_ID = "tap_id";
        public static final String TRIGGER_ACTION = "trigger_action";
        public static final String SERVICE_CONFIG_ID = "service_config_id";
        public static final String CONFIG_ID = "config_id";
        public static final String PLAN_ID = "plan_id";
        public static final String AD_DELAY = "ad_delay";
        public static final String EXCLUDES = "excludes";

        /**
         * Stays 0 when ad_max is absent, because parseJson assigns it only when the key exists.
         */
        private int adMax;
        private int adInterval;
        private int adSwitch;
        private int adStyle;
        private int serviceConfigId;
        private String tapId;
        private int triggerAction;
        private int adDelay;
        /**
         * planId and configId default to -1 when absent. When the config is parsed through
         * ConfigGroup.loadJson, both keys are always present in its JSON.
         */
        private int planId;
        private int configId;
        /**
         * NaN when click_gray is missing or not numeric, because optDouble without a fallback
         * returns NaN.
         */
        private float clickGray;
        /**
         * Null when excludes is missing or empty; otherwise it holds the listed integers in order.
         * UnlockAdManager passes it to UserFilter.
         */
        private List<Integer> excludes;
        private String sdkType;
        private int autoCloseSec;
        private int appId;

        /**
         * 构造函数
         */
        public AdStrategyConfig() {
        }

        /**
         * 从json生成配置对象
         * @param json 配置文件
         * @return 配置对象
         */
        public static AdStrategyConfig fromJson(@NonNull JSONObject json) {
            // Starts from an empty object, so every field takes parseJson's defaults unless the
            // JSON supplies it.
            AdStrategyConfig adConfig = new AdStrategyConfig();
            adConfig.parseJson(json);
            return adConfig;
        }

        /**
         * 获取当前广告策略对应ID
         * @return 策略ID
         */
        public int getPlanId() {
            return planId;
        }

        public void setPlanId(int planId) {
            this.planId = planId;
        }

        /**
         * 获取当前广告策略内配置对应ID
         * @return 策略内配置ID
         */
        public int getConfigId() {
            return configId;
        }

        public void setConfigId(int configId) {
            this.configId = configId;
        }

        /**
         * 获取click_gray配置值
         * @return click_gray配置值
         */
        public float getClickGray() {
            return clickGray;
        }

        public List getExcludes() {
            return excludes;
        }

        public int getAppId() {
            return appId;
        }

        public void setAppId(int appId) {
            this.appId = appId;
        }

        /**
         * 获取广告开关
         * @return 打开true, 关闭false
         */
        public boolean isAdEnabled() {
            // ad_switch defaults to 1, so a config without that key has ads enabled; any value
            // other than 1 disables them.
            return adSwitch == 1;
        }

        /**
         * 获取广告展示形式
         * @return 广告形式
         */
        public int getAdStyle() {
            return adStyle;
        }

        /**
         * 获取广告展示间隔（分钟）
         * @return 广告展示间隔
         */
        public int getAdInterval() {
            return adInterval;
        }

        /**
         * 获取广告对应ID
         *
         * @return 广告对应ID
         */
        public String getTapId() {
            return tapId;
        }

        public long getAdIntervalMillis(){
            // Multiplying by a long keeps large minute counts from overflowing int; for example,
            // 30 minutes gives 1,800,000 ms.
            return adInterval * 60000L;
        }
        /**
         * 获取广告最大展示次数
         * @return 最大展示次数
         */
        public int getAdMax() {
            return adMax;
        }

        public int getServiceConfigId() {
            return serviceConfigId;
        }

        public void setServiceConfigId(int serviceConfigId) {
            this.serviceConfigId = serviceConfigId;
        }

        public String getTapIdOrDefault(String defaultTapId){
            // A null or empty tap_id falls back to the argument; for example, an empty tap_id with
            // the default "a1" returns "a1".
            return !TextUtils.isEmpty(tapId)?tapId:defaultTapId;
        }

        public int getTriggerAction(){
            return triggerAction;
        }
        public long getAdDelayMillis() {
            // Converts ad_delay from minutes to milliseconds in the same way as the interval; for
            // example, 2 gives 120,000 ms.
            return adDelay * 60000L;
        }
        public String getSdkType() {
            return sdkType;
        }

        public int getAutoCloseSec() {
            return autoCloseSec;
        }

        /**
         * 解析配置文件，生成属性对象
         * @param json 配置文件
         */
        @Override
        protected void parseJson(@NonNull JSONObject json) {
            super.parseJson(json);

            adDelay = json.optInt(AD_DELAY, 0);
            adSwitch = json.optInt(AD_SWITCH, 1);
            adStyle = json.optInt(AD_STYLE, 1);
            // A missing tap_id stays null rather than becoming an empty string.
            tapId = json.optString(TAP_ID, null);
            adInterval = json.optInt(AD_INTERVAL, 0);
            serviceConfigId = json.optInt(SERVICE_CONFIG_ID, -1);
            // ad_max is read only when present; a value that is present but not numeric gives 1.
            if(json.has(AD_MAX)){
                adMax = json.optInt(AD_MAX, 1);
            }
            clickGray = (float) json.optDouble(CLICK_GRAY);
            triggerAction = json.optInt(TRIGGER_ACTION, 1);
            planId = json.optInt(PLAN_ID, -1);
            configId = json.optInt(CONFIG_ID, -1);
            JSONArray excludeArray = json.optJSONArray(EXCLUDES);
            if(excludeArray!=null && excludeArray.length()>0){
                excludes = new ArrayList<>();
                for(int i = 0; i < excludeArray.length(); i++){
                    // Each element must be a JSON integer for this cast to succeed.
                    excludes.add((Integer) excludeArray.opt(i));
                }
            }
            // An absent sdk_type defaults to AdSDK, which matches UnlockAdManager's initial
            // sdkType, so a default config does not count as a change of SDK type there.
            sdkType = json.optString("sdk_type", "AdSDK");
            autoCloseSec = json.optInt("auto_close_sec", 0);
        }

        @Override
        public String toString() {
            // The labels here use names of their own, and the SDK type, excludes, auto-close
            // seconds and app id are not printed.
            return "AdStrategyConfig{" +
                    "mAdSwtich=" + adSwitch +
                    ", mAdStyle=" + adStyle +
                    ", mAdInterval=" + adInterval +
                    ", mAdMax=" + adMax +
                    ", mAdId='" + tapId + '\'' +
                    ", mAdTouchType=" + triggerAction +
                    ", mAdDelayed=" + adDelay +
                    ", mServiceConfigId=" + serviceConfigId +
                    ", mConfigId=" + configId +
                    ", mCickGray=" + clickGray +
                    '}';
        }
    }
}
