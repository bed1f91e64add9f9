package com.dratalor.sultantracker.api;

import java.util.concurrent.TimeUnit;

import l.d0;

import n.u;
import n.z.a.a;

/**
 * One client and one builder are created when the class loads; every service returned below shares
 * them.
 */
public class ServiceGenerator {

    private static final d0 okHttpClient = new d0.b()
            .d(60, TimeUnit.SECONDS)
            .c(60, TimeUnit.SECONDS)
            .a();

    private static final String BASE_URL = "https://api.tracker-service.example";
    private static u.b builder = new u.b()
            .b(BASE_URL)
            .a(a.f())
            .f(okHttpClient);

    /**
     * Built once from builder, so changes to BASE_URL only take effect when the class is next
     * loaded.
     */
    private static u retrofit = builder.d();

    /**
     * Each call returns a new proxy for serviceClass over the same shared retrofit.
     */
    public static <S> S createService(Class<S> serviceClass) {
        return retrofit.b(serviceClass);
    }
}
