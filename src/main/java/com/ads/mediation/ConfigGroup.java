/*
 * Holds one group of typed config objects parsed from JSON. create and createFromString build a
 * subclass through its no-argument constructor and then call loadJson. loadJson reads the group
 * ids and passes the nested config object, with plan_id and config_id copied in, to the subclass's
 * parseConfig. Each load that finds a config object appends it to configs, and getConfig returns
 * the first entry.
 */
package com.ads.mediation;

import android.support.annotation.NonNull;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置分组数据
 * @param <TConfig> 具体的配置类型
 */
public abstract class ConfigGroup<TConfig extends ConfigGroup.BaseConfig> {
    private int sourceId;
    private int groupId;
    private int planId;
    private int configId;
    private ArrayList<TConfig> configs = new ArrayList<>();

    /**
     * Returns null if the class cannot be instantiated. If loadJson fails, the instance is still
     * returned, just without a config.
     */
    public static <T extends ConfigGroup> T create(int sourceId, @NonNull JSONObject json, Class<T> clazz){
        T configGroup = null;
        try {
            configGroup = clazz.newInstance();
            configGroup.loadJson(sourceId, json);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return configGroup;
    }
    public static <T extends ConfigGroup> T createFromString(int sourceId, @NonNull String jsonString, Class<T> clazz){
        JSONObject json;
        try {
            json = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return create(sourceId, json, clazz);
    }
    public int getSourceId() {
        return sourceId;
    }
    public int getGroupId() {
        return groupId;
    }
    public int getPlanId() {
        return planId;
    }
    public ArrayList<TConfig> getConfigs() {
        return configs;
    }
    /**
     * Null when no load has added a config, for example when the JSON had no config object.
     */
    public TConfig getConfig() {
        return configs != null && configs.size() > 0 ? configs.get(0) : null;
    }

    @Override
    public String toString() {
        return "id:"+sourceId+",groupID:"+groupId+",planId："+planId;
    }
    /**
     * A string that fails to parse passes null on to loadJson, which then returns false and leaves
     * all fields untouched.
     */
    public boolean loadJsonString(int sourceId, @NonNull String jsonString) {
        JSONObject json = null;
        try {
            json = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return loadJson(sourceId, json);
    }
    /**
     * Returns true even when there is no config object, and false for null json. An exception
     * during parsing also returns false, but fields assigned before it keep their new values.
     */
    public boolean loadJson(int sourceId, @NonNull JSONObject json) {
        boolean ret = false;
        if (json != null) {
            this.sourceId = sourceId;
            try {
                this.groupId = json.optInt("group_id", 0);
                this.planId = json.optInt("plan_id",0);
                this.configId = json.optInt("config_id", -1);
                JSONObject configJson = json.optJSONObject("config");
                if(configJson!=null){
                    // Copying the group's ids into the inner JSON lets parseConfig see them: with
                    // plan_id 5 and no config_id, the config gets plan_id 5 and config_id -1.
                    configJson.put("plan_id", this.planId);
                    configJson.put("config_id", this.configId);
                    TConfig config = parseConfig(configJson);
                    configs.add(config);
                }
                ret = true;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return ret;
    }
    protected abstract TConfig parseConfig(@NonNull JSONObject json);
    public static abstract class BaseConfig {
        /**
         * Does nothing here; subclasses override it to read their own fields.
         */
        protected void parseJson(@NonNull JSONObject json) {
        }
    }
}
