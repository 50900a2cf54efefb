/*
 * Shows the current speed, average speed, maximum speed and trip distance as text and as an
 * animated needle on a dial, with one layout for portrait and one for landscape. onCreate sets up
 * the views and ads, asks for location permission and starts LocationService. onResume reloads the
 * last values from the "PREF_SpeedoMeter" preferences and registers DataUpdateReceiver. That
 * receiver takes each "RefreshData" broadcast, converts its metre-per-second speeds and calls
 * setValues, which formats every figure in the current unit and turns the needle on from the angle
 * where it last stopped. The unit and bike/car toggles are saved to preferences, and the back key
 * offers a rating dialog until the app is marked as reviewed.
 */
package com.pridario.gps.speedometer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.pridario.gps.speedometer.Data.ConstantData;

import io.pelbenor.vpn_api.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rating.review.ratelibrary.FiveStarsDialog;
import rating.review.ratelibrary.NegativeReviewListener;
import rating.review.ratelibrary.ReviewListener;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

public class SpeedViewerActivity_Analog extends Activity implements View.OnClickListener, NegativeReviewListener, ReviewListener, FiveStarsDialog.NaturalListener, FiveStarsDialog.CloseListener {

    /**
     * currentUnit 1 means km/h and any other value means mph; a tap on the unit label switches it
     * between 1 and 2. fontType 1 gives the portrait texts the label's normal typeface, and any
     * other value gives them the digital one.
     */
    private int currentUnit = 1, fontType = 2;
    private TextView txtMaxSpeedTitle, txtAvgSpeedTitle, txtDistance, txtSpeed, txtAvgSpeed, txtMaxSpeed, txtKmph, txtCurrentSpeed_Land;
    private FrameLayout frameMusic, frameTrack, frameWeather, frameInfo;
    private Typeface normalFace, digitalFace;
    /**
     * The current speed, already converted from metres per second; the miles value is always the
     * km value times 0.62.
     */
    private float speed_km = 0, speed_miles = 0;
    private double altitudeMeter = 0;
    private float avg_km = 0, avg_miles = 0;
    /**
     * Trip distance is held in kilometres and converted to miles only when it is displayed.
     */
    private double totalDistance = 0;
    private float maxSpeed_km = 0, maxSpeed_miles = 0;
    private ImageView imgCircle, imgLocation, imgRefresh, imgMode_car_bike;
    private ImageView imgNiddle;
    /**
     * newValue is the needle's target angle in degrees, set by setValues. oldValueKM and
     * oldValueMILES hold the angle where the last animation ended, and both are always assigned
     * together.
     */
    private float newValue = 0, oldValueKM = 0, oldValueMILES = 0;
    /**
     * Holds the unit, the bike/car mode, the review flag, the SDK choice flags and the last
     * measured values that onResume reads back.
     */
    private SharedPreferences sharedPreference;
    private boolean gps_enabled = false;
    private int maxSpeedLimit = 1;
    private RotateAnimation rAnim;
    private boolean isMode_Bike = true;
    private LinearLayout linearPortraitView, linearLandscapeView;
    private TextView txtAvgSpeed_Land, txtMaxSpeed_Land, txtDistance_Land;
    /**
     * Created on the first resume and then reused; it is registered in onResume and unregistered
     * in onPause.
     */
    private DataUpdateReceiver dataUpdateReceiver;
    private ImageView imgTracking;
    private TextView txtTracking;
    private PowerManager pm;
    private boolean isPortrait = true;
    private String LOG_TAG = "SpeedViewerActivity_Analog";
    private AdView adView;
    /**
     * The upper-cased result of ConstantData.md5 on ANDROID_ID, passed with each interstitial
     * load; it stays null if the ID is missing or hashing throws.
     */
    private String str_deviceId_md5;

