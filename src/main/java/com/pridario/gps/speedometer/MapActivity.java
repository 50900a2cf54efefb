/*
 * Shows a recorded or live driving track on a Google map, in one of two modes chosen by the
 * "Tracking_Array" intent extra. With a positive id, onCreate reads that row's LocationData JSON
 * from the tracking table into locationArrayList through Gson and hides the live speed panel. With
 * no id, it shows speed and distance in a digital font, which DataUpdateReceiver refreshes from
 * "RefreshData" broadcasts. The receiver is registered in onResume and unregistered in onPause.
 * drawLineOnMap runs at the end of onCreate and again from onMapReady, and it can only draw once
 * googleMap has been set. currentUnit 1 selects kilometres, and any other value converts to miles
 * with a 0.62 factor.
 */
package com.pridario.gps.speedometer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pridario.gps.speedometer.Data.ConstantData;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MapActivity extends AppCompatActivity implements OnMapReadyCallback {
    private DataUpdateReceiver dataUpdateReceiver;
    private TextView txtCurrentSpeed, txtDistance, txtCurrentSpeedValue, txtDistanceValue, txtClose;
    private GoogleMap googleMap;
    private Polyline line;
    /**
     * 1 means kilometres and any other value means miles; it is reread from preferences in
     * onCreate and again in every onResume.
     */
    private int currentUnit = 1;
    private SharedPreferences sharedPreference;
    private LinearLayout linearCurrentSpeed;
    /**
     * Starts empty, so live mode never draws a track; history mode replaces it with the list Gson
     * parses.
     */
    private ArrayList<Location> locationArrayList = new ArrayList<Location>();
    /**
     * 0 selects live mode, and a positive value is the tracking row id whose stored track is
     * shown.
     */
    private int historyId = 0;
    /**
     * Written by the receiver and redisplayed in onResume, so the last speed shown survives a
     * pause.
     */
    private float speed_km = 0, speed_miles = 0;
    /**
     * Kept as fields so that old_location carries the previous point from one loop iteration to
     * the next in drawLineOnMap.
     */
    private Location new_location = null, old_location = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        getSupportActionBar().hide();
        linearCurrentSpeed = (LinearLayout) findViewById(R.id.linearCurrentSpeed);

        sharedPreference = getSharedPreferences("PREF_SpeedoMeter", Context.MODE_PRIVATE);
        currentUnit = sharedPreference.getInt("Unit_km_Mi", 1);

        try {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            // Map loading is asynchronous, and onMapReady is called later with the map instance.
            mapFragment.getMapAsync(this);

            String strLocationsData = null;

            historyId = getIntent().getIntExtra("Tracking_Array", 0);
            if (historyId > 0) {
                linearCurrentSpeed.setVisibility(View.GONE);

                // If more than one row matches, the loop below keeps the LocationData of the last
                // row it reads.
                String sql = "SELECT * from tracking Where id=" + historyId;
                Cursor cursor = ConstantData.dbAdapter.execQuery(sql, null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            strLocationsData = cursor.getString(cursor.getColumnIndex("LocationData"));
                        }
                    }
                    cursor.close();
                }
                // A null or empty column leaves locationArrayList empty, so nothing is drawn and
                // clearMap does nothing.
                if (strLocationsData != null && strLocationsData.length() > 0) {
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the generic element type, so Gson
                    // builds Location objects instead of raw maps.
                    Type type = new TypeToken<ArrayList<Location>>() {
                    }.getType();
                    locationArrayList = gson.fromJson(strLocationsData, type);
                }
            } else {
                // The text views are looked up only in live mode; in history mode they stay null,
                // which is why onResume checks historyId before using them.
                Typeface digitalFace = ConstantData.get_digital_font(this);

                txtCurrentSpeed = (TextView) findViewById(R.id.txtCurrentSpeed);
                txtDistance = (TextView) findViewById(R.id.txtDistance);
                txtCurrentSpeedValue = (TextView) findViewById(R.id.txtCurrentSpeedValue);
                txtDistanceValue = (TextView) findViewById(R.id.txtDistanceValue);

                txtCurrentSpeed.setTypeface(digitalFace);
                txtDistance.setTypeface(digitalFace);
                txtCurrentSpeedValue.setTypeface(digitalFace);
                txtDistanceValue.setTypeface(digitalFace);

                // Always shown in kilometres here; onResume runs right after onCreate and rewrites
                // it for the chosen unit.
                double totalDistance = Double.parseDouble(getSharedPreferences("PREF_SpeedoMeter", Context.MODE_PRIVATE).getString("TotalDistance", "0"));
                txtDistanceValue.setText(String.format("%.2f", totalDistance) + " " + getString(R.string.title_km));
            }

        } catch (Exception exp) {
            // Any failure here, such as a missing fragment, cursor or malformed JSON, is only
            // logged, and the activity stays open.
            Log.e("Exception", exp.toString());
        }

        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the track before the activity finishes.
                clearMap();
                finish();
            }
        });
        drawLineOnMap();
    }

    /**
     * Called when Map is Ready to Draw
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        try {
            // Needs location permission; a SecurityException is ignored, so the map still works
            // without the my-location layer.
            this.googleMap.setMyLocationEnabled(true);
        } catch (SecurityException ex) {

        } catch (Exception ex) {

        }
        // Repeats the draw now that googleMap is set.
        drawLineOnMap();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        clearMap();
    }

    private void clearMap() {
        try {
            // Clears only when a track was loaded; in live mode the map is left alone.
            if (locationArrayList != null && locationArrayList.size() > 0) {
                if (line != null) line.remove();
                if (googleMap != null) googleMap.clear();

            }
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentUnit = sharedPreference.getInt("Unit_km_Mi", 1);
        try {
            // One receiver instance is reused across resumes, and each resume registers it again
            // after onPause unregistered it.
            if (dataUpdateReceiver == null) dataUpdateReceiver = new DataUpdateReceiver();
            IntentFilter intentFilter = new IntentFilter("RefreshData");
            registerReceiver(dataUpdateReceiver, intentFilter);
        } catch (Exception ex) {

        }

        try {
            String dist = sharedPreference.getString("TotalDistance", "0");
            double totalDistance;

            // A stored "NaN" counts as zero. For example, "12.345" shows as "12.35 km", or 12.345
            // × 0.62 = 7.6539, shown as "7.65 mi".
            if (dist.equalsIgnoreCase("NaN")) {
                totalDistance = 0;
            } else {
                totalDistance = Double.parseDouble(dist);
            }
            // Only live mode has the text views, so history mode skips this update.
            if (historyId == 0) {
                if (currentUnit == 1) {
                    txtDistanceValue.setText(String.format("%.2f", totalDistance) + " " + getString(R.string.title_km));
                    txtCurrentSpeedValue.setText(String.format("%.2f", speed_km) + " " + getString(R.string.title_km_h));
                } else {
                    txtDistanceValue.setText(String.format("%.2f", (totalDistance * 0.62)) + " " + getString(R.string.title_mi));
                    txtCurrentSpeedValue.setText(String.format("%.2f", speed_miles) + " " + getString(R.string.title_mph));
                }

            }
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // If the receiver is not registered at this point, unregisterReceiver throws
            // IllegalArgumentException, which is swallowed here and in onDestroy.
            if (dataUpdateReceiver != null) unregisterReceiver(dataUpdateReceiver);
        } catch (Exception ex) {

        }
    }

    /**
     * Method to Draw Track Line in a Map
     */
    private void drawLineOnMap() {
        try {
            // Needs at least one point, because the start and end markers read index 0 and size −
            // 1; with one point both markers sit on the same spot.
            if (locationArrayList != null && locationArrayList.size() > 0) {
                if (locationArrayList != null) {
                    // remove existing marker and polyLine From Map
                    googleMap.clear();
                    if (line != null) line.remove();

                    LatLng currentLatLng = new LatLng(locationArrayList.get(0).getLatitude(), locationArrayList.get(0).getLongitude());
                    // Centres on the first recorded point at street-level zoom 17.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 17));

                    // Start Point Marker
                    googleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))
                            .position(new LatLng(locationArrayList.get(0).getLatitude(), locationArrayList.get(0).getLongitude())));
                    // End Point Marker
                    googleMap.addMarker(new MarkerOptions().position(new LatLng(locationArrayList.get(locationArrayList.size() - 1).getLatitude(), locationArrayList.get(locationArrayList.size() - 1).getLongitude())));
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 17));

                    // Draw the track as line segments between consecutive points
                    for (int cnt = 0; cnt < locationArrayList.size(); cnt++) {
                        new_location = locationArrayList.get(cnt);
                        // On the first pass there is no previous point, so the first segment joins
                        // the first point to itself.
                        if (old_location == null) {
                            old_location = new_location;
                        }
                        // Each pair of consecutive points becomes its own polyline, and line keeps
                        // only the last one, so clearing the whole map relies on
                        // googleMap.clear().
                        line = googleMap.addPolyline(new PolylineOptions()
                                .add(new LatLng(new_location.getLatitude(), new_location.getLongitude()),
                                        new LatLng(old_location.getLatitude(), old_location.getLongitude()))
                                .width(15).color(getResources().getColor(R.color.green)).geodesic(true));
                        old_location = new_location;
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("Exception showing Poly Line: ", ex.toString());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (dataUpdateReceiver != null) unregisterReceiver(dataUpdateReceiver);
        } catch (Exception ex) {

        }
    }

    /**
     * Receiver to receive broadcast of Distance and Speed
     */
    private class DataUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores any intent whose action is not the one the filter registered.
            if (intent.getAction().equals("RefreshData")) {
                try {
                    float speed_meter = intent.getFloatExtra("SPEED", 0);
                    // Converts metres per second to km/h and then to mph. For example, 10 m/s
                    // gives 36 km/h and 22.32 mph.
                    speed_km = (float) (speed_meter * 3.6);
                    speed_miles = (float) (speed_km * 0.62);

                    double totalDistance = intent.getDoubleExtra("DISTANCE_KM", 0);
                    // Rounds to two decimals: 3.14159 × 100 = 314.159 rounds to 314, then 314 /
                    // 100 = 3.14, computed in double arithmetic after the cast.
                    totalDistance = (double) Math.round(totalDistance * 100) / 100;

                    // Uses the unit read at the last onResume, so a unit change made elsewhere
                    // shows up only after the activity resumes.
                    if (currentUnit == 1) {
                        txtDistanceValue.setText(String.format("%.2f", totalDistance) + " " + getString(R.string.title_km));
                        txtCurrentSpeedValue.setText(String.format("%.2f", speed_km) + " " + getString(R.string.title_km_h));
                    } else {
                        txtDistanceValue.setText(String.format("%.2f", (totalDistance * 0.62)) + " " + getString(R.string.title_mi));
                        txtCurrentSpeedValue.setText(String.format("%.2f", speed_miles) + " " + getString(R.string.title_mph));
                    }

                } catch (Exception e) {
                    Log.e("Receiver Exception:- ", e.toString());
                }
            }
        }

    } // end inner class
}
