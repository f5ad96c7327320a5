/*
 * Builds the Retrofit implementation of the Request interface once, on first use, and hands the
 * same one to every caller. getHost gives the base address that API calls, shop pages and uploads
 * all share.
 */
package com.valvatro.tonetin.video.network;

import com.valvatro.tonetin.video.network.base.Request;
import com.valvatro.tonetin.video.network.converter.TtGsonConverterFactory;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * 网络请求管理：全局唯一的 Request
 */
public class NetWorkManager {

    /**
     * The system property "tonetin.host" points the app at another server (read once); otherwise
     * Request.HOST is used.
     */
    private static final String HOST = System.getProperty("tonetin.host", Request.HOST);
    /**
     * Created lazily by getRequest; the synchronized keyword keeps two threads from building two
     * instances.
     */
    private static Request request;

    public static String getHost() {
        return HOST;
    }

    public static synchronized Request getRequest() {
        if (request == null) {
            // Uses an OkHttpClient with default settings, Gson through TtGsonConverterFactory, and
            // the RxJava2 adapter, so Request methods can return Observables; relative paths
            // resolve against HOST.
            request = new Retrofit.Builder()
                    .baseUrl(HOST)
                    .client(new OkHttpClient())
                    .addConverterFactory(TtGsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(Request.class);
        }
        return request;
    }
}
