/*
 * Builds the app's single ApplicationComponent when the process starts, giving ApplicationModule
 * this Application and a fresh NetModule. Screens and services reach the shared graph through
 * getApplicationComponent.
 */
package com.prirara.chat;

import android.app.Application;

import com.prirara.chat.dagger.component.ApplicationComponent;
import com.prirara.chat.dagger.component.DaggerApplicationComponent;
import com.prirara.chat.dagger.module.ApplicationModule;
import com.prirara.chat.dagger.module.NetModule;

public class AndroidApplication extends Application {

    private ApplicationComponent mApplicationComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        mApplicationComponent = DaggerApplicationComponent.builder()
                .applicationModule(new ApplicationModule(this))
                .netModule(new NetModule())
                .build();
    }

    /**
     * Null until onCreate has run, so nothing may ask for the component before the Application is
     * created.
     */
    public ApplicationComponent getApplicationComponent() {
        return mApplicationComponent;
    }
}
