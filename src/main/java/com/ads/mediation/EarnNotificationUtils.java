package com.ads.mediation;

import com.elradex.baseutil.ServerConstant;

public class EarnNotificationUtils {
    public static String getChannelName(){
        return isTestMode()?"earn_notification_test":"earn_notification";
    }
    /**
     * Test mode applies on the test server (environment code 999).
     */
    private static boolean isTestMode(){
        return ServerConstant.isTestServer();
    }
}
