package com.torreren.volunteer.utils;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * One OkHttp client for every server call. Requests run in the background; every BaseCallback
 * method is called on the main thread. A reply with an HTTP success code is handed to onSuccess,
 * parsed by Gson into the callback's type (a BaseCallback<String> gets the raw body); any other
 * HTTP code, or a body Gson cannot parse, goes to onError. No connection or a timeout goes to
 * onFailure.
 */
public class OkHttpHelper {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static OkHttpHelper instance;

    private final OkHttpClient client;
    private final Gson gson;
    private final Handler handler;

    private OkHttpHelper() {
        client = new OkHttpClient();
        client.setConnectTimeout(10, TimeUnit.SECONDS);
        client.setReadTimeout(30, TimeUnit.SECONDS);
        client.setWriteTimeout(30, TimeUnit.SECONDS);
        gson = new Gson();
        handler = new Handler(Looper.getMainLooper());
    }

    public static synchronized OkHttpHelper getInstance() {
        if (instance == null) {
            instance = new OkHttpHelper();
        }
        return instance;
    }

    /**
     * GET with params (may be null) in the query string. URLs ending in "?" get "k=v&k=v" straight
     * after; other URLs get "?" first, or "&" when they already carry a query.
     */
    public <T> void get(String url, Map<String, String> params, BaseCallback<T> callback) {
        Request request = new Request.Builder().url(buildUrl(url, params)).get().build();
        request(request, callback);
    }

    /**
     * POST of params as a form. Entries with a null value are left out.
     */
    public <T> void post(String url, Map<String, String> params, BaseCallback<T> callback) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    builder.add(entry.getKey(), entry.getValue());
                }
            }
        }
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        request(request, callback);
    }

    /**
     * POST of a JSON text as the body.
     */
    public <T> void post(String url, String json, BaseCallback<T> callback) {
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build();
        request(request, callback);
    }

    private static String buildUrl(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        if (url.endsWith("?") || url.endsWith("&")) {
            return url + query;
        }
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private <T> void request(final Request request, final BaseCallback<T> callback) {
        runOnMain(() -> callback.onRequestBefore(request));
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request failed, IOException e) {
                runOnMain(() -> callback.onFailure(failed, e));
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.body().close();
                    runOnMain(() -> callback.onError(response, response.code(), null));
                    return;
                }
                String body;
                try {
                    body = response.body().string();
                } catch (IOException e) {
                    runOnMain(() -> callback.onFailure(request, e));
                    return;
                }
                if (callback.mtype == String.class) {
                    @SuppressWarnings("unchecked")
                    T text = (T) body;
                    runOnMain(() -> {
                        callback.onResponse(body);
                        callback.onSuccess(response, text);
                    });
                    return;
                }
                try {
                    T result = gson.fromJson(body, callback.mtype);
                    runOnMain(() -> {
                        callback.onResponse(body);
                        callback.onSuccess(response, result);
                    });
                } catch (JsonParseException e) {
                    runOnMain(() -> callback.onError(response, response.code(), e));
                }
            }
        });
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }
}
