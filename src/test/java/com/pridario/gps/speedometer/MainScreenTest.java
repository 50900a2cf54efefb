/*
 * Runs the analog speedometer screen with its location service and feeds it three fixes. It checks
 * speed, average, maximum and distance in km/h, then in mph, and checks that the screen's wake
 * lock is held only while the screen lives.
 */
package com.pridario.gps.speedometer;

import android.app.Application;
import android.os.PowerManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private Application app;

    @Before
    public void grantLocation() {
        app = Fixes.grantedApp();
    }

    private String text(SpeedViewerActivity_Analog activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void fixesShowSpeedsAndDistanceInKmhThenMph() {
        SpeedViewerActivity_Analog activity = Robolectric.buildActivity(SpeedViewerActivity_Analog.class).setup().get();
        // The screen starts the service itself, and the test runs the intent it sent.
        Fixes.startService(shadowOf(app).getNextStartedService());

        // 0.001 degree of latitude is about 111 m.
        Fixes.send(app, Fixes.fix(52.0, 13.0, 10), Fixes.fix(52.001, 13.0, 10), Fixes.fix(52.002, 13.0, 20));

        // The last fix's 20 m/s times 3.6 is 72 km/h.
        assertEquals("72.00 km/h", text(activity, R.id.txtSpeed));
        assertEquals("36.00 km/h", text(activity, R.id.txtAvgSpeed));
        assertEquals("72.00 km/h", text(activity, R.id.txtMaxSpeed));
        // Two steps of about 111 m round to 0.22 km.
        assertEquals("0.22 km", text(activity, R.id.txtDistance));

        activity.findViewById(R.id.txtKmph).performClick();
        assertEquals("mph", text(activity, R.id.txtKmph));
        // Tapping the unit label switches to mph, and each figure becomes the km/h one times 0.62:
        // 72 × 0.62 = 44.64, and 0.2224 × 0.62 rounds to 0.14.
        assertEquals("44.64 mph", text(activity, R.id.txtSpeed));
        assertEquals("22.32 mph", text(activity, R.id.txtAvgSpeed));
        assertEquals("44.64 mph", text(activity, R.id.txtMaxSpeed));
        assertEquals("0.14 mi", text(activity, R.id.txtDistance));
    }

    @Test
    public void screenStaysOnWhileTheSpeedometerIsOpen() {
        ActivityController<SpeedViewerActivity_Analog> controller = Robolectric.buildActivity(SpeedViewerActivity_Analog.class).setup();
        // The most recently made wake lock is the screen's.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        controller.pause().stop().destroy();
        // Destroying the screen releases the lock.
        assertFalse(wakeLock.isHeld());
    }
}