    /**
     * Each setup step has its own try block, so a failure in one step (ads, hashing, the service
     * start) does not stop the later ones. The view fields must all be assigned here, because
     * onResume runs next and handleMode and setValues write to them at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.analog);
        ConstantData.ad_track_counter = 0;
        ConstantData.ad_infocounter = 0;

        try {
            ConstantData.startWakeLock_alarm(SpeedViewerActivity_Analog.this);
        } catch (Exception e) {
            Log.e("startWakeLock_alarm.", "" + e.toString());
        }
        try {
            final String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            if (android_id != null) {
                str_deviceId_md5 = ConstantData.md5(android_id);
                str_deviceId_md5 = str_deviceId_md5.toUpperCase();
            }
        } catch (Exception e) {
            Log.e("ANDROID_ID", "" + e.toString());
        }

        try {
            // The interstitial is kept in a static ConstantData field, so the reference outlives
            // this activity instance.
            ConstantData.interstitialAd = new InterstitialAd(this);
            ConstantData.interstitialAd.setAdUnitId(ConstantData.Admob_INTERSTITIAL_UNIT_ID);
            ConstantData.interstitialAd_loadAd(SpeedViewerActivity_Analog.this, str_deviceId_md5);

            ConstantData.interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.e(LOG_TAG, "onAdLoaded");
                }

                // Once an interstitial is closed, a new one is requested so that the next show has
                // an ad ready.
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    Log.e(LOG_TAG, "onAdClosed");
                    ConstantData.interstitialAd_loadAd(SpeedViewerActivity_Analog.this, str_deviceId_md5);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    String message = String.format("onAdFailedToLoad (%s)", ConstantData.getErrorReason(errorCode));
                    Log.e(LOG_TAG, message);
                }
            });
        } catch (Exception e) {
            Log.e("Interstitial ad", "" + e.toString());
        }

        try {
            adView = (AdView) findViewById(R.id.adView);
            // The banner request marks the emulator as a test device. The banner becomes visible
            // only after a load succeeds and is removed from the layout if loading fails.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);

                }

                @Override
                public void onAdFailedToLoad(int error) {
                    adView.setVisibility(View.GONE);
                }
            });

        } catch (Exception e1) {
            e1.printStackTrace();
        }


        sharedPreference = getSharedPreferences("PREF_SpeedoMeter", MODE_PRIVATE);

        linearPortraitView = (LinearLayout) findViewById(R.id.linearPortraitView);
        linearLandscapeView = (LinearLayout) findViewById(R.id.linearLandscapeView);

        // Both layouts are inflated, and only their visibility changes. INVISIBLE, unlike GONE,
        // leaves the hidden layout taking up its space.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPortrait = false;
            linearPortraitView.setVisibility(View.INVISIBLE);
            linearLandscapeView.setVisibility(View.VISIBLE);
        } else {
            isPortrait = true;
            linearPortraitView.setVisibility(View.VISIBLE);
            linearLandscapeView.setVisibility(View.INVISIBLE);
        }

        // With no stored choice, the screen starts in bike mode and km/h.
        isMode_Bike = sharedPreference.getBoolean("Mode_Bike_Car", true);
        currentUnit = sharedPreference.getInt("Unit_km_Mi", 1);
        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

        //tracking
        txtTracking = (TextView) findViewById(R.id.txtTracking);
        imgTracking = (ImageView) findViewById(R.id.imgTracking);

        imgCircle = (ImageView) findViewById(R.id.imgCircle);
        imgLocation = (ImageView) findViewById(R.id.imgLocation);
        imgRefresh = (ImageView) findViewById(R.id.imgRefresh);
        imgMode_car_bike = (ImageView) findViewById(R.id.imgMode_car_bike);

        imgLocation.setOnClickListener(SpeedViewerActivity_Analog.this);
        imgRefresh.setOnClickListener(SpeedViewerActivity_Analog.this);
        imgMode_car_bike.setOnClickListener(SpeedViewerActivity_Analog.this);

        txtKmph = (TextView) findViewById(R.id.txtKmph);
        frameMusic = (FrameLayout) findViewById(R.id.frameMusic);
        frameTrack = (FrameLayout) findViewById(R.id.frameTrack);
        frameWeather = (FrameLayout) findViewById(R.id.frameWeather);
        frameInfo = (FrameLayout) findViewById(R.id.frameInfo);
        frameMusic.setOnClickListener(SpeedViewerActivity_Analog.this);
        frameTrack.setOnClickListener(SpeedViewerActivity_Analog.this);
        frameWeather.setOnClickListener(SpeedViewerActivity_Analog.this);
        frameInfo.setOnClickListener(SpeedViewerActivity_Analog.this);

        normalFace = txtKmph.getTypeface();
        digitalFace = ConstantData.get_digital_font(SpeedViewerActivity_Analog.this);
        txtDistance = (TextView) findViewById(R.id.txtDistance);
        txtSpeed = (TextView) findViewById(R.id.txtSpeed);
        txtAvgSpeed = (TextView) findViewById(R.id.txtAvgSpeed);
        txtMaxSpeed = (TextView) findViewById(R.id.txtMaxSpeed);
        txtAvgSpeedTitle = (TextView) findViewById(R.id.txtAvgSpeedTitle);
        txtMaxSpeedTitle = (TextView) findViewById(R.id.txtMaxSpeedTitle);
        txtKmph.setOnClickListener(SpeedViewerActivity_Analog.this);

        txtCurrentSpeed_Land = (TextView) findViewById(R.id.txtCurrentSpeed_Land);
        txtDistance_Land = (TextView) findViewById(R.id.txtDistance_Land);
        txtAvgSpeed_Land = (TextView) findViewById(R.id.txtAvgSpeed_Land);
        txtMaxSpeed_Land = (TextView) findViewById(R.id.txtMaxSpeed_Land);

        imgNiddle = (ImageView) findViewById(R.id.imgNiddle);


        // Runtime permission checks apply only above LOLLIPOP_MR1. On those versions the service
        // starts here only if both location permissions are already granted; otherwise it starts
        // from onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (!hasPermissions(LOCATION_requiredPermissions))

                insert_location_Permission();
            else
                try {
                    startService(new Intent(this, LocationService.class));
                } catch (Exception e) {
                    Log.e("startService", "" + e.toString());
                }
        } else {
            try {
                startService(new Intent(this, LocationService.class));
            } catch (Exception e) {
                Log.e("startService", "" + e.toString());
            }
        }

        // If the GPS provider is off, or the check throws and gps_enabled stays false, a dialog
        // offers to open the location settings. The cancel button is a neutral button whose
        // listener does nothing, so it only closes the dialog.
        try {
            locManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            try {
                gps_enabled = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ex) {
                Log.e("GPS Provider Exception", "" + ex.toString());
            }
            if (!gps_enabled) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SpeedViewerActivity_Analog.this);
                builder.setTitle("");
                builder.setMessage(getResources().getString(R.string.location_is_not_determined));
                builder.setPositiveButton(getResources().getString(R.string.spm_Settings),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                // Only the positive button is attached to this listener, so the
                                // BUTTON_NEGATIVE case is never reached from this dialog.
                                switch (which) {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        break;
                                    case DialogInterface.BUTTON_POSITIVE:
                                        try {
                                            Intent intent = new Intent(
                                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                            startActivity(intent);
                                        } catch (Exception ex) {

                                        }
                                        break;
                                }
                            }
                        });
                builder.setNeutralButton(
                        getResources().getString(R.string.spm_Cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                            }
                        });
                builder.create().show();
            }


        } catch (Exception e) {

        }

    }

    /**
     * hasPermissions checks these two together; both must be granted before the service is started
     * without a request.
     */
    public static final String[] LOCATION_requiredPermissions =
            new String[]{
                    ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION,
            };
    /**
     * onRequestPermissionsResult matches results by this code; any other code goes to the
     * superclass.
     */
    public final int REQUEST_ASK_LOCATION_PERMISSIONS =
            104;

