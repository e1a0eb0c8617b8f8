/*
 * Per-activity Dagger component that can only be built with an ApplicationComponent, so its graph
 * combines ActivityModule's bindings with those ApplicationComponent exposes.
 */
package com.prirara.chat.dagger.component;

import android.app.Activity;

import com.prirara.chat.dagger.module.ActivityModule;
import com.prirara.chat.dagger.scope.PerActivity;

import dagger.Component;

/**
 * Exposes the activity of the ActivityModule to the components that extend this one.
 */
@PerActivity
@Component(dependencies = ApplicationComponent.class, modules = ActivityModule.class)
public interface ActivityComponent {

    /**
     * The same instance for the component's lifetime under the PerActivity scope.
     */
    Activity activity();
}
