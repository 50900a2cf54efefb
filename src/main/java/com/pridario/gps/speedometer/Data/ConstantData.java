/*
 * Screens and the service read and write these statics directly, with no locking. For the
 * interstitial, a screen first raises its visit counter, then asks interstitialAd_show_flag
 * whether that visit qualifies, and only then calls interstitialAd_show. interstitialAd_show does
 * nothing until the ad has loaded. Wake lock calls pair up: each start releases any earlier lock,
 * and a stop releases the current one.
 */
package com.pridario.gps.speedometer.Data;

import android.content.Context;
import android.graphics.Typeface;
import android.location.Location;
import android.os.PowerManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.pridario.gps.speedometer.HttpConnection.WebRequest;
import com.pridario.gps.speedometer.database.SPM_DBAdapter;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;

/**
 * State and helpers shared by every screen and by LocationService: the last fix, the open
 * database, the interstitial ad and its visit counters, the digital font and the screen wake lock.
 */
public class ConstantData {

    /**
     * The weather screen reads this; while it is null, that screen shows a message and sends no
     * request.
     */
    public static Location currentLocation;
    public static SPM_DBAdapter dbAdapter;
    public static boolean flag_for_music_play = false;

    /**
     * Visit counters of the history and info screens; the interstitial shows on every third visit.
     */
    public static int ad_track_counter = 0, ad_infocounter = 0;

    public static InterstitialAd interstitialAd;
    public static final String Admob_INTERSTITIAL_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";

    /**
     * A trip's day (history lists today's trips) and a trip's start and end time.
     */
    public static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
    public static final SimpleDateFormat simpleDateTimeFormat = new SimpleDateFormat("hh:mm:ss a");

    private static Typeface digitalFont;
    private static PowerManager.WakeLock wakeLock;

    public static void interstitialAd_loadAd(Context context, String deviceIdMd5) {
        // The emulator is always registered as a test device, and the hashed device id is added
        // only when one is given.
        AdRequest.Builder builder = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
        if (deviceIdMd5 != null)
            builder.addTestDevice(deviceIdMd5);
        interstitialAd.loadAd(builder.build());
    }

    public static boolean interstitialAd_show_flag(Context context, int counter) {
        // Counters 3 and 6 pass and 4 fails; any counter fails when no connection is reported, and
        // 0 would also pass.
        return counter % 3 == 0 && WebRequest.isConnectionAvailable(context);
    }

    public static void interstitialAd_show() {
        // A call made before loading finishes is skipped, not queued, so that visit gets no ad.
        if (interstitialAd != null && interstitialAd.isLoaded())
            interstitialAd.show();
    }

    public static String getErrorReason(int errorCode) {
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                return "Internal error";
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                return "Invalid request";
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                return "Network Error";
            case AdRequest.ERROR_CODE_NO_FILL:
                return "No fill";
            // Codes outside the four listed, such as 42, give an empty string.
            default:
                return "";
        }
    }

    public static String md5(String text) throws Exception {
        // Hashes the UTF-8 bytes and writes each digest byte, masked to its 0 to 255 value, as two
        // lowercase hex digits, so the result is always 32 characters.
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest)
            hex.append(String.format("%02x", b & 0xff));
        return hex.toString();
    }

    public static Typeface get_digital_font(Context context) {
        // Loaded from the assets on the first call and cached; later calls ignore their context.
        if (digitalFont == null)
            digitalFont = Typeface.createFromAsset(context.getAssets(), "font/digital_regular.ttf");
        return digitalFont;
    }

    public static void startWakeLock_alarm(Context context) {
        // Releasing first means a repeated start never leaves an earlier lock held after the field
        // is overwritten.
        stopWakeLock_alarm();
        PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "speedometer:screen");
        wakeLock.acquire();
    }

    public static void stopWakeLock_alarm() {
        // Does nothing when no lock was made or the lock is already released.
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
    }
}
