/*
 * Builds one shared Retrofit instance when the class loads and hands out typed API proxies from
 * it. Requests go through an OkHttpClient with 60-second read and connect timeouts, and bodies are
 * converted with Gson. The base URL comes from the tracker.api.url system property, or from the
 * default shown.
 */
package com.dratalor.sultantracker.api;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceGenerator {

    private static final OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .readTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS)
            .build();

    private static final String BASE_URL = System.getProperty("tracker.api.url", "https://api.tracker-service.example");
    private static Retrofit.Builder builder = new Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient);

    private static Retrofit retrofit = builder.build();

    /**
     * Each call makes a new proxy for the given interface, but every proxy shares the same client,
     * converter and base URL.
     */
    public static <S> S createService(Class<S> serviceClass) {
        return retrofit.create(serviceClass);
    }
}
