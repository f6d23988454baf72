/*
 * Runs AdCheck.check with the stored context and key off the main thread, then hands the Boolean
 * to onResult on the main thread; subclasses override onResult, and the base version ignores it.
 */
package com.ads.mediation;

import android.content.Context;
import android.os.AsyncTask;

public class AsyncCheckTask extends AsyncTask<Void, Void, Boolean> {

    private Context context;
    private String key;

    public AsyncCheckTask(Context context, String key) {
        if (context != null)
            this.context = context.getApplicationContext();
        this.key = key;
    }

    protected Boolean doInBackground(Void... params) {
        return AdCheck.check(context, key);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onResult(result);
    }

    protected void onResult(Boolean result) {
    }
}
