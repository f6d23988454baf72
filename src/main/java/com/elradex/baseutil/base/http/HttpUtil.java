/*
 * Sends one GET request, built from a base URL and optional query parameters, and reports the
 * outcome through RespCallback. execute hands executeSync to the shared ThreadExecutorProxy pool.
 * executeSync opens the connection, reads the body from the input or error stream, and turns a
 * non-2xx code or any exception into onError. buildUrl may first move the request to a local
 * server named by a system property, then appends the URL-encoded parameters. params, callback and
 * showLog are plain fields read only when the request runs.
 */
package com.elradex.baseutil.base.http;

import com.elradex.baseutil.base.thread.ThreadExecutorProxy;
import com.elradex.baseutil.base.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * One HTTP request: the params go into the query string, the answer to the callback. A code
 * outside 2xx, or a failure to connect, goes to onError.
 */
public class HttpUtil {
    /**
     * When set (e.g. http://127.0.0.1:8089), requests for the SDK's own hosts go to this server
     * instead, the host name becoming the first path segment. Unset by default.
     */
    public static final String SERVER_PROPERTY = "mediation.server";
    /**
     * Only a URL whose host is exactly one of these and is followed by a slash is redirected by
     * buildUrl.
     */
    private static final String[] OWN_HOSTS = {"api.mediation.example", "stat.adsdk.example", "stat.adstats.example"};

    public enum RequestMethod {GET}

    public interface RespCallback {
        void onSuccess(int code, String body);

        void onError(int code, Throwable t);
    }

    private final String url;
    private final RequestMethod method;
    private IReqParam params;
    private RespCallback callback;
    /**
     * Logging is on unless setShowLog(false) is called.
     */
    private boolean showLog = true;

    public HttpUtil(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    public void setParams(IReqParam params) {
        this.params = params;
    }

    public void setRespCallback(RespCallback callback) {
        this.callback = callback;
    }

    public void setShowLog(boolean showLog) {
        this.showLog = showLog;
    }

    /**
     * Runs in the background; with callbackOnMain the callback comes on the main thread.
     */
    public void execute(final boolean callbackOnMain) {
        ThreadExecutorProxy.execute(new Runnable() {
            @Override
            public void run() {
                executeSync(callbackOnMain);
            }
        });
    }

    /**
     * Runs on the calling thread; without callbackOnMain the callback comes before it returns.
     */
    public void executeSync(boolean callbackOnMain) {
        // -1 stays as the code when the request fails before a response code is read, so onError
        // then gets -1.
        int code = -1;
        Throwable error = null;
        String body = null;
        try {
            // The URL is built anew on each run, so a change to params or to the server property
            // between runs takes effect.
            HttpURLConnection conn = (HttpURLConnection) new URL(buildUrl()).openConnection();
            conn.setRequestMethod(method.name());
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            code = conn.getResponseCode();
            // A non-2xx answer carries its body in the error stream, which may be null; a null
            // stream gives an empty body.
            InputStream in = code >= 200 && code < 300 ? conn.getInputStream() : conn.getErrorStream();
            body = in == null ? "" : read(in);
            conn.disconnect();
            // A non-2xx code becomes an IOException with the body in its message, so the callback
            // gets onError rather than onSuccess.
            if (code < 200 || code >= 300) {
                error = new IOException("HTTP " + code + ": " + body);
            }
        } catch (Exception e) {
            error = e;
        }
        if (showLog) {
            LogUtils.i("http " + url + " -> " + code + (error == null ? "" : " " + error));
        }
        // Copies into finals so the anonymous Runnable can capture them.
        final int c = code;
        final Throwable t = error;
        final String b = body;
        Runnable deliver = new Runnable() {
            @Override
            public void run() {
                // With no callback set, the result is only logged.
                if (callback == null) {
                    return;
                }
                if (t == null) {
                    callback.onSuccess(c, b);
                } else {
                    callback.onError(c, t);
                }
            }
        };
        if (callbackOnMain) {
            ThreadExecutorProxy.runOnMainThread(deliver);
        } else {
            deliver.run();
        }
    }

    String buildUrl() throws IOException {
        StringBuilder sb = new StringBuilder(url);
        String server = System.getProperty(SERVER_PROPERTY);
        if (server != null && !server.isEmpty()) {
            for (String host : OWN_HOSTS) {
                int i = url.indexOf("://" + host + "/");
                // i > 0 requires a scheme before "://". Each match rebuilds sb from the original
                // url, not from an earlier rewrite.
                if (i > 0) {
                    sb = new StringBuilder(server).append('/').append(url.substring(i + 3));
                }
            }
        }
        Map<String, Object> map = params == null ? null : params.getParams();
        if (map != null && !map.isEmpty()) {
            // The separator is chosen from the original url. There is none when it ends with "?",
            // "&" when it already has a query, and "?" otherwise. So url a?x=1 with params {b=2}
            // gives a?x=1&b=2.
            char sep = url.endsWith("?") ? 0 : url.contains("?") ? '&' : '?';
            for (Map.Entry<String, Object> e : map.entrySet()) {
                if (sep != 0) {
                    sb.append(sep);
                }
                sep = '&';
                // Keys and values are form-encoded as UTF-8, and a null value becomes an empty
                // string, so {k=null} gives k=.
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue() == null ? "" : e.getValue()), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Copies 4096-byte chunks until read returns 0 or -1.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        // The collected bytes are decoded as UTF-8 only after the whole stream is read.
        return out.toString("UTF-8");
    }
}
