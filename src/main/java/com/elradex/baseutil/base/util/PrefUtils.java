/*
 * Wraps three private SharedPreferences files (common, strategy request data and subscription
 * data) in static getters, typed setters and removal helpers. Each write builds an Editor, makes
 * one change and passes it to commit. commit goes through SharedPreferencesCompat, so changes are
 * saved with Editor.apply: memory updates at once and the disk write happens in the background.
 * PrefKeys holds shared key-name constants.
 */
package com.elradex.baseutil.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PrefUtils {

    /**
     * These are the file names passed to getSharedPreferences; renaming one would leave data
     * already stored under the old name unread.
     */
    private static final String PREF_STRATEGY_COMMON = "team_strategy_common";
    private static final String PREF_STRATEGY_REQ_DATA = "team_strategy_req_data";
    private static final String PREF_SUBS_DATA = "team_subs_data";

    public static SharedPreferences getCommonSP(Context context) {
        return getSP(PREF_STRATEGY_COMMON, context);
    }

    public static SharedPreferences getStrategyDataSDP(Context context) {
        return getSP(PREF_STRATEGY_REQ_DATA, context);
    }

    public static void setSP(Context context, String preName, String key, Object value) {
        // Dispatches on the runtime class's simple name, so only String, Integer, Boolean, Float
        // and Long values are stored. Any other type, such as Double, writes nothing but still
        // applies the empty edit. A null value throws NullPointerException here.
        String type = value.getClass().getSimpleName();
        SharedPreferences sharedPreferences = getSP(preName, context);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        if ("String".equals(type)) {
            edit.putString(key, (String) value);
        } else if ("Integer".equals(type)) {
            edit.putInt(key, (Integer) value);
        } else if ("Boolean".equals(type)) {
            edit.putBoolean(key, (Boolean) value);
        } else if ("Float".equals(type)) {
            edit.putFloat(key, (Float) value);
        } else if ("Long".equals(type)) {
            edit.putLong(key, (Long) value);
        }
        commit(edit);
    }

    public static void setSubsSp(Context context, String key, Object value) {
        setSP(context, PREF_SUBS_DATA, key, value);
    }

    public static SharedPreferences getSubsSP(Context context) {
        return getSP(PREF_SUBS_DATA, context);
    }

    public static void setCommonSP(Context context, String key, Object value) {
        setSP(context, PREF_STRATEGY_COMMON, key, value);
    }

    public static void setStrategyDataSP(Context context, String key, Object value) {
        setSP(context, PREF_STRATEGY_REQ_DATA, key, value);
    }

    public static SharedPreferences getSP(String name, Context context) {
        SharedPreferences preferences = null;
        // A null context yields null instead of an exception; the setters and clear then call edit
        // on the result, so they need a non-null context.
        if(context!=null){
            preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * Clears only the subscription-data file; the common and strategy files are left untouched.
     */
    public static void clear(Context context) {
        SharedPreferences sharedPreferences = getSubsSP(context);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.clear();
        commit(edit);
    }

    public static void remove(Context context, String key, String preName) {
        // Any failure, including a null context, is swallowed, so the caller gets no signal when
        // removal fails.
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(preName, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.remove(key);
            commit(edit);
        } catch (Exception e) {
        }
    }

    /**
     * Defaults to the common file.
     */
    public static void remove(Context context, String key) {
        remove(context, key, PREF_STRATEGY_COMMON);
    }

    /**
     * Applies asynchronously instead of calling Editor.commit, so no success flag comes back.
     */
    public static void commit(final SharedPreferences.Editor editor) {
        SharedPreferencesCompat.apply(editor);

    }

    /**
     * 通过反射调用 SharedPreferences.Editor.apply 提交，失败时直接调用 apply
     */
    static class SharedPreferencesCompat {
        /**
         * Looked up once when the nested class initializes; it is null if Editor has no public
         * apply method.
         */
        private static final Method sApplyMethod = findApplyMethod();

        /**
         * 反射查找apply的方法
         */
        @SuppressWarnings({"unchecked", "rawtypes"})

        private static Method findApplyMethod() {
            try {
                Class cls = SharedPreferences.Editor.class;

                return cls.getMethod("apply");
            } catch (NoSuchMethodException unused) {
                // fall through
            }
            return null;
        }

        /**
         * 如果找到则通过反射执行apply，否则直接调用apply
         *
         * @param editor
         */
        static void apply(SharedPreferences.Editor editor) {
            try {

                // A successful invoke returns early, so apply runs only once; reflection errors
                // fall through to the direct editor.apply() call below.
                if (sApplyMethod != null) {
                    sApplyMethod.invoke(editor);

                    return;
                }
            } catch (IllegalArgumentException unused) {
                // fall through
            } catch (IllegalAccessException unused) {
                // fall through
            } catch (InvocationTargetException unused) {
                // fall through
            }
            editor.apply();
        }

        private SharedPreferencesCompat() {
        }
    }

    /**
     * Key names for entries in these files; changing a value stops reads of entries stored under
     * the old key.
     */
    public static class PrefKeys {

        public static final String STRATEGY_DATA_CACHE = "strategy_data_cache";
        public static final String STRATEGY_DATA_CACHE_TIME = "strategy_data_cache_time";
        public static final String STRATEGY_FIRST_SERVER = "strategy_first_server";
        public static final String STRATEGY_FIRST_SERVER_TIME = "strategy_first_server_time";
        public static final String SP_EVERY_REQUEST_STRATEGY_TIME = "sp_every_request_strategy_time";
        public static final String SP_EVERY_REQUEST_ADPLACEMENT_TIME = "sp_every_request_adplacement_time";
        public static final String SP_KEY_INSTALL_TIME = "sp_key_install_time";
        public static final String SP_KEY_INSTALL_UTM_SOURCE = "sp_key_install_utm_source";
        public static final String SP_KEY_APP_PREVIOUS_VERSION =  "sp_key_app_previous_version";

    }
}
