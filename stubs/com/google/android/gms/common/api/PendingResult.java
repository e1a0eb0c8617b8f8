/*
 * Stand-in for Google Play services' PendingResult (com.google.android.gms), whose client needs the Play
 * services app, which this host does not have.
 */
package com.google.android.gms.common.api;

public class PendingResult<R> {

    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        callback.onResult(mResult);
    }
}
