/*
 * Runs a live trip-tracking screen. Tapping the tracking panel flips a flag kept in the
 * "PREF_SpeedoMeter" preferences and announces it in a "TrackingData" broadcast.
 * "RefreshTrackingData" broadcasts then supply speed, average, max speed and distance, which are
 * cached in fields and shown in km or miles. While tracking runs, a once-per-second Timer advances
 * the elapsed-time display. Stopping asks for confirmation, then saves the route string from
 * preference "Tracking_Array" and the cached stats as a row of the "tracking" table through the
 * database adapter shared in ConstantData, and opens the history screen. onResume restores the
 * display from preferences and registers the receiver; onPause cancels the timer and unregisters
 * it.
 */
package com.pridario.gps.speedometer;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pridario.gps.speedometer.Data.ConstantData;
import com.pridario.gps.speedometer.database.SPM_DBAdapter;

import java.util.Timer;
import java.util.TimerTask;

public class TrackActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Display unit, re-read from preference "Unit_km_Mi" in onResume. A value of 1 selects km and
     * km/h; any other value selects miles and mph.
     */
    private int currentUnit = 1;

    /**
     * Latest tracking stats. Average and max speed are held in both units, while distance is held
     * only in km and multiplied by 0.62 when shown in miles. The km values are the ones written to
     * the database on stop.
     */
    private double totalDistance = 0, avg_km = 0, avg_miles = 0, maxSpeed_km, maxSpeed_miles;
    /**
     * Mirrors the "IsTracking_Running" preference. It is loaded in onCreate and flipped in
     * onClick.
     */
    private boolean isTrackingRunning = false;

    private ImageView imgBack, imgTracking, imgTrackingHistory;

    private TextView txtDistanceValue, txtCurrentSpeedValue, txtAvgSpeedValue, txtMaxSpeedValue, txtElapsedTimeValue, txtTrackingStartStop, txtTracking, txtClose;

    private SharedPreferences sharedPreference;

    private LinearLayout linearTracking;

    private AdView adView;

    /**
     * Created and cancelled as a pair. Cleanup checks only timerTracking before cancelling both,
     * so timerTaskTracking must be non-null whenever timerTracking is.
     */
    private Timer timerTracking;
    private MyTimerTask timerTaskTracking;
    /**
     * elapsedTime is the seconds counter shown on screen and is advanced by MyTimerTask. endTime
     * is taken when Stop is pressed, before the dialog opens, so a saved track ends at the tap
     * rather than at the later Yes.
     */
    private long elapsedTime = 0, endTime = 0;

    /**
     * Created lazily on the first onResume and reused on later resumes.
     */
    private TrackingDataUpdateReceiver trackingDataUpdateReceiver;

    /**
     * 	Tracking Data Update Receiver
     */
    private class TrackingDataUpdateReceiver extends BroadcastReceiver {

        /**
         * Acts only on "RefreshTrackingData". A missing extra reads as 0. Values are cached in
         * fields so that a later save uses the most recent broadcast.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("RefreshTrackingData")) {
                try {

                    // SPEED and MAXSPEED arrive in m/s: multiplying by 3.6 gives km/h, then by
                    // 0.62 gives mph. For example, 10 m/s becomes 36 km/h and then 22.32 mph. The
                    // average extras come already in their final units.
                    float speed_meter = intent.getFloatExtra("SPEED", 0);
                    float speed_km = (float) (speed_meter * 3.6);
                    float speed_miles = (float) (speed_km * 0.62);

                    avg_km = intent.getFloatExtra("AVERAGE_KM", 0);
                    avg_miles = intent.getFloatExtra("AVERAGE_MPH", 0);

                    maxSpeed_km = (float) (intent.getFloatExtra("MAXSPEED", 0) * 3.6);
                    maxSpeed_miles = (float) (maxSpeed_km * 0.62);

                    totalDistance = intent.getDoubleExtra("DISTANCE_KM", 0);

                    // Rounds to two decimals. For example, 12.3456 becomes 1234.56, which
                    // Math.round takes to 1235, giving 12.35.
                    totalDistance = (double) Math.round(totalDistance * 100) / 100;

                    if (currentUnit == 1) {
                        txtCurrentSpeedValue.setText(String.format("%.2f", speed_km) + " " + getString(R.string.title_km_h)); // km/h
                        // Zero values are skipped, so the label keeps its previous text, for
                        // example the "0.00" shown after a toggle.
                        if (totalDistance != 0) {
                            txtDistanceValue.setText(String.format("%.2f", totalDistance) + " " + getString(R.string.title_km));
                        }
                        if (avg_km != 0) {
                            txtAvgSpeedValue.setText(String.format("%.2f", avg_km) + " " + getString(R.string.title_km_h)); // km/h
                        }
                        if (maxSpeed_km != 0) {
                            txtMaxSpeedValue.setText(String.format("%.2f", maxSpeed_km) + " " + getString(R.string.title_km_h)); // km/h
                        }

                    } else {
                        txtCurrentSpeedValue.setText(String.format("%.2f", speed_miles) + " " + getString(R.string.title_mph)); // miles/h
                        if (totalDistance != 0) {
                            // Distance is converted to miles only for display; the km value stays
                            // in totalDistance.
                            txtDistanceValue.setText(String.format("%.2f", (totalDistance * 0.62)) + " " + getString(R.string.title_mi)); // mi
                        }
                        if (avg_km != 0) {
                            txtAvgSpeedValue.setText(String.format("%.2f", avg_miles) + " " + getString(R.string.title_mph)); // miles/h
                        }
                        if (maxSpeed_km != 0) {
                            txtMaxSpeedValue.setText(String.format("%.2f", maxSpeed_miles) + " " + getString(R.string.title_mph)); // miles/h
                        }
                    }

                } catch (Exception e) {
                    // Any failure, such as a missing label resource, is logged and the remaining
                    // labels stay unchanged.
                    Log.e("Receiver Exception:- ", e.toString());
                }
            }
        }
    }// END Code : 	Tracking Data Update Receiver


    // 	################### Code : Life Cycle Methods ############

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track);

        getSupportActionBar().hide();

        // Opens the shared adapter only if no other screen has done so. Failures are ignored so
        // that the screen still shows.
        try {
            // Code : Open Database
            if (ConstantData.dbAdapter == null) {
                ConstantData.dbAdapter = new SPM_DBAdapter(TrackActivity.this);
                ConstantData.dbAdapter.open();
            }
        } catch (Exception e) {

        }

        // The same preference file holds the tracking flag, start time, route and stats read
        // elsewhere in this class.
        sharedPreference = getSharedPreferences("PREF_SpeedoMeter", MODE_PRIVATE);

        // Code : Intialize UI Control
        txtDistanceValue = (TextView) findViewById(R.id.txtDistanceValue);
        txtCurrentSpeedValue = (TextView) findViewById(R.id.txtCurrentSpeedValue);
        txtAvgSpeedValue = (TextView) findViewById(R.id.txtAvgSpeedValue);
        txtMaxSpeedValue = (TextView) findViewById(R.id.txtMaxSpeedValue);
        txtElapsedTimeValue = (TextView) findViewById(R.id.txtElapsedTimeValue);

        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(this);

        txtTrackingStartStop = (TextView) findViewById(R.id.txtTrackingStartStop);

        txtTracking = (TextView) findViewById(R.id.txtTracking);
        imgTracking = (ImageView) findViewById(R.id.imgTracking);
        imgTrackingHistory = (ImageView) findViewById(R.id.imgTrackingHistory);
        imgTrackingHistory.setOnClickListener(this);

        linearTracking = (LinearLayout) findViewById(R.id.linearTracking);
        linearTracking.setOnClickListener(this);

        // If the font cannot be loaded, the labels keep the default typeface.
        try {
            Typeface digital_font = ConstantData.get_digital_font(TrackActivity.this);

            txtDistanceValue.setTypeface(digital_font);
            txtCurrentSpeedValue.setTypeface(digital_font);
            txtAvgSpeedValue.setTypeface(digital_font);
            txtMaxSpeedValue.setTypeface(digital_font);
            txtElapsedTimeValue.setTypeface(digital_font);
        } catch (Exception e) {

        }

        // The ad view is shown only after a load succeeds and hidden on failure, so a failed load
        // takes no space. Emulators are registered as test devices.
        try {
            adView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
            adView.loadAd(adRequest);


            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    adView.setVisibility(View.GONE);

                }

            });
        } catch (Exception e) {

            e.printStackTrace();
        }

        // Code : Initialize Value
        txtDistanceValue.setText("0.0 " + getString(R.string.title_km));
        // Starting placeholders in km. onResume replaces them in the chosen unit.
        txtCurrentSpeedValue.setText("0.0 " + getString(R.string.title_km_h));
        txtAvgSpeedValue.setText("0.0 " + getString(R.string.title_km_h));
        txtMaxSpeedValue.setText("0.0 " + getString(R.string.title_km_h));
        txtElapsedTimeValue.setText("00:00:00");


        // Tracking is started or stopped
        isTrackingRunning = sharedPreference.getBoolean("IsTracking_Running", false);

        // Restores only the button look here; the running timer is started in onResume.
        if (isTrackingRunning) {
            imgTracking.setImageResource(R.drawable.tracking_on);
            txtTracking.setText(getString(R.string.title_tracking_on));
            txtTrackingStartStop.setText(getString(R.string.title_Stop));
            linearTracking.setBackgroundResource(R.drawable.background_traking_stop);
        } else {
            imgTracking.setImageResource(R.drawable.tracking_off);
            txtTracking.setText(getString(R.string.title_tracking_off));
            txtTrackingStartStop.setText(getString(R.string.title_Start));
            linearTracking.setBackgroundResource(R.drawable.background_traking_start);
        }
    }

    @Override
    public void onClick(View view) {
        // Handles the three views registered with this listener in onCreate.
        switch (view.getId()) {

            case R.id.imgBack:
                finish();
                break;
            case R.id.imgTrackingHistory:
                startActivity(new Intent(TrackActivity.this, TrackingHistoryActivity.class));
                break;

            case R.id.linearTracking:
                // commit writes synchronously, so the stored flag is updated before the broadcast
                // goes out.
                isTrackingRunning = !isTrackingRunning;

                sharedPreference.edit().putBoolean("IsTracking_Running", isTrackingRunning).commit();

                // Announces the new state in extra "IsTracking_Running" under action
                // "TrackingData".
                Intent intent = new Intent("TrackingData");
                intent.putExtra("IsTracking_Running", isTrackingRunning);
                sendBroadcast(intent);


                // set tracking UI
                setTrackingUI();


                // Clears all displays to zero in the current unit on both start and stop. Later
                // broadcasts overwrite these values.
                if (currentUnit == 1) {
                    txtCurrentSpeedValue.setText("0.0 " + getString(R.string.title_km_h));
                    txtDistanceValue.setText(String.format("%.2f", 0.0) + " " + getString(R.string.title_km));
                    txtAvgSpeedValue.setText(String.format("%.2f", 0.0) + " " + getString(R.string.title_km_h));
                    txtMaxSpeedValue.setText(String.format("%.2f", 0.0) + " " + getString(R.string.title_km_h));
                    txtElapsedTimeValue.setText("00:00:00");


                } else {
                    txtCurrentSpeedValue.setText("0.0 " + getString(R.string.title_mph));
                    txtDistanceValue.setText(String.format("%.2f", 0.0) + " " + getString(R.string.title_mi));
                    txtAvgSpeedValue.setText(String.format("%.2f", 0.0) + " " + getString(R.string.title_mph));
                    txtMaxSpeedValue.setText(String.format("%.2f", 0.0) + " " + getString(R.string.title_mph));
                    txtElapsedTimeValue.setText("00:00:00");
                }
                break;
        }
    }

    /**
     * On start, records the start time and runs the timer from zero. On stop, cancels the timer,
     * stamps endTime and asks whether to save. All exceptions are swallowed, so a failure leaves
     * the UI partly updated.
     */
    private void setTrackingUI() {
        try {
            if (isTrackingRunning) {
                imgTracking.setImageResource(R.drawable.tracking_on);
                txtTracking.setText(getString(R.string.title_tracking_on));
                txtTrackingStartStop.setText(getString(R.string.title_Stop));
                linearTracking.setBackgroundResource(R.drawable.background_traking_stop);

                // store Start Time

                long startTime = System.currentTimeMillis();
                // The formatted string is used only for the log entry.
                String strStart = ConstantData.simpleDateTimeFormat.format(startTime);
                Log.e("strStart Time", "" + strStart);

                // The start time is persisted so that onResume and the save step can recompute
                // elapsed time after the activity is recreated.
                sharedPreference.edit().putLong("Tracking_StartTime", startTime).commit();

                elapsedTime = 0;

                timerTracking = new Timer();
                timerTaskTracking = new MyTimerTask();
                // The first tick runs with no delay, so the display shows 00:00:01 at once and
                // then advances each second.
                timerTracking.scheduleAtFixedRate(timerTaskTracking, 0, 1000);

            } else {
                imgTracking.setImageResource(R.drawable.tracking_off);
                txtTracking.setText(getString(R.string.title_tracking_off));
                txtTrackingStartStop.setText(getString(R.string.title_Start));
                linearTracking.setBackgroundResource(R.drawable.background_traking_start);

                // Close Timer
                try {
                    // Stop can arrive without a running timer, for example after onPause has
                    // already cancelled it.
                    if (timerTracking != null) {
                        timerTracking.cancel();
                        timerTracking = null;

                        timerTaskTracking.cancel();
                        timerTaskTracking = null;
                    }
                } catch (Exception e) {
                    Log.e("Exception Closing Timer :", e.toString());
                }

                endTime = System.currentTimeMillis();

                // The dialog only decides whether to save. Tracking is already off and the flag is
                // already stored before the user answers.
                final AlertDialog alertDialog = new AlertDialog.Builder(TrackActivity.this).create();

                alertDialog.setTitle(getResources().getString(R.string.TrackDialog_title));
                alertDialog.setMessage(getResources().getString(R.string.TrackDialog_message));

                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.spm_Yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Save the finished track to the database
                        try {
                            // If the stored route is empty, no row is written and no navigation
                            // happens.
                            String strLocationData = sharedPreference.getString("Tracking_Array", "");

                            if (!TextUtils.isEmpty(strLocationData)) {
                                // store End time
                                long startTime = sharedPreference.getLong("Tracking_StartTime", 0);
                                String strStartTime = ConstantData.simpleDateTimeFormat.format(startTime);
                                Log.e("on Stop :  strStartTime", "" + strStartTime);

                                String strEndTime = ConstantData.simpleDateTimeFormat.format(endTime);

                                // Duration comes from the stored start time, not the ticking
                                // counter. For example, 3,725,000 ms becomes 3725 s, which is 1 h,
                                // 125 % 60... more precisely 125/60 = 2 min and 5 s, giving
                                // "01:02:05".
                                elapsedTime = (endTime - startTime);
                                elapsedTime = elapsedTime / 1000;

                                int hours = (int) (elapsedTime / 3600);
                                int minutes = (int) ((elapsedTime % 3600) / 60);
                                int seconds = (int) (elapsedTime % 60);
                                String strElapsedTime = String.format("%02d:%02d:%02d", hours, minutes, seconds);

                                // The tracking date is the moment Yes is tapped, formatted with
                                // the date-only pattern.
                                long date = System.currentTimeMillis();
                                String strDate = ConstantData.simpleDateFormat.format(date);

                                // Reopens the shared adapter if it has been cleared since
                                // onCreate.
                                if (ConstantData.dbAdapter == null) {
                                    ConstantData.dbAdapter = new SPM_DBAdapter(TrackActivity.this);
                                    ConstantData.dbAdapter.open();
                                }

                                ContentValues contentValues = new ContentValues();
                                contentValues.put("LocationData", strLocationData);
                                // Numbers are stored as strings in km and km/h, whatever unit is
                                // being displayed.
                                contentValues.put("Distance", "" + totalDistance);
                                contentValues.put("MaxSpeed", "" + maxSpeed_km);
                                contentValues.put("AvgSpeed", "" + avg_km);
                                contentValues.put("StartTime", strStartTime);
                                contentValues.put("EndTime", strEndTime);
                                contentValues.put("ElapsedTime", strElapsedTime);
                                contentValues.put("TrackingDate", strDate);

                                ConstantData.dbAdapter.insertTableData("tracking", contentValues);

                                // clear Tracking Total Distance and Max speed and Average Value
                                totalDistance = 0;
                                // Clears the cached km stats after the row is written, so stale
                                // values are not reused by the next run.
                                maxSpeed_km = 0;
                                avg_km = 0;

                                // Redirects to Tracking History
                                startActivity(new Intent(TrackActivity.this, TrackingHistoryActivity.class));


                            } // end : if

                        } catch (Exception e) {
                            Log.e("Save Tracking Data Error: ", e.toString());
                        }

                    }
                });
                // No just closes the dialog. No row is written and the stored route preference is
                // left as it is.
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.spm_No),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                // show() returns at once, and the save happens later in the button callback.
                alertDialog.show();
            }
        } catch (Exception e) {

        }
    }

    // Class with extends TimerTask
    private class MyTimerTask extends TimerTask {

        /**
         * Runs on the Timer's background thread. It only bumps the counter there and posts the
         * formatting to the UI thread, because views must be changed on the main thread.
         */
        @Override
        public void run() {
            // Code : Increment Time Count by 1 Sec

            try {
                elapsedTime = elapsedTime + 1;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Splits seconds into hours, minutes and seconds. For example, 59 gives
                        // 00:00:59, and 3600 gives 01:00:00.
                        int hours = (int) (elapsedTime / 3600);
                        int minutes = (int) ((elapsedTime % 3600) / 60);
                        int seconds = (int) (elapsedTime % 60);

                        String strElapsedTime = String.format("%02d:%02d:%02d", hours, minutes, seconds);

                        txtElapsedTimeValue.setText(strElapsedTime);
                    }
                });

            } catch (Exception e) {

            }
        }
    }//END  : Class MyTimerTask

    @Override
    protected void onResume() {
        // The unit preference is read on every resume, so a change made on another screen takes
        // effect when the user returns here.
        super.onResume();

        // Read unit preference
        currentUnit = sharedPreference.getInt("Unit_km_Mi", 1);

        // Same lazy open as in onCreate, for when the shared adapter has been cleared while
        // paused.
        try {
            // Code : Open Database
            if (ConstantData.dbAdapter == null) {
                ConstantData.dbAdapter = new SPM_DBAdapter(TrackActivity.this);
                ConstantData.dbAdapter.open();
            }
        } catch (Exception e) {
        }

        // Registering is paired with unregistering in onPause, so updates arrive only while the
        // screen is in the foreground.
        try {
            // initialize
            if (trackingDataUpdateReceiver == null) {
                trackingDataUpdateReceiver = new TrackingDataUpdateReceiver();
            }

            // register receiver
            IntentFilter filter = new IntentFilter("RefreshTrackingData");
            registerReceiver(trackingDataUpdateReceiver, filter);

        } catch (Exception e) {

        }

        // When tracking is on, the counter is rebuilt from the stored start time. For example, a
        // start 90 s ago sets elapsedTime to 90, and the immediate tick then shows 00:01:31.
        try {
            // set track UI

            if (isTrackingRunning) {

                //  set elapsed time , timer

                long startTime = sharedPreference.getLong("Tracking_StartTime", 0);
                long endTime = System.currentTimeMillis();
                elapsedTime = (endTime - startTime);
                elapsedTime = elapsedTime / 1000;

                timerTracking = new Timer();
                timerTaskTracking = new MyTimerTask();
                timerTracking.scheduleAtFixedRate(timerTaskTracking, 0, 1000);

                // set distance

                String dist = sharedPreference.getString("Tracking_Current_Distance", "0");

                // A stored "NaN" is treated as zero distance. Any other non-numeric text throws,
                // is caught below and skips the display update.
                if (dist.equalsIgnoreCase("NaN")) {
                    totalDistance = 0;
                } else {
                    totalDistance = Double.parseDouble(dist);
                }

                // set average speed
                String strAvgKm = sharedPreference.getString("Tracking_Average_Speed", "0");
                // An empty string keeps the previous field value instead of failing to parse.
                if (strAvgKm != null && strAvgKm.length() > 0) {
                    avg_km = Double.parseDouble(strAvgKm);
                }

                // set Max speed
                String strMaxSpeed = sharedPreference.getString("Tracking_Max_Speed", "0");
                if (strMaxSpeed != null && strMaxSpeed.length() > 0) {
                    maxSpeed_km = Double.parseDouble(strMaxSpeed);
                }
                // Mile values are derived with the same 0.62 factor the receiver uses.
                avg_miles = avg_km * 0.62;
                maxSpeed_miles = maxSpeed_km * 0.62;

            }// end if

            // Current speed always restarts at zero until the next broadcast. The other labels
            // show restored values, or the cached fields when tracking is off.
            if (currentUnit == 1) {
                txtCurrentSpeedValue.setText("0.0 " + getString(R.string.title_km_h));
                txtDistanceValue.setText(String.format("%.2f", totalDistance) + " " + getString(R.string.title_km));

                txtAvgSpeedValue.setText(String.format("%.2f", avg_km) + " " + getString(R.string.title_km_h));
                txtMaxSpeedValue.setText(String.format("%.2f", maxSpeed_km) + " " + getString(R.string.title_km_h));

            } else {
                txtCurrentSpeedValue.setText("0.0 " + getString(R.string.title_mph));
                txtDistanceValue.setText(String.format("%.2f", totalDistance * 0.62) + " " + getString(R.string.title_mi));

                txtAvgSpeedValue.setText(String.format("%.2f", avg_miles) + " " + getString(R.string.title_mph));
                txtMaxSpeedValue.setText(String.format("%.2f", maxSpeed_miles) + " " + getString(R.string.title_mph));
            }

        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        // While paused, the screen stops receiving updates and stops ticking. onResume rebuilds
        // elapsed time from the stored start, so no seconds are lost.
        super.onPause();

        // Both the receiver and the timer are released here, and onResume recreates them.
        try {
            if (trackingDataUpdateReceiver != null) {
                unregisterReceiver(trackingDataUpdateReceiver);
            }

            if (timerTracking != null) {
                timerTracking.cancel();
                timerTracking = null;

                timerTaskTracking.cancel();
                timerTaskTracking = null;
            }

        } catch (Exception e) {
        }

    }

    @Override
    protected void onDestroy() {
        // Repeats the pause cleanup when the activity is destroyed. Any exception it raises is
        // caught and ignored.
        super.onDestroy();
        try {
            if (trackingDataUpdateReceiver != null) {
                unregisterReceiver(trackingDataUpdateReceiver);
            }

            if (timerTracking != null) {
                timerTracking.cancel();
                timerTracking = null;

                timerTaskTracking.cancel();
                timerTaskTracking = null;
            }

        } catch (Exception e) {
        }
    }
}
