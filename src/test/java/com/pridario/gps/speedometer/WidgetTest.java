/*
 * Checks the speed home-screen widget on the analog layout in two ways. One test fills it from
 * fixes sent to the running location service; the other fills it from values stored in preferences
 * when the widget first updates. HomeScreen is registered as the AppWidgetManager shadow, so an
 * update sent for the whole provider reaches each widget id, and getViewFor then renders it.
 */
package com.pridario.gps.speedometer;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.pridario.gps.speedometer.widget.Speed_Widget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.HomeScreen.class)
public class WidgetTest {

    /**
     * The home screen's part, which Robolectric leaves out: an update for a provider goes to each
     * of its widgets.
     */
    @Implements(AppWidgetManager.class)
    public static class HomeScreen extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Looks up every id the shadow holds for the provider and sends the same views to all
            // of them.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void refreshDataAfterFixesFillsTheWidget() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widgetId = widgets.createWidget(Speed_Widget.class, R.layout.widhet_analog);

        Fixes.startService(new Intent(app, LocationService.class));
        // The speeds are 10, 10 and 20 m/s, so current and maximum show 20 × 3.6 = 72 km/h; the
        // points span 0.002° of latitude, about 0.22 km.
        Fixes.send(app, Fixes.fix(52.0, 13.0, 10), Fixes.fix(52.001, 13.0, 10), Fixes.fix(52.002, 13.0, 20));

        View widget = widgets.getViewFor(widgetId);
        assertEquals("72.00 km/h", text(widget, R.id.txtSpeed));
        assertEquals("36.00 km/h", text(widget, R.id.txtAvgSpeed));
        assertEquals("72.00 km/h", text(widget, R.id.txtMaxSpeed));
        assertEquals("0.22 km", text(widget, R.id.txtDistance));
    }

    @Test
    public void widgetsOwnUpdateShowsTheStoredValues() {
        Application app = RuntimeEnvironment.getApplication();
        // The widget reads SPEED and MAXSPEED as m/s and multiplies them by 3.6 (5 → 18.00, 10 →
        // 36.00), shows AVERAGE_KM as stored, and rounds TotalDistance "3.456" to 3.46 km.
        app.getSharedPreferences("PREF_SpeedoMeter", Context.MODE_PRIVATE).edit()
                .putFloat("SPEED", 5).putFloat("AVERAGE_KM", 12.5f).putFloat("MAXSPEED", 10)
                .putString("TotalDistance", "3.456").commit();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // As a home screen does, each update replaces the widget's views with the ones sent.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        // Creating the widget sends the provider its first update, which must read the stored
        // values.
        View widget = widgets.getViewFor(widgets.createWidget(Speed_Widget.class, R.layout.widhet_analog));
        assertEquals("18.00 km/h", text(widget, R.id.txtSpeed));
        assertEquals("12.50 km/h", text(widget, R.id.txtAvgSpeed));
        assertEquals("36.00 km/h", text(widget, R.id.txtMaxSpeed));
        assertEquals("3.46 km", text(widget, R.id.txtDistance));
    }
}
