/*
 * Lazily creates one HttpHelper per process whose single OkHttpClient, with a 15 s connect and 20
 * s read and write timeouts, serves every request; newCall builds the RequestBuilder's POST
 * request and returns a Call not yet executed.
 */
package com.misaza.time.wallet.basiclib.http;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * Holds the one OkHttpClient of the library and turns request builders into calls.
 */
public class HttpHelper {

    private static volatile HttpHelper instance;

    /**
     * Sharing one client lets OkHttp reuse its connection pool and threads.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .build();

    public static HttpHelper getInstance() {
        if (instance == null) {
            synchronized (HttpHelper.class) {
                if (instance == null) {
                    instance = new HttpHelper();
                }
            }
        }
        return instance;
    }

    public Call newCall(RequestBuilder builder) {
        return client.newCall(builder.build());
    }

    public OkHttpClient getClient() {
        return client;
    }
}
