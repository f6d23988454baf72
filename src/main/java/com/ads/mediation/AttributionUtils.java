/*
 * Compares timestamps by local calendar day, and turns install attribution JSON into one channel
 * string stored in the SDK. reportAttribution reads the network and agency fields directly, and
 * reads campaign names from original_request, which may be JSON or a query string. It joins four
 * fields with #### and saves the result through StrategySdk. isAttributionEmpty later reads that
 * stored value back and treats a string of placeholders only as empty.
 */
package com.ads.mediation;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.elradex.baseutil.base.util.Tools;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class AttributionUtils {
    private static final int SECONDS_PER_DAY = 24 * 60 * 60;
    private static final long MILLIS_PER_DAY = SECONDS_PER_DAY * 1000L;
    /**
     * The range check rejects pairs a full day or more apart before any time zone work, and closer
     * pairs are compared by local day index. For example, 23:30 and 00:10 of the next local day
     * are 40 minutes apart, yet the method returns false.
     */
    public static boolean isSameDay(long firstTime, long secondTime) {
        long timeSize = firstTime - secondTime;
        if ((timeSize >= MILLIS_PER_DAY) || (timeSize <= -MILLIS_PER_DAY)) {
            return false;
        }
        return localDayIndex(firstTime) == localDayIndex(secondTime);
    }
    private static long localDayIndex(long time) {
        TimeZone local = TimeZone.getDefault();
        // Adding the zone offset in effect at that instant, DST included, makes the division split
        // at local midnight, e.g. under UTC+8, 16:00 UTC already falls on the next local day.
        long localTimeMillis = time + local.getOffset(time);
        return localTimeMillis / MILLIS_PER_DAY;
    }
    /**
     * Every field starts as a single-space placeholder, so missing data keeps the output's
     * four-part shape; for {"network":"x"} the result is x#### #### #### . If parsing fails
     * part-way, the fields already read are kept, and the string is stored and returned either
     * way.
     */
    public static String reportAttribution(Context context, String jsonString) {
        Log.i("Attribution", "channel data is :" + jsonString);

        String network = " ";
        String campaign_name = " ";
        String campaign_group_name = " ";
        String agency_network_id = " ";
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject.has("network")) {
                network = jsonObject.optString("network");
            }
            if (jsonObject.has("agency_network_id")) {
                agency_network_id = jsonObject.optString("agency_network_id");
            }else {
                agency_network_id = " ";
            }
            if (jsonObject.has("original_request")) {
                String originalRequest = jsonObject.optString("original_request");
                if (!TextUtils.isEmpty(originalRequest)) {
                // Chooses between JSON and query-string parsing by trying a JSON parse first.
                if (!isInvalidJson(originalRequest)) {
                    JSONObject jsonObjectParams = new JSONObject(originalRequest);
                    if (jsonObjectParams.has("campaign_name")) {
                        campaign_name = jsonObjectParams.optString("campaign_name");
                    }
                    if (jsonObjectParams.has("campaign_group_name")) {
                        campaign_group_name = jsonObjectParams.optString("campaign_group_name");
                    }
                } else {
                    // 非JSON时按URL查询参数解析
                    Uri uri = Uri.parse("http://www.campaign.example/post.html?" + originalRequest);
                    // The text is parsed as a query string appended to a placeholder URL. A
                    // missing key keeps its placeholder.
                    if (uri.getQueryParameter("campaign_name") != null) {
                        campaign_name = uri.getQueryParameter("campaign_name");
                    }
                    if (uri.getQueryParameter("campaign_group_name") != null) {
                        campaign_group_name = uri.getQueryParameter("campaign_group_name");
                    }
                }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String channelParams = network + "####" + campaign_name + "####" + campaign_group_name + "####" + agency_network_id;
        StrategySdk.getInstance(context).setInstallUtmSource(channelParams);
        return channelParams;
    }

    /**
     * Returns true whenever the text does not parse as a JSON object, so text holding a JSON array
     * also counts as invalid here.
     */
    private static boolean isInvalidJson(String content) {
        try {
            new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
            return true;
        }
        return false;
    }
    /**
     * For example, the string reportAttribution builds when it finds no field, four spaces joined
     * by ####, counts as empty.
     */
    public static boolean isAttributionEmpty(Context context){
        String value = StrategySdk.getInstance(context).getInstallUtmSource();
        // A null or empty value, or one of separators and blank placeholders only, counts as no
        // attribution.
        return Tools.isEmpty(value) || value.replace("#", "").trim().isEmpty();
    }
}
