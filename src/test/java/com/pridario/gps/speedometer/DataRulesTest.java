/*
 * Pins the pure conversions: timer text, progress percent and its inverse, MD5 hex output and ad
 * error texts.
 */
package com.pridario.gps.speedometer;

import com.google.android.gms.ads.AdRequest;
import com.pridario.gps.speedometer.Data.ConstantData;
import com.pridario.gps.speedometer.Data.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

    @Test
    public void playerTimesAndProgress() {
        assertEquals("0:00", Utilities.milliSecondsToTimer(0));
        assertEquals("1:05", Utilities.milliSecondsToTimer(65000));
        // 3599999 ms truncates to 3599 s, which keeps the two-field form because the hours are
        // still 0.
        assertEquals("59:59", Utilities.milliSecondsToTimer(3599999));
        assertEquals("1:02:05", Utilities.milliSecondsToTimer(3725000));
        assertEquals(25, Utilities.getProgressPercentage(30000, 120000));
        // A zero total gives 0 rather than dividing by zero.
        assertEquals(0, Utilities.getProgressPercentage(5000, 0));
        assertEquals(30000, Utilities.progressToTimer(25, 120000));
        assertEquals(3600000, Utilities.progressToTimer(50, 7200000));
    }

    @Test
    public void deviceIdHashAndAdErrorTexts() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", ConstantData.md5("abc"));
        // Even empty input yields a full 32-digit digest.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", ConstantData.md5(""));
        assertEquals("No fill", ConstantData.getErrorReason(AdRequest.ERROR_CODE_NO_FILL));
        // An unknown code maps to the empty string.
        assertEquals("", ConstantData.getErrorReason(42));
    }
}
