/*
 * Stand-in for the overscroll library's IOverScrollDecor (me.everything:overscroll-decor-android
 * 1.0.x); the served 1.1.1 is AndroidX-only.
 */
package me.everything.android.ui.overscroll;

public interface IOverScrollDecor {

    void setOverScrollStateListener(IOverScrollStateListener listener);

    void setOverScrollUpdateListener(IOverScrollUpdateListener listener);
}