    private LocationManager locManager;

    /**
     * Navigation taps start other screens inside try blocks, so a start that throws is ignored.
     * The unit and mode toggles save with commit, which writes synchronously, before handleMode
     * redraws the dial and the needle.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgLocation:
                try {
                    Intent i = new Intent(SpeedViewerActivity_Analog.this, MapActivity.class);
                    startActivity(i);
                } catch (Exception e) {

                }
                break;
            case R.id.txtKmph:
                // From 1 (km/h) the unit becomes 2 (mph); any other value goes back to 1.
                if (currentUnit == 1)
                    currentUnit = 2;
                else
                    currentUnit = 1;
                sharedPreference.edit().putInt("Unit_km_Mi", currentUnit).commit();
                handleMode();
                break;
            case R.id.imgMode_car_bike:
                isMode_Bike = !isMode_Bike;
                sharedPreference.edit().putBoolean("Mode_Bike_Car", isMode_Bike).commit();
                handleMode();
                break;
            case R.id.frameMusic:
                try {
                    // This is an implicit action. If no installed app handles it, startActivity
                    // throws and the empty catch ignores the tap.
                    Intent intent = new Intent("android.intent.action.MUSIC_PLAYER");
                    startActivity(intent);
                } catch (Exception e) {

                }
                break;
            case R.id.frameTrack:
                try {
                    Intent i = new Intent(SpeedViewerActivity_Analog.this, TrackActivity.class);
                    startActivity(i);
                } catch (Exception e) {

                }
                break;
            case R.id.frameWeather:
                try {
                    Intent i = new Intent(SpeedViewerActivity_Analog.this, WeatherActivity.class);
                    startActivity(i);
                } catch (Exception e) {

                }
                break;
            case R.id.frameInfo:
                try {
                    Intent i = new Intent(SpeedViewerActivity_Analog.this, AboutUS_Preference.class);
                    startActivity(i);
                } catch (Exception e) {

                }
                break;
            default:
                break;
        }

    }


    /**
     * The order is: SDK choice, receiver registration, reload of stored values, typefaces, then
     * handleMode. handleMode already calls setValues, so the second call at the end animates from
     * the angle just reached to the same angle, and the needle does not move.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            call_Luminati_SDK();
        } catch (Exception e) {
            Log.e("startWakeLock_alarm.", "" + e.toString());
        }
        try {
            // onPause unregisters the receiver, so each resume registers it exactly once.
            if (dataUpdateReceiver == null) dataUpdateReceiver = new DataUpdateReceiver();
            IntentFilter intentFilter = new IntentFilter("RefreshData");
            registerReceiver(dataUpdateReceiver, intentFilter);
        } catch (Exception e) {

        }

        try {
            // SPEED and MAXSPEED are stored in metres per second and converted by 3.6, while the
            // averages are stored per unit. For example, 10 m/s gives 36 km/h and 36 × 0.62 =
            // 22.32 mph. A zero or negative speed is shown as 0.
            altitudeMeter = sharedPreference.getFloat("ALTITUDE", 0);
            maxSpeed_km = (float) (sharedPreference.getFloat("MAXSPEED", 0) * 3.6);
            avg_km = sharedPreference.getFloat("AVERAGE_KM", 0);
            avg_miles = sharedPreference.getFloat("AVERAGE_MPH", 0);
            float speed_meter = sharedPreference.getFloat("SPEED", 0);

            boolean isTrackingRunning = sharedPreference.getBoolean("IsTracking_Running", false);
            // Distance is stored as text. "NaN" maps to 0, but any other non-numeric text makes
            // parseDouble throw, and the rest of this block is skipped, including the tracking
            // icon.
            String dist = sharedPreference.getString("TotalDistance", "0");

            if (speed_meter <= 0) {
                speed_km = 0;
                speed_miles = 0;
            } else {
                speed_km = (float) (speed_meter * 3.6);
                speed_miles = (float) (speed_km * 0.62);
            }
            if (dist.equalsIgnoreCase("NaN"))
                totalDistance = 0;
            else
                totalDistance = Double.parseDouble(dist);

            maxSpeed_miles = (float) (maxSpeed_km * 0.62);

            // The tracking icon and label follow the stored IsTracking_Running flag.
            if (isTrackingRunning) {
                imgTracking.setImageResource(R.drawable.tracking_on);
                txtTracking.setText(getString(R.string.title_tracking_on));
            } else {
                imgTracking.setImageResource(R.drawable.tracking_off);
                txtTracking.setText(getString(R.string.title_tracking_off));
            }
        } catch (Exception e) {

        }

        try {
            // The landscape texts always use the digital face. In the digital branch txtKmph is
            // left out, so the label keeps its original typeface.
            txtCurrentSpeed_Land.setTypeface(digitalFace);
            txtDistance_Land.setTypeface(digitalFace);
            txtAvgSpeed_Land.setTypeface(digitalFace);
            txtMaxSpeed_Land.setTypeface(digitalFace);

            if (fontType == 1) {
                txtKmph.setTypeface(normalFace);
                txtDistance.setTypeface(normalFace);
                txtSpeed.setTypeface(normalFace);
                txtAvgSpeed.setTypeface(normalFace);
                txtMaxSpeed.setTypeface(normalFace);
                txtAvgSpeedTitle.setTypeface(normalFace);
                txtMaxSpeedTitle.setTypeface(normalFace);
            } else {
                txtDistance.setTypeface(digitalFace);
                txtSpeed.setTypeface(digitalFace);
                txtAvgSpeed.setTypeface(digitalFace);
                txtMaxSpeed.setTypeface(digitalFace);
                txtAvgSpeedTitle.setTypeface(digitalFace);
                txtMaxSpeedTitle.setTypeface(digitalFace);
            }

        } catch (Exception ex) {

        }
        handleMode();
        setValues();
    }

    /**
     * Fills both layouts whatever the orientation, so an orientation change only needs to swap
     * visibility. The needle angle is the shown speed times a factor chosen by unit and mode, and
     * it is animated from oldValue to newValue. Any exception is logged, and the texts set before
     * it stay.
     */
    private void setValues() {
        try {
            if (currentUnit == 1) {

                txtKmph.setText(getString(R.string.title_km_h));
                txtSpeed.setText(String.format("%.2f", speed_km) + " " + getString(R.string.title_km_h));
                txtAvgSpeed.setText(String.format("%.2f", avg_km) + " " + getString(R.string.title_km_h));
                txtMaxSpeed.setText(String.format("%.2f", maxSpeed_km) + " " + getString(R.string.title_km_h));

                txtDistance.setText(String.format("%.2f", totalDistance) + " " + getString(R.string.title_km));
                newValue = speed_km;

                txtCurrentSpeed_Land.setText(String.format("%.2f", speed_km) + " " + getString(R.string.title_km_h));
                txtDistance_Land.setText(String.format("%.2f", totalDistance) + " " + getString(R.string.title_km));
                txtAvgSpeed_Land.setText(String.format("%.2f", avg_km) + " " + getString(R.string.title_km_h));
                txtMaxSpeed_Land.setText(String.format("%.2f", maxSpeed_km) + " " + getString(R.string.title_km_h));

                Log.e("newValue", "" + newValue);

                // In km/h, bike mode turns 2 degrees per km/h and car mode divides by 1.5 and
                // truncates to whole degrees. For example, 36 km/h gives 72 degrees on the bike
                // dial and (int) 24.0 = 24 degrees on the car dial.
                if (isMode_Bike)
                    newValue = newValue * 2;
                else
                    newValue = (int) (newValue / 1.5);


                Log.e("oldValueKM", "" + oldValueKM);

                rAnim = new RotateAnimation(oldValueKM, newValue, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                // The next animation starts from the angle stored here, so the needle turns from
                // where it stopped. Both units store the angle drawn, so after a unit switch the
                // first sweep starts from the one on screen.
                oldValueKM = oldValueMILES = newValue;
            } else {
                txtKmph.setText(getString(R.string.title_mph));
                txtSpeed.setText(String.format("%.2f", speed_miles) + " " + getString(R.string.title_mph));
                txtAvgSpeed.setText(String.format("%.2f", avg_miles) + " " + getString(R.string.title_mph));
                txtMaxSpeed.setText(String.format("%.2f", maxSpeed_miles) + " " + getString(R.string.title_mph));

                // The distance is converted from km only for display. For example, 12.35 km × 0.62
                // = 7.657, shown as "7.66".
                txtDistance.setText(String.format("%.2f", (totalDistance * 0.62)) + " " + getString(R.string.title_mi));

                txtCurrentSpeed_Land.setText(String.format("%.2f", speed_miles) + " " + getString(R.string.title_mph));
                txtAvgSpeed_Land.setText(String.format("%.2f", avg_miles) + " " + getString(R.string.title_mph));
                txtMaxSpeed_Land.setText(String.format("%.2f", maxSpeed_miles) + " " + getString(R.string.title_mph));

                txtDistance_Land.setText(String.format("%.2f", (totalDistance * 0.62)) + " " + getString(R.string.title_mi));
                newValue = speed_miles;


                // In mph, bike mode turns 4 degrees per mph and car mode divides by 0.75 and
                // truncates. For example, 22.32 mph gives 89.28 degrees on the bike dial and (int)
                // 29.76 = 29 degrees on the car dial.
                if (isMode_Bike)
                    newValue = newValue * 4;
                else
                    newValue = (int) (newValue / 0.75);


                Log.e("oldValueMILES", "" + oldValueMILES);

                rAnim = new RotateAnimation(oldValueMILES, newValue, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                oldValueMILES = oldValueKM = newValue;
            }

            // The sweep is linear and lasts one second. setFillAfter and setFillEnabled keep the
            // needle drawn at the end angle after the animation finishes, which matches the
            // oldValue the next animation starts from. Without them the needle would snap back to
            // the image's own angle between updates.
            rAnim.setInterpolator(new LinearInterpolator());
            rAnim.setDuration(1000);
            rAnim.setFillAfter(true);
            rAnim.setFillEnabled(true);
            imgNiddle.startAnimation(rAnim);
        } catch (Exception e) {
            Log.e("setValues Exception", "" + e.toString());
        }
    }

    private void setSignalStrength(int noSatellites) {

    }

    private class MyGPSListener implements GpsStatus.Listener {
        public void onGpsStatusChanged(int event) {
            try {
                GpsStatus gpsStatus = locManager.getGpsStatus(null);
                if (gpsStatus != null) {
                    Iterable<GpsSatellite> satellites = gpsStatus.getSatellites();
                    Iterator<GpsSatellite> sat = satellites.iterator();
                    int i = 0;
                    while (sat.hasNext()) {
                        sat.next();
                        i++;
                    }
                    setSignalStrength(i);
                }
            } catch (SecurityException se) {

            }
        }
    }

    /**
     * Unregistering here stops broadcasts from updating the views while the screen is in the
     * background. Any exception from unregisterReceiver is ignored.
     */
    @Override
    protected void onPause() {
        super.onPause();

        try {
            if (dataUpdateReceiver != null)
                unregisterReceiver(dataUpdateReceiver);
        } catch (Exception e) {

        }
    }

    /**
     * All four rating-dialog callbacks finish the activity, because the dialog opens in place of
     * the normal back action. onNatural and onReview set "isReviewd", so later back presses exit
     * directly. onNegativeReview does not set it, so the dialog appears again next time.
     */
    @Override
    public void onClose() {
        finish();
    }

    @Override
    public void onNatural() {
        Log.d("", "Never ");
        sharedPreference.edit().putBoolean("isReviewd", true).commit();
        finish();
    }

    @Override
    public void onNegativeReview(int stars) {
        Log.d("", "Negative review " + stars);
        finish();
    }

    @Override
    public void onReview(int stars) {
        Log.d("", "Review " + stars);
        sharedPreference.edit().putBoolean("isReviewd", true).commit();
        finish();
    }

    private void changeBitmapColor(Bitmap sourceBitmap, ImageView image, int color) {
        Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0,
                sourceBitmap.getWidth() - 1, sourceBitmap.getHeight() - 1);
        Paint p = new Paint();
        ColorFilter filter = new LightingColorFilter(color, 1);
        p.setColorFilter(filter);

        image.setImageBitmap(resultBitmap);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(resultBitmap, 0, 0, p);


    }

    /**
     * Chooses the mode icon, and a dial image for each of the four mode and unit pairs. It then
     * calls setValues so that the needle is redrawn with the angle factor for the same pair.
     */
    private void handleMode() {
        if (isMode_Bike) {
            imgMode_car_bike.setImageResource(R.drawable.icon_bike);
            if (currentUnit == 1) {
                imgCircle.setImageResource(R.drawable.dial_120);
            } else {
                imgCircle.setImageResource(R.drawable.dial_60);
            }

        } else {
            imgMode_car_bike.setImageResource(R.drawable.icon_car);
            if (currentUnit == 1) {
                imgCircle.setImageResource(R.drawable.dial_360);
            } else {
                imgCircle.setImageResource(R.drawable.dial_180);
            }
        }
        setValues();

    }

    /**
     * Only swaps which layout is visible, since setValues keeps both filled. Orientation values
     * other than landscape and portrait leave the visibility as it is.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            isPortrait = false;
            linearPortraitView.setVisibility(View.INVISIBLE);
            linearLandscapeView.setVisibility(View.VISIBLE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            isPortrait = true;
            linearPortraitView.setVisibility(View.VISIBLE);
            linearLandscapeView.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Uses addPermission to collect each location permission not yet granted. If there are any, it
     * requests them with REQUEST_ASK_LOCATION_PERMISSIONS whether or not permissionsNeeded has
     * entries. If both are already granted, no request is made.
     */
    private void insert_location_Permission() {
        try {
            List<String> permissionsNeeded = new ArrayList<String>();
            final List<String> permissionsList = new ArrayList<String>();
            if (!addPermission(permissionsList, ACCESS_FINE_LOCATION))
                permissionsNeeded.add("Access Fine Location");
            if (!addPermission(permissionsList, ACCESS_COARSE_LOCATION))
                permissionsNeeded.add("Access Coarse Location");

            if (permissionsList.size() > 0) {
                if (permissionsNeeded.size() > 0) {
                    ActivityCompat.requestPermissions(this,
                            permissionsList.toArray(new String[permissionsList.size()]),
                            REQUEST_ASK_LOCATION_PERMISSIONS);
                    return;
                }
                ActivityCompat.requestPermissions(SpeedViewerActivity_Analog.this,
                        permissionsList.toArray(new String[permissionsList.size()]),
                        REQUEST_ASK_LOCATION_PERMISSIONS);
                return;
            }

        } catch (Exception ex) {
        }
    }

    /**
     * Results are merged into a map keyed by permission. If both are granted the service is
     * started. If not, a "denied" toast is shown and the same service start is still attempted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ASK_LOCATION_PERMISSIONS:
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Initial
                perms.put(ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);

                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Both location permissions start as granted before the results are merged in.
                // The result array overwrites them, so a permission missing from the result counts
                // as granted.
                if (perms.get(ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED
                        && perms.get(ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {

                    try {
                        startService(new Intent(this, LocationService.class));
                    } catch (Exception e) {
                        Log.e("startService", "" + e.toString());
                    }

                } else {

                    Toast.makeText(SpeedViewerActivity_Analog.this, getResources().getString(R.string.Permission_is_Denied), Toast.LENGTH_SHORT).show();
                    try {
                        startService(new Intent(this, LocationService.class));
                    } catch (Exception e) {
                        Log.e("startService", "" + e.toString());
                    }

                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Adds the permission to the list whenever it is not granted. It returns false only when the
     * permission is not granted and no rationale should be shown, which happens on the first
     * request or after the user chose not to be asked again. It returns true in every other case,
     * including when an exception occurs.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        try {
            if (ContextCompat.checkSelfPermission(this, permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
                // Check for Rationale Option
                if (!ActivityCompat.shouldShowRequestPermissionRationale(SpeedViewerActivity_Analog.this, permission))
                    return false;
            }
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Returns false at the first permission that is not granted. It returns true when all are
     * granted, when no permissions are passed, or when the check throws.
     */
    public boolean hasPermissions(@NonNull String... permissions) {
        try {
            for (String permission : permissions)
                if (ContextCompat.checkSelfPermission(this, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * When "isReviewd" is set, back works normally. Otherwise the rating dialog opens with the app
     * name put into the rate message, and this activity is registered for all four callbacks, each
     * of which finishes it. If building the dialog throws, the exception is swallowed and the
     * activity stays open.
     */
    @SuppressLint("StringFormatInvalid")
    @Override
    public void onBackPressed() {
        boolean is_reviewed = sharedPreference.getBoolean("isReviewd", false);
        if (is_reviewed) {


            super.onBackPressed();
        } else {
            try {
                String str_rate = String.format(getResources().getString(R.string.rate_message_five_star), getResources().getString(R.string.app_name));

                FiveStarsDialog fiveStarsDialog = new FiveStarsDialog(this,
                        "");
                fiveStarsDialog.setRateText(str_rate).setTitle(getResources().getString(R.string.app_name))
                        .setForceMode(false).
                        setStarColor(getResources().getColor(R.color.yellow)).
                        setUpperBound(2)
                        .setNegativeReviewListener(this)
                        .setReviewListener(this)
                        .setNaturalListener(this)
                        .setCloseListener(this)
                        .showAfter(0);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * The receiver was normally already unregistered in onPause. A second unregisterReceiver then
     * throws IllegalArgumentException, which the empty catch absorbs. Stopping the wake-lock alarm
     * pairs with the start in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (dataUpdateReceiver != null)
                unregisterReceiver(dataUpdateReceiver);
        } catch (Exception e) {

        }
        try {
            ConstantData.stopWakeLock_alarm();
        } catch (Exception e) {
            Log.e("stopWakeLock_alarm.", "" + e.toString());
        }
    }

    /**
     * Runs on every resume. The stored "Luminati_SDK" flag is true only when the current selection
     * is 1. For any selection other than 1 or 4, and only while "Luminati_SDK_ONCE" is unset, it
     * configures the api dialog and listener and calls api.init.
     */
    public void call_Luminati_SDK() {
        try {
            int value = api.get_user_selection(SpeedViewerActivity_Analog.this);
            Log.e("Luminati_SDK value", "" + value);
            if (value == 1) {
                sharedPreference.edit().putBoolean("Luminati_SDK", true).commit();
            } else {
                sharedPreference.edit().putBoolean("Luminati_SDK", false).commit();
            }
            if (value == 1 || value == 4) {
            } else {
                boolean once_call = sharedPreference.getBoolean("Luminati_SDK_ONCE", false);
                if (once_call == false) {
                    api.set_dialog_type(api.DIALOG_TYPE.PEER1);
                    api.set_tos_link("http://www.app-publisher.example/privacy.html");
                    api.set_btn_peer_txt(api.BTN_PEER_TXT.NO_ADS);
                    api.set_btn_not_peer_txt(api.BTN_NOT_PEER_TXT.ADS);

                    api.on_selection_listener listener = new api.on_selection_listener() {

                        @Override
                        public void on_user_selection(int arg) {
                            // The user responded to the dialog
                            switch (arg) {
                                // Answers 0 and 4 store false, and answer 1 stores true. All three
                                // also set "Luminati_SDK_ONCE", so the dialog is not set up again.
                                // Any other answer leaves that flag unset, so the setup repeats on
                                // the next resume.
                                case 0:
                                case 4:
                                    sharedPreference.edit().putBoolean("Luminati_SDK", false).commit();
                                    sharedPreference.edit().putBoolean("Luminati_SDK_ONCE", true).commit();
                                    break;
                                case 1:
                                    sharedPreference.edit().putBoolean("Luminati_SDK", true).commit();
                                    sharedPreference.edit().putBoolean("Luminati_SDK_ONCE", true).commit();
                                    break;
                                default:
                                    break;
                            }
                        }

                    };
                    api.set_selection_listener(listener);

                    // Show the dialog (if necessary) and get user's decision
                    api.init(this, false);
                }

            }
        } catch (Exception e) {
            Log.e("Luminati_SDK ", "" + e.toString());
        }
    }

    /**
     * Handles only the "RefreshData" action. SPEED and MAXSPEED arrive in metres per second,
     * DISTANCE_KM in kilometres, and the averages per unit. Any missing extra defaults to 0.
     */
    private class DataUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("RefreshData")) {
                try {

                    altitudeMeter = intent.getDoubleExtra("ALTITUDE", 0);
                    float speed_meter = intent.getFloatExtra("SPEED", 0);
                    speed_km = (float) (speed_meter * 3.6);
                    speed_miles = (float) (speed_km * 0.62);
                    avg_km = intent.getFloatExtra("AVERAGE_KM", 0);
                    avg_miles = intent.getFloatExtra("AVERAGE_MPH", 0);
                    maxSpeed_km = (float) (intent.getFloatExtra("MAXSPEED", 0) * 3.6);
                    maxSpeed_miles = (float) (maxSpeed_km * 0.62);
                    totalDistance = intent.getDoubleExtra("DISTANCE_KM", 0);

                    // Rounds the distance to two decimals: 12.345 becomes 1234.5, which rounds to
                    // 1235 and gives 12.35.
                    totalDistance = (Math.round(totalDistance * 100.0) / 100.0);

                    // These landscape texts are written in km first. setValues then rewrites them
                    // in the current unit, so in mph mode the km text is replaced right away.
                    txtCurrentSpeed_Land.setText(String.format("%.2f", speed_km) + " " + getString(R.string.title_km_h));
                    txtDistance_Land.setText(String.format("%.2f", totalDistance) + " " + getString(R.string.title_km));
                    txtAvgSpeed_Land.setText(String.format("%.2f", avg_km) + " " + getString(R.string.title_km_h));
                    txtMaxSpeed_Land.setText(String.format("%.2f", maxSpeed_km) + " " + getString(R.string.title_km_h));

                    setValues();
                } catch (Exception e) {
                    Log.e("Receiver Exception:- ", e.toString());
                }
            }
        }
    }
}
