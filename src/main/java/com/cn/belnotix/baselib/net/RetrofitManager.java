/*
 * Makes Retrofit instances for any base URL. Each build call creates a fresh OkHttp client with
 * the current timeout and an optional interceptor; the singleton itself holds no state.
 */
package com.cn.belnotix.baselib.net;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds Retrofit instances whose services return the raw body as a String wrapped in an RxJava 2
 * Observable.
 */
public class RetrofitManager {
    /**
     * Static and shared by every build call; 30 × 1000 ms is 30 seconds.
     */
    private static int timeout = 30 * 1000;
    private static RetrofitManager instance;

    private RetrofitManager() {
    }

    /**
     * Connect, read and write timeout of clients built afterwards.
     *
     * @param ms milliseconds
     */
    public static void setTimeout(int ms) {
        // Clients already built keep their old timeout, because the value is read only inside
        // build.
        timeout = ms;
    }

    public static synchronized RetrofitManager getInstance() {
        if (instance == null) {
            instance = new RetrofitManager();
        }
        return instance;
    }

    /**
     * @param baseUrl     the API root, ending with "/"
     * @param interceptor added to the OkHttp client (for example to set headers); may be null
     */
    public Retrofit build(String baseUrl, Interceptor interceptor) {
        OkHttpClient.Builder client = new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS);
        if (interceptor != null) {
            client.addInterceptor(interceptor);
        }
        // The scalars converter delivers the body as a String. The Rx adapter wraps the call in an
        // Observable that reports a non-2xx status as HttpException, which BaseFrame.request turns
        // into onNetError.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client.build())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }
}
