/*
 * Opens the info screen from the main screen's info frame and checks the version and app name it
 * shows. It also checks how info visits feed the interstitial counter and the rule that shows the
 * ad on every third visit, online only.
 */
package com.pridario.gps.speedometer;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.pridario.gps.speedometer.Data.ConstantData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InfoScreenTest {

    private Application app;

    @Before
    public void grantLocation() {
        app = Fixes.grantedApp();
    }

    @Test
    public void infoFrameOpensTheScreenWithTheVersionAndCountsVisitsWhileLuminatiIsOff() {
        SpeedViewerActivity_Analog main = Robolectric.buildActivity(SpeedViewerActivity_Analog.class).setup().get();
        // The counter is static, so this check expects no earlier info visit in the same run.
        assertEquals(0, ConstantData.ad_infocounter);
        main.findViewById(R.id.frameInfo).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The info frame starts AboutUS_Preference by explicit class.
        assertEquals(AboutUS_Preference.class.getName(), intent.getComponent().getClassName());

        AboutUS_Preference info = Robolectric.buildActivity(AboutUS_Preference.class, intent).setup().get();
        // The summary comes from the package's versionName.
        assertEquals("1.0", info.findPreference("version").getSummary());
        assertEquals(app.getString(R.string.app_name), info.findPreference("app_name").getTitle());
        assertEquals(1, ConstantData.ad_infocounter);

        // With Luminati_SDK stored as true, another visit leaves the counter at 1.
        app.getSharedPreferences("PREF_SpeedoMeter", Context.MODE_PRIVATE).edit().putBoolean("Luminati_SDK", true).commit();
        Robolectric.buildActivity(AboutUS_Preference.class, intent).setup();
        assertEquals(1, ConstantData.ad_infocounter);
    }

    @Test
    public void showFlagHoldsOnEveryThirdVisitWhileOnline() {
        // Only visits 3 and 6 pass while a network is reported.
        boolean[] expected = {false, false, true, false, false, true};
        for (int visit = 1; visit <= expected.length; visit++)
            assertEquals("visit " + visit, expected[visit - 1], ConstantData.interstitialAd_show_flag(app, visit));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, even visit 3 fails.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(ConstantData.interstitialAd_show_flag(app, 3));
    }
}
