/*
 * Drives LocationService with simulated GPS fixes and checks what it broadcasts and stores. The
 * first fix is only a starting point, fixes without speed are skipped, and distance adds onto the
 * saved TotalDistance. Destroying the service releases GPS and its receiver, and a restart ignores
 * a stale last fix.
 */
package com.pridario.gps.speedometer;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    private Application app;
    private SharedPreferences preferences;
    private LocationService service;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        preferences = app.getSharedPreferences("PREF_SpeedoMeter", Context.MODE_PRIVATE);
        service = Fixes.startService(new Intent(app, LocationService.class));
    }

    /**
     * Keeps only the RefreshData broadcasts, one for each fix that was measured.
     */
    private List<Intent> refreshes() {
        List<Intent> refreshes = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents())
            if ("RefreshData".equals(intent.getAction()))
                refreshes.add(intent);
        return refreshes;
    }

    @Test
    public void firstFixIsOnlyTheReference() {
        Fixes.send(app, Fixes.fix(52.0, 13.0, 15));
        // A lone fix sends no broadcast and leaves TotalDistance unset.
        assertEquals(0, refreshes().size());
        assertEquals(null, preferences.getString("TotalDistance", null));
    }

    @Test
    public void fixWithoutSpeedIsIgnoredAndTheNextIsMeasuredFromTheLastUsedOne() {
        Fixes.send(app, Fixes.fix(52.0, 13.0, 10), Fixes.fix(52.001, 13.0, -1));
        // The speedless second fix adds neither a broadcast nor distance.
        assertEquals(0, refreshes().size());

        Fixes.send(app, Fixes.fix(52.002, 13.0, 10));
        List<Intent> refreshes = refreshes();
        assertEquals(1, refreshes.size());
        // The fix is 0.002 degree of latitude, about 222.4 m, from the first fix, so the skipped
        // fix was not used as a reference.
        assertEquals(0.2224, refreshes.get(0).getDoubleExtra("DISTANCE_KM", 0), 0.001);
    }

    @Test
    public void distanceAddsUpAcrossFixesOntoTheStoredTotal() {
        preferences.edit().putString("TotalDistance", "1.5").commit();
        Fixes.send(app, Fixes.fix(52.0, 13.0, 10), Fixes.fix(52.001, 13.0, 10), Fixes.fix(52.002, 13.0, 10));
        // 1.5 stored plus two steps of about 0.1112 km gives 1.7224.
        assertEquals(1.7224, Double.parseDouble(preferences.getString("TotalDistance", "0")), 0.001);
        // The second broadcast carries the running total, stored part included.
        assertEquals(1.7224, refreshes().get(1).getDoubleExtra("DISTANCE_KM", 0), 0.001);
    }

    @Test
    public void destroyReleasesTheGpsAndReceiverAndARestartIgnoresAStaleLastFix() {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        service.onDestroy();
        // No GPS updates are still requested, and the TrackingData receiver is gone.
        assertTrue(shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("TrackingData")));

        // A fix recorded far away before this trip.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Fixes.fix(48.0, 2.0, 0));
        Fixes.startService(new Intent(app, LocationService.class));
        Fixes.send(app, Fixes.fix(52.0, 13.0, 10), Fixes.fix(52.001, 13.0, 10));
        // Only the 0.1112 km between the two new fixes counts, so the far-away stale fix was not a
        // starting point.
        assertEquals(0.1112, Double.parseDouble(preferences.getString("TotalDistance", "0")), 0.001);
    }
}
