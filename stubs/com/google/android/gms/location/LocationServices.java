/*
 * Stand-in for Google Play services' LocationServices (com.google.android.gms), whose client needs the Play
 * services app, which this host does not have.
 */
package com.google.android.gms.location;

import android.content.Context;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

    public static final Api<Object> API = new Api<>();

    public static final SettingsApi SettingsApi = new SettingsApi();

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
