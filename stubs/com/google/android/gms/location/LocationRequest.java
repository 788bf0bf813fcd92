/*
 * Stand-in for Google Play services (not served in a version with this API): only the members
 * this app calls, enough for the app to run without a real map or location service.
 */
package com.google.android.gms.location;

public class LocationRequest {
    long mInterval;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }
}
