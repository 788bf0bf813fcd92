/*
 * Stand-in for Google Play services (not served in a version with this API): only the members
 * this app calls, enough for the app to run without a real map or location service.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

/**
 * Connects at once (reported on the main thread, as the real client does) and hands a location
 * listener the device's last known location from Android's LocationManager until disconnected.
 */
public class LocationClient implements GooglePlayServicesClient {
    private final Context mContext;
    private final ConnectionCallbacks mCallbacks;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mConnected;

    public LocationClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        mContext = context;
        mCallbacks = callbacks;
    }

    public void connect() {
        mHandler.post(new Runnable() {
            public void run() {
                mConnected = true;
                mCallbacks.onConnected(null);
            }
        });
    }

    public void disconnect() {
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    /** While connected, hands the listener the last known location at the request's interval. */
    public void requestLocationUpdates(final LocationRequest request, final LocationListener listener) {
        mHandler.post(new Runnable() {
            public void run() {
                LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
                for (String provider : manager.getAllProviders()) {
                    Location location = manager.getLastKnownLocation(provider);
                    if (mConnected && location != null) {
                        listener.onLocationChanged(location);
                        break;
                    }
                }
                if (mConnected)
                    mHandler.postDelayed(this, request.mInterval);
            }
        });
    }
}
