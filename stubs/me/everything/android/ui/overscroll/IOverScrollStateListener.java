/*
 * Stand-in for the overscroll library's IOverScrollStateListener (1.0.x; 1.1.1 is AndroidX-only).
 * States: 0 idle, 1 dragging past the start, 2 dragging past the end, 3 bouncing back.
 */
package me.everything.android.ui.overscroll;

public interface IOverScrollStateListener {
    void onOverScrollStateChange(IOverScrollDecor decor, int oldState, int newState);
}
