package com.pelnemex.sdk.util.track.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.pelnemex.sdk.util.Logger;

/**
 * Reads the device's last known location once the user granted the location permission; the
 * latest fix is kept for the SDK's reports.
 */
public class LocationTracker {

    private static volatile Location lastLocation;

    /**
     * Takes the newest last-known fix of all enabled providers; keeps the old one when there is
     * none or the permission is missing.
     */
    @SuppressLint("MissingPermission")
    public void start(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        try {
            Location best = null;
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            if (best != null) {
                lastLocation = best;
            }
        } catch (SecurityException e) {
            Logger.log("LocationTracker", "no location permission");
        }
    }

    public static Location getLastLocation() {
        return lastLocation;
    }
}
