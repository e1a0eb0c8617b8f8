/*
 * Dagger module for the HTTP stack. It provides a disk cache in the app's cache directory, an
 * OkHttpClient.Builder with that cache and 30-second connect and read timeouts, and a Retrofit
 * that parses JSON with the shared Gson and returns RxJava 2 Observables. Callers derive their own
 * Retrofit from this one to reach a real host.
 */
package com.prirara.chat.dagger.module;

import android.content.Context;

import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;

import dagger.Provides;
import okhttp3.Cache;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

@dagger.Module
public class NetModule {

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes, the most the OkHttp cache keeps on disk before evicting
     * old entries.
     */
    private static final long CACHE_SIZE = 10 * 1024 * 1024;

    @Provides
    @Singleton
    Cache provideOkHttpCache(Context context) {
        return new Cache(context.getCacheDir(), CACHE_SIZE);
    }

    /**
     * The builder, not a built client, is the singleton; provideRetrofit calls build() on it, and
     * any client built from it shares the same cache.
     */
    @Provides
    @Singleton
    OkHttpClient.Builder provideOkHttpClient(Cache cache) {
        return new OkHttpClient.Builder()
                .cache(cache)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS);
    }

    /**
     * No base url here: TileRepository sets the tiles back-end's url from its setting.
     */
    @Provides
    @Singleton
    Retrofit provideRetrofit(Gson gson, OkHttpClient.Builder builder) {
        return new Retrofit.Builder()
                .baseUrl("http://localhost/")
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }
}
