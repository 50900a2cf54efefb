/*
 * Covers trip tracking under Robolectric from end to end: starting and stopping a trip while fixes
 * arrive, and saving it to the tracking table. It also checks listing the trip in km and in miles,
 * drawing it on the map, restoring a running trip, deleting trips, and the live map readings.
 * Setup opens the analog main screen with permissions granted and starts the service it asked for,
 * so fixes sent through Fixes reach the screens. follow moves between screens by building each
 * next started activity from the intent the previous screen sent. ConstantData.dbAdapter is a
 * static field shared with the screens; teardown closes and clears it.
 */
package com.pridario.gps.speedometer;

import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.pridario.gps.speedometer.Data.ConstantData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TripTest {

    private Application app;
    private SpeedViewerActivity_Analog main;

    @After
    public void closeDatabase() {
        if (ConstantData.dbAdapter != null)
            ConstantData.dbAdapter.close();
        // Cleared after closing, so no later test sees the closed adapter through the static
        // field.
        ConstantData.dbAdapter = null;
    }

    @Before
    public void openMainScreen() {
        app = Fixes.grantedApp();
        main = Robolectric.buildActivity(SpeedViewerActivity_Analog.class).setup().get();
        // Starts the service that the main screen asked for during setup, which the later
        // Fixes.send calls depend on.
        Fixes.startService(shadowOf(app).getNextStartedService());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends android.app.Activity> T follow(android.app.Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails early if the previous screen started a different activity, then builds the
        // expected one with that same intent so its extras arrive.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    private static View row(TrackingHistoryActivity history, int position) {
        ListView list = (ListView) history.findViewById(R.id.lstTrackingHistory);
        // Asks the adapter for a fresh row view at that position, so rows can be read without the
        // ListView laying itself out.
        return list.getAdapter().getView(position, null, list);
    }

    private static int storedTrips() {
        // Counts every row in the tracking table through the shared adapter, which must already be
        // open.
        Cursor cursor = ConstantData.dbAdapter.execQuery("SELECT id FROM tracking", null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private static GoogleMap mapOf(MapActivity activity) {
        final List<GoogleMap> maps = new ArrayList<>();
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                maps.add(googleMap);
            }
        });
        // Relies on getMapAsync having called back before it returns; otherwise the list is empty
        // and get(0) throws.
        return maps.get(0);
    }

    @Test
    public void tripIsTrackedSavedListedInEitherUnitAndDrawnOnTheMap() {
        // This fix arrives before tracking starts at 52.000, and the map asserts below show it
        // becomes the trip's first point.
        Fixes.send(app, Fixes.fix(52.000, 13.0, 10));
        main.findViewById(R.id.frameTrack).performClick();
        TrackActivity track = follow(main, TrackActivity.class);

        track.findViewById(R.id.linearTracking).performClick();
        idle();
        assertEquals(app.getString(R.string.title_Stop), text(track, R.id.txtTrackingStartStop));
        // 20 m/s × 3.6 = 72 km/h for the current and maximum speeds; 0.002° of latitude is about
        // 222 m, shown as 0.22 km.
        Fixes.send(app, Fixes.fix(52.001, 13.0, 10), Fixes.fix(52.002, 13.0, 20));
        assertEquals("72.00 km/h", text(track, R.id.txtCurrentSpeedValue));
        assertEquals("36.00 km/h", text(track, R.id.txtAvgSpeedValue));
        assertEquals("72.00 km/h", text(track, R.id.txtMaxSpeedValue));
        assertEquals("0.22 km", text(track, R.id.txtDistanceValue));

        track.findViewById(R.id.linearTracking).performClick();
        idle();
        // Confirming the stop dialog must save the trip and start the history screen, which follow
        // checks next.
        press(DialogInterface.BUTTON_POSITIVE);
        TrackingHistoryActivity history = follow(track, TrackingHistoryActivity.class);
        View trip = row(history, 0);
        assertEquals("0.22 km", text(trip, R.id.txtDistance));
        assertEquals("36.00 km/h", text(trip, R.id.txtAvgSpeed));
        assertEquals("72.00 km/h", text(trip, R.id.txtMaxSpeed));

        // The unit toggle switches to miles, and a newly built history screen shows the converted
        // values, each multiplied by 0.62: 36 × 0.62 = 22.32 mph, 72 × 0.62 = 44.64 mph, and 0.22
        // km becomes 0.14 mi.
        main.findViewById(R.id.txtKmph).performClick();
        trip = row(Robolectric.buildActivity(TrackingHistoryActivity.class).setup().get(), 0);
        assertEquals("0.14 mi", text(trip, R.id.txtDistance));
        assertEquals("22.32 mph", text(trip, R.id.txtAvgSpeed));
        assertEquals("44.64 mph", text(trip, R.id.txtMaxSpeed));

        shadowOf((ListView) history.findViewById(R.id.lstTrackingHistory)).performItemClick(0);
        // The two markers sit at the first and last fixes, and the last of the three polylines
        // runs from 52.002 back to 52.001.
        GoogleMap map = mapOf(follow(history, MapActivity.class));
        assertEquals(52.000, map.getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(52.002, map.getMarkers().get(1).getPosition().latitude, 1e-9);
        assertEquals(3, map.getPolylines().size());
        List<LatLng> lastSegment = map.getPolylines().get(2).getPoints();
        assertEquals(52.002, lastSegment.get(0).latitude, 1e-9);
        assertEquals(52.001, lastSegment.get(1).latitude, 1e-9);
    }

    @Test
    public void trackingInMilesShowsLiveAndRestoredSpeedsInMph() {
        main.findViewById(R.id.txtKmph).performClick();
        Fixes.send(app, Fixes.fix(52.000, 13.0, 10));
        main.findViewById(R.id.frameTrack).performClick();
        org.robolectric.android.controller.ActivityController<TrackActivity> controller =
                Robolectric.buildActivity(TrackActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        TrackActivity track = controller.get();
        track.findViewById(R.id.linearTracking).performClick();
        idle();
        Fixes.send(app, Fixes.fix(52.001, 13.0, 10), Fixes.fix(52.002, 13.0, 20));
        // Because miles were chosen before tracking, the live values already arrive converted by
        // 0.62.
        assertEquals("22.32 mph", text(track, R.id.txtAvgSpeedValue));
        assertEquals("44.64 mph", text(track, R.id.txtMaxSpeedValue));

        // Back on the screen later, a new instance restores the running trip from the preferences.
        controller.pause().stop().destroy();
        // Built without the earlier intent, so the values it shows can only come from stored
        // state.
        controller = Robolectric.buildActivity(TrackActivity.class).setup();
        track = controller.get();
        assertEquals("22.32 mph", text(track, R.id.txtAvgSpeedValue));
        assertEquals("44.64 mph", text(track, R.id.txtMaxSpeedValue));
        assertEquals("0.14 mi", text(track, R.id.txtDistanceValue));
        controller.pause();
    }

    @Test
    public void contextMenuDeletesOneTripAndTheDeleteIconEmptiesTheHistory() {
        // Opens its own adapter and puts it in the shared static, so that storedTrips and teardown
        // use it.
        ConstantData.dbAdapter = new com.pridario.gps.speedometer.database.SPM_DBAdapter(app).open();
        long id = 0;
        for (String distance : new String[]{"1.5", "2.5", "3.5"}) {
            ContentValues trip = new ContentValues();
            trip.put("LocationData", "[]");
            trip.put("Distance", distance);
            trip.put("MaxSpeed", "50");
            trip.put("AvgSpeed", "40");
            trip.put("TrackingDate", ConstantData.simpleDateFormat.format(System.currentTimeMillis()));
            // Keeps the id of the last insert, the 3.5 km trip, which is then deleted by that id
            // in string form, leaving two rows.
            id = ConstantData.dbAdapter.insertTableData("tracking", trip);
        }
        assertTrue(ConstantData.dbAdapter.deleteRow("tracking", "" + id));
        assertEquals(2, storedTrips());
        TrackingHistoryActivity history = Robolectric.buildActivity(TrackingHistoryActivity.class).setup().get();

        // Menu item 1 at context-menu position 0 acts on the first listed trip; afterwards one
        // trip is left, and row 0 shows the 2.5 km trip.
        history.onContextItemSelected(new RoboMenuItem(1) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
            }
        });
        assertEquals(1, storedTrips());
        assertEquals("2.50 km", text(row(history, 0), R.id.txtDistance));

        history.findViewById(R.id.imgDeleteHistory).performClick();
        // The delete icon asks for confirmation, and the positive button must empty the table and
        // show the no-data text.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, storedTrips());
        assertEquals(View.VISIBLE, history.findViewById(R.id.txtNoData).getVisibility());
    }

    @Test
    public void liveMapShowsSpeedAndDistanceFromRefreshData() {
        main.findViewById(R.id.imgLocation).performClick();
        MapActivity map = follow(main, MapActivity.class);
        // The last fix has speed 15, so the screen shows 15 × 3.6 = 54 km/h; the fixes span 0.002°
        // of latitude, about 0.22 km.
        Fixes.send(app, Fixes.fix(52.0, 13.0, 10), Fixes.fix(52.001, 13.0, 10), Fixes.fix(52.002, 13.0, 15));
        assertEquals("54.00 km/h", text(map, R.id.txtCurrentSpeedValue));
        assertEquals("0.22 km", text(map, R.id.txtDistanceValue));
    }
}
