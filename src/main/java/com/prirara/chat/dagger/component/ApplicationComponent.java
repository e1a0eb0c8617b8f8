/*
 * Declares what the singleton graph built from ApplicationModule and NetModule hands out.
 * Components that depend on it can reach only the bindings listed here, and inject fills a
 * BaseActivity's fields from the same graph.
 */
package com.prirara.chat.dagger.component;

import android.content.Context;

import com.bumptech.glide.RequestManager;
import com.prirara.chat.Navigator;
import com.prirara.chat.dagger.module.ApplicationModule;
import com.prirara.chat.dagger.module.NetModule;
import com.prirara.chat.data.ChatRepository;
import com.prirara.chat.data.TileRepository;
import com.prirara.chat.presentation.core.BaseActivity;

import javax.inject.Singleton;

import dagger.Component;
import io.reactivex.Scheduler;

/**
 * The application-wide graph that the guest and widget components depend on.
 */
@Singleton
@Component(modules = {ApplicationModule.class, NetModule.class})
public interface ApplicationComponent {

    // Fills a BaseActivity's Navigator and Glide RequestManager with the graph's shared instances.
    void inject(BaseActivity baseActivity);

    Context applicationContext();

    Navigator navigator();

    RequestManager glideRequestManager();

    /**
     * The main-thread scheduler: the use cases' observers touch views.
     */
    Scheduler scheduler();

    ChatRepository chatRepository();

    TileRepository tileRepository();
}
