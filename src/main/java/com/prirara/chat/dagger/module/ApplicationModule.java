/*
 * Dagger module for the app's shared singletons: the context given to the constructor, one Gson,
 * the main-thread scheduler, one Navigator and one Glide RequestManager built on that same
 * context. Each @Singleton method runs at most once per component, so every injection site gets
 * the same instance.
 */
package com.prirara.chat.dagger.module;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.gson.Gson;
import com.prirara.chat.Navigator;

import javax.inject.Singleton;

import dagger.Provides;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

@dagger.Module
public class ApplicationModule {

    /**
     * Set once in the constructor; provideContext returns it and provideGlideRequestManager builds
     * Glide's request manager from it, so both see the same context.
     */
    private final Context mApplication;

    public ApplicationModule(Context application) {
        mApplication = application;
    }

    @Provides
    @Singleton
    public Context provideContext() {
        return mApplication;
    }

    @Provides
    @Singleton
    public Gson provideGson() {
        return new Gson();
    }

    /**
     * Results are observed on the main thread, since the observers update views.
     */
    @Provides
    @Singleton
    public Scheduler provideScheduler() {
        return AndroidSchedulers.mainThread();
    }

    @Provides
    @Singleton
    public Navigator provideNavigator() {
        return new Navigator();
    }

    @Provides
    @Singleton
    public RequestManager provideGlideRequestManager() {
        return Glide.with(mApplication);
    }
}
