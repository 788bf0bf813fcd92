/*
 * Stand-in for Google Play services (not served in a version with this API): only the members
 * this app calls, enough for the app to run without a real map or location service.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/** A move of the camera: a new target (null keeps the old one) and zoom. */
public final class CameraUpdate {
    private final LatLng mTarget;
    private final float mZoom;

    CameraUpdate(LatLng target, float zoom) {
        mTarget = target;
        mZoom = zoom;
    }

    CameraPosition apply(CameraPosition position) {
        return new CameraPosition(mTarget != null ? mTarget : position.target, mZoom);
    }
}
