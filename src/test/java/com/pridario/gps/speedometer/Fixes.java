package com.pridario.gps.speedometer;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the tests: starts LocationService as Android would and hands it GPS fixes
 * through the LocationManager it listens to.
 */
public class Fixes {

    /**
     * This is shared by all tests of the run and advances a second per fix, so fix times only ever
     * grow.
     */
    private static long time = 1_000_000L;

    /** The application, with the location permission granted as the user would. */
    public static Application grantedApp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        return app;
    }

    public static LocationService startService(Intent intent) {
        // Flags 0 and start id 1 match what a first start from the system would give.
        return Robolectric.buildService(LocationService.class, intent).create().startCommand(0, 1).get();
    }

    /** A fix with a speed in m/s, or none when speed is negative. */
    public static Location fix(double latitude, double longitude, float speed) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        // Leaving speed unset makes hasSpeed() false, which is how a fix without speed is sent.
        if (speed >= 0)
            location.setSpeed(speed);
        // Wall time and elapsed realtime move together, one second apart per fix.
        time += 1000;
        location.setTime(time);
        location.setElapsedRealtimeNanos(time * 1_000_000L);
        return location;
    }

    public static void send(Context context, Location... fixes) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (Location location : fixes) {
            shadowOf(manager).simulateLocation(location);
            // Running the main looper after each fix lets the service handle it before the next
            // one arrives.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
