/*
 * Reports whether the device has a connected active network, and returns false instead of throwing
 * when the context, the service or the network info is missing.
 */
package com.elradex.baseutil.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {

    public static boolean isNetworkOK(Context context) {
        if(context==null){
            return false;
        }
        // Any exception from the service lookup or the query, such as a SecurityException, is
        // treated as no network.
        try {

            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return false;
            }
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null || !networkInfo.isConnected()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }


}
