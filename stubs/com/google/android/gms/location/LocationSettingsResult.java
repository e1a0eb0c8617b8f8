/*
 * Stand-in for Google Play services' LocationSettingsResult (com.google.android.gms), whose client needs the Play
 * services app, which this host does not have.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Status;

public final class LocationSettingsResult {

    private final Status mStatus;

    public LocationSettingsResult(Status status) {
        mStatus = status;
    }

    public Status getStatus() {
        return mStatus;
    }
}
