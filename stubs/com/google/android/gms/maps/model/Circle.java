/*
 * Stand-in for Google Play services (not served in a version with this API): only the members
 * this app calls, enough for the app to run without a real map or location service.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/** A circle on the map; radius in metres. */
public final class Circle {
    private final GoogleMap mMap;
    private final LatLng mCenter;
    private double mRadius;

    public Circle(GoogleMap map, CircleOptions options) {
        mMap = map;
        mCenter = options.mCenter;
        mRadius = options.mRadius;
    }

    public void remove() {
        mMap.getCircles().remove(this);
    }

    public void setRadius(double radius) {
        mRadius = radius;
    }

    public double getRadius() {
        return mRadius;
    }

    public LatLng getCenter() {
        return mCenter;
    }
}
