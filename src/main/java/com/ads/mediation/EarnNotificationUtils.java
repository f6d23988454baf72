package com.ads.mediation;

public class EarnNotificationUtils {
    public static String getChannelName(){
        return isTestMode()?"earn_notification_test":"earn_notification";
    }
    /**
     * Test mode applies when AppConfig is not initialized or its environment code is 999.
     */
    private static boolean isTestMode(){
        return AppConfig.instance == null || AppConfig.instance.getEnvironment() == 999;
    }
}
