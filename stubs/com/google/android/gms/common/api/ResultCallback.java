/*
 * Stand-in for Google Play services' ResultCallback (com.google.android.gms), whose client needs the Play
 * services app, which this host does not have.
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
