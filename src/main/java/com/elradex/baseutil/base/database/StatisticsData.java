/*
 * Holds one stat event as plain strings. The six-argument constructor fills the event's own fields
 * and also records the device country and the app version at the moment the event is built. The
 * id-only constructor leaves every other field null until a setter fills it.
 */
package com.elradex.baseutil.base.database;

import com.elradex.baseutil.ContextUtils;
import com.elradex.baseutil.base.util.SdkUtils;

import java.util.UUID;

/**
 * One stat event, as sent to the stats server and kept by StatisticsDao when sending fails.
 */
public class StatisticsData {
    private String id;
    private String country;
    private String action;
    private String tapId;
    private String mgId;
    private String netWork;
    private String type;
    private String adId;
    private String sdkVer;
    private String appVer;

    /**
     * Every field but id stays null here until its setter is called.
     */
    public StatisticsData(String id) {
        this.id = id;
    }

    public StatisticsData(String type, String action, String tapId, String mgId, String netWork, String adId) {
        // Each event gets a fresh random UUID as its id, so two events with equal fields still
        // differ.
        this(UUID.randomUUID().toString());
        this.type = type;
        this.action = action;
        this.tapId = tapId;
        this.mgId = mgId;
        this.netWork = netWork;
        this.adId = adId;
        // Country is read when the event is built, as the lower-cased country of the application's
        // current locale: locale en_US gives "us".
        this.country = SdkUtils.getCountry(ContextUtils.application);
        // The SDK version is a fixed string here; setSDK_Ver can overwrite it.
        this.sdkVer = "55";
        // The app's version code as decimal text, so 42 becomes "42"; it is "0" when the package
        // info cannot be read.
        this.appVer = String.valueOf(SdkUtils.getAppVerCode(ContextUtils.application));
    }

    public String getId() {
        return id;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getTapId() {
        return tapId;
    }

    public void setTapId(String tapId) {
        this.tapId = tapId;
    }

    public String getMg_Id() {
        return mgId;
    }

    public void setMg_Id(String mgId) {
        this.mgId = mgId;
    }

    public String getNetWork() {
        return netWork;
    }

    public void setNetWork(String netWork) {
        this.netWork = netWork;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getSDK_Ver() {
        return sdkVer;
    }

    public void setSDK_Ver(String sdkVer) {
        this.sdkVer = sdkVer;
    }

    public String getAPP_Ver() {
        return appVer;
    }

    public void setAPP_Ver(String appVer) {
        this.appVer = appVer;
    }

    @Override
    public String toString() {
        // Lists every field; netWork appears under the key network, and sdkVer and appVer as sdk
        // and app.
        return "StatisticsData{id=" + id + ", type=" + type + ", action=" + action + ", tapId=" + tapId + ", mgId=" + mgId
                + ", network=" + netWork + ", adId=" + adId + ", country=" + country + ", sdk=" + sdkVer + ", app=" + appVer + "}";
    }
}
