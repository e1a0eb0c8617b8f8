/*
 * Stand-in for the overscroll library's IOverScrollUpdateListener (1.0.x; 1.1.1 is AndroidX-only).
 */
package me.everything.android.ui.overscroll;

public interface IOverScrollUpdateListener {
    void onOverScrollUpdate(IOverScrollDecor decor, int state, float offset);
}
