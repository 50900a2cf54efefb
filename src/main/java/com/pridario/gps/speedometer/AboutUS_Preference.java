package com.pridario.gps.speedometer;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.Log;

import com.pridario.gps.speedometer.Data.ConstantData;

/**
 * Info screen: the app's name and version. Like the history screen, it counts its visits for the
 * interstitial while the Luminati_SDK preference is false.
 */
public class AboutUS_Preference extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.about_us);
        try {
            // If the package lookup fails, the failure is only logged and the version summary
            // keeps whatever the XML gives it.
            findPreference("version").setSummary(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AboutUS version", e.toString());
        }

        SharedPreferences sharedPreference = getSharedPreferences("PREF_SpeedoMeter", MODE_PRIVATE);
        if (!sharedPreference.getBoolean("Luminati_SDK", false)) {
            // The counter is raised before the check, so the first visit counts as 1 and the
            // interstitial is asked for on visits 3, 6 and so on.
            ConstantData.ad_infocounter++;
            if (ConstantData.interstitialAd_show_flag(AboutUS_Preference.this, ConstantData.ad_infocounter))
                ConstantData.interstitialAd_show();
        }
    }
}
