package com.weldatra.sdk.net;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * Holds the one OkHttpClient every request of the SDK goes through.
 */
public class OkHttpImpl {
    private static OkHttpClient client;

    public synchronized OkHttpClient getClient() {
        return sharedClient();
    }

    static synchronized OkHttpClient sharedClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    /**
     * Cancels every queued or running call sent with this tag.
     */
    public void cancel(Object tag) {
        OkHttpClient c = sharedClient();
        for (Call call : c.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
        for (Call call : c.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
    }
}
