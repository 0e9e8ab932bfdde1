/*
 * Builds an OkHttp request from a subclass's method, URL and params, plus any added headers and
 * tag, and sends it asynchronously on the shared client. Each exec reports one outcome to the
 * callback. Build errors, transport failures and unreadable or unparsable bodies all become a
 * failed BaseStatus with a null answer. Otherwise the body, parsed by Gson, is passed on with a
 * successful status.
 */
package com.weldatra.sdk.net;

import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends one request through OkHttpImpl's client and hands the JSON answer, parsed into the
 * response class, to the callback, whatever the HTTP status, so the server's own codes reach the
 * caller. GET sends the parameters in the query, other methods as a form body.
 */
public abstract class BasicHttp<T> {
    private static final String TAG = "BasicHttp";
    private static final Gson GSON = new Gson();
    /**
     * Static, so setDebug turns request and response logging on for every request at once.
     */
    private static boolean debug = false;

    private final Class<T> responseClass;
    private final IRequestCallBack<T> callback;
    private final Map<String, String> heads = new LinkedHashMap<>();
    /**
     * Becomes the OkHttp request tag, which OkHttpImpl.cancel matches to cancel the call.
     */
    private Object tag;

    protected BasicHttp(Class<T> responseClass, IRequestCallBack<T> callback) {
        this.responseClass = responseClass;
        this.callback = callback;
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    protected abstract String getReqMethod();

    protected abstract String getReqUrl();

    /**
     * The parameters to send, by name.
     */
    protected abstract Map<String, String> getParams();

    /**
     * A later call with the same name replaces the earlier value; headers go out in the order they
     * were first added.
     */
    public void addHead(String name, String value) {
        heads.put(name, value);
    }

    public void tag(Object tag) {
        this.tag = tag;
    }

    public void exec() {
        Call call;
        try {
            // Building the request can throw, for example on a malformed URL. That error reaches
            // the callback on the calling thread instead of being thrown.
            call = OkHttpImpl.sharedClient().newCall(buildRequest());
        } catch (RuntimeException e) {
            callback.onResponse(new BaseStatus(e), null);
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (debug) Log.d(TAG, "failed " + call.request().url() + " : " + e);
                callback.onResponse(new BaseStatus(e), null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                T parsed;
                try {
                    // A body of "" makes Gson return null, so the callback can get a successful
                    // status together with a null answer.
                    String body = response.body().string();
                    if (debug) Log.d(TAG, "<- " + response.code() + " " + call.request().url() + " : " + body);
                    parsed = GSON.fromJson(body, responseClass);
                } catch (Exception e) {
                    callback.onResponse(new BaseStatus(e), null);
                    return;
                } finally {
                    // Closing in finally frees the response on both the parse path and the error
                    // path.
                    response.close();
                }
                // Called outside the try, so an exception thrown by the callback itself is not
                // reported a second time as a parse failure.
                callback.onResponse(new BaseStatus(null), parsed);
            }
        });
    }

    private Request buildRequest() {
        String method = getReqMethod();
        Map<String, String> params = getParams();
        Request.Builder builder = new Request.Builder().tag(tag);
        for (Map.Entry<String, String> head : heads.entrySet()) {
            // A null header value is sent as an empty string.
            builder.addHeader(head.getKey(), head.getValue() == null ? "" : head.getValue());
        }
        if ("GET".equalsIgnoreCase(method)) {
            HttpUrl.Builder url = HttpUrl.get(getReqUrl()).newBuilder();
            for (Map.Entry<String, String> p : params.entrySet()) {
                url.addQueryParameter(p.getKey(), p.getValue());
            }
            builder.url(url.build()).get();
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> p : params.entrySet()) {
                form.add(p.getKey(), p.getValue());
            }
            // Every method other than GET gets a form body, which is empty when there are no
            // params.
            builder.url(getReqUrl()).method(method.toUpperCase(), form.build());
        }
        Request request = builder.build();
        if (debug) Log.d(TAG, "-> " + request.method() + " " + request.url() + " " + params);
        return request;
    }
}
