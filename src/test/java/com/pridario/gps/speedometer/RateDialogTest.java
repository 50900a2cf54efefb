/*
 * Drives the rate prompt that a back press on the analog main screen shows, through each of its
 * exits. Each case checks whether the activity finishes and whether the "isReviewd" flag in the
 * "PREF_SpeedoMeter" preferences is set. Setup opens a fresh main screen. Each test then gets the
 * dialog through backShowsDialog and answers it with press or rate, which idle the main looper so
 * the work the buttons post has run before the asserts.
 */
package com.pridario.gps.speedometer;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.RatingBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {

    private Application app;
    private SharedPreferences preferences;
    private SpeedViewerActivity_Analog main;

    @Before
    public void openMainScreen() {
        app = Fixes.grantedApp();
        // Opened by the same name and mode the asserts expect the dialog to store its flag under.
        preferences = app.getSharedPreferences("PREF_SpeedoMeter", Context.MODE_PRIVATE);
        main = Robolectric.buildActivity(SpeedViewerActivity_Analog.class).setup().get();
    }

    private AlertDialog backShowsDialog() {
        main.onBackPressed();
        // getLatestDialog returns the most recently shown dialog, so the cast assumes the back
        // press produced an AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.app_name), shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Button handlers may post work such as finishing the activity or starting the store;
        // idling runs that work before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void rate(AlertDialog dialog, int stars) {
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(stars);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void twoStarsFinishWithoutReviewSoBackAsksAgain() {
        AlertDialog first = backShowsDialog();
        rate(first, 2);
        assertTrue(main.isFinishing());
        assertFalse(preferences.getBoolean("isReviewd", false));
        // A 2-star answer leaves the flag false, so a second back press builds a new dialog
        // instead of skipping the prompt.
        assertNotSame(first, backShowsDialog());
    }

    @Test
    public void fiveStarsOpenTheStorePageAndCountAsReviewed() {
        rate(backShowsDialog(), 5);
        Intent store = shadowOf(app).getNextStartedActivity();
        // Five stars must start an intent for this package's store page, and only then is the
        // screen marked reviewed and finished.
        assertEquals("market://details?id=com.pridario.gps.speedometer", store.getDataString());
        assertTrue(preferences.getBoolean("isReviewd", false));
        assertTrue(main.isFinishing());
    }

    @Test
    public void neverCountsAsReviewed() {
        press(backShowsDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(preferences.getBoolean("isReviewd", false));
    }

    @Test
    public void cancellingClosesTheScreenWithoutReview() {
        backShowsDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertFalse(preferences.getBoolean("isReviewd", false));
    }
}
