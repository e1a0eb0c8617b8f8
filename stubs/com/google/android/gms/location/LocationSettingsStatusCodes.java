/*
 * Stand-in for Google Play services' LocationSettingsStatusCodes (com.google.android.gms), whose client needs the Play
 * services app, which this host does not have.
 */
package com.google.android.gms.location;

public final class LocationSettingsStatusCodes {
    public static final int SUCCESS = 0;
    public static final int RESOLUTION_REQUIRED = 6;
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;
}
