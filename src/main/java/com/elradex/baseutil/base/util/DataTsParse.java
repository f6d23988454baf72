/*
 * Splits a string into a 13-character numeric prefix, parsed as a long, and the trailing text;
 * toString joins them back, so well-formed input round-trips.
 */
package com.elradex.baseutil.base.util;

import android.text.TextUtils;

public class DataTsParse {

    private long mTs;
    private String mData;

    public DataTsParse(long ts, String data) {
        mTs = ts;
        mData = data;
    }

    public static DataTsParse parse(String data){
        // Null input or input under 14 characters returns null; a non-digit prefix makes
        // Long.valueOf throw NumberFormatException.
        if(!TextUtils.isEmpty(data) && data.length() >= 14){
            long ts = Long.valueOf(data.substring(0, 13));
            String _data = data.substring(13);
            return new DataTsParse(ts,_data);
        }
        return null;
    }

    @Override
    public String toString() {
        return mTs + mData;
    }

    public long getTs() {
        return mTs;
    }

    public String getData() {
        return mData;
    }
}
