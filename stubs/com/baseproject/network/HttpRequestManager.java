// Stands in for the maker's base library (com.baseproject.network): HTTP over HttpURLConnection, JSON via fastjson.
package com.baseproject.network;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs each request on a pool thread and answers on the main thread. Responses of 400 and above,
 * I/O errors and bodies that do not parse into the asked class end in onFailed.
 */
public class HttpRequestManager<T> implements IHttpRequest<T> {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Map<String, String[]> ETAG_CACHE = new ConcurrentHashMap<String, String[]>();

    private boolean useEtagCache = true;
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;
    private String dataString;
    private T dataObject;
    private String updateCookie;

    public HttpRequestManager() {
    }

    @Override
    public void request(HttpIntent intent, IHttpRequestCallBack<T> callBack, Class<T> clazz) {
        request(intent, callBack, false, clazz);
    }

    @Override
    public void request(HttpIntent intent, IHttpRequestCallBack<T> callBack) {
        request(intent, callBack, false, null);
    }

    @Override
    public void request(final HttpIntent intent, final IHttpRequestCallBack<T> callBack, boolean useCache,
            final Class<T> clazz) {
        cancelled = false;
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String error = null;
                try {
                    fetch(intent, clazz);
                } catch (Exception e) {
                    error = e.getMessage() != null ? e.getMessage() : e.toString();
                }
                final String failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cancelled || callBack == null) {
                            return;
                        }
                        if (failure == null) {
                            callBack.onSuccess(HttpRequestManager.this);
                        } else {
                            callBack.onFailed(failure);
                        }
                    }
                });
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void fetch(HttpIntent intent, Class<T> clazz) throws Exception {
        String method = intent.getStringExtra("method");
        method = method == null ? "GET" : method.toUpperCase();
        HttpURLConnection conn = (HttpURLConnection) new URL(intent.url).openConnection();
        connection = conn;
        try {
            conn.setRequestMethod(method);
            conn.setConnectTimeout(intent.getIntExtra("connect_timeout", 10000));
            conn.setReadTimeout(intent.getIntExtra("read_timeout", 10000));
            String cookie = intent.getStringExtra("cookie");
            if (intent.getBooleanExtra("is_set_cookie", false) && cookie != null) {
                conn.setRequestProperty("Cookie", cookie);
            }
            String[] cached = useEtagCache && "GET".equals(method) ? ETAG_CACHE.get(intent.url) : null;
            if (cached != null) {
                conn.setRequestProperty("If-None-Match", cached[0]);
            }
            if ("POST".equals(method) && intent.params != null) {
                StringBuilder form = new StringBuilder();
                for (Map.Entry<String, String> entry : intent.params.entrySet()) {
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
                }
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(form.toString().getBytes("UTF-8"));
                out.close();
            }
            int code = conn.getResponseCode();
            if (intent.getBooleanExtra("is_update_cookie", false)) {
                for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
                    if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                        updateCookie = joinCookies(header.getValue());
                    }
                }
            }
            String body;
            if (code == HttpURLConnection.HTTP_NOT_MODIFIED && cached != null) {
                body = cached[1];
            } else if (code >= 400) {
                throw new Exception("HTTP " + code);
            } else {
                body = readAll(conn.getInputStream());
                String etag = conn.getHeaderField("ETag");
                if (useEtagCache && etag != null && "GET".equals(method)) {
                    ETAG_CACHE.put(intent.url, new String[] { etag, body });
                }
            }
            dataString = body;
            if (clazz == null || clazz == String.class) {
                dataObject = (T) body;
            } else {
                dataObject = JSON.parseObject(body, clazz);
            }
        } finally {
            conn.disconnect();
        }
    }

    private static String readAll(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /** "a=1; Path=/", "b=2" gives "a=1; b=2", fit to be sent back as a Cookie header. */
    private static String joinCookies(List<String> setCookies) {
        StringBuilder sb = new StringBuilder();
        for (String c : setCookies) {
            if (sb.length() > 0) {
                sb.append("; ");
            }
            int end = c.indexOf(';');
            sb.append((end < 0 ? c : c.substring(0, end)).trim());
        }
        return sb.toString();
    }

    @Override
    public void setUseEtagCache(boolean useEtagCache) {
        this.useEtagCache = useEtagCache;
    }

    @Override
    public void cancel() {
        cancelled = true;
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }

    public String getDataString() {
        return dataString;
    }

    public T getDataObject() {
        return dataObject;
    }

    /** The cookies the server set, when the intent asked for "is_update_cookie". */
    public String getUpdateCookie() {
        return updateCookie;
    }
}
