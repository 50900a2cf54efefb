/*
 * Checks the weather screen against a local HTTP stub that answers from a CSV of stations. Setup
 * starts the stub and points Java's http.proxyHost and http.proxyPort properties at it, so the
 * app's plain-HTTP requests reach the stub whatever host they name. Teardown clears those
 * properties, stops the server and resets the static current location, so the next test starts
 * without one. Each test opens the main screen, follows its weather button through openWeather and
 * reads the resulting text views.
 */
package com.pridario.gps.speedometer;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.pridario.gps.speedometer.Data.ConstantData;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Paths;

import weather.WeatherServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    private HttpServer server;
    private Application app;

    @Before
    public void startStub() throws Exception {
        // Port 0 lets the system pick a free port, and the chosen port is read back from the
        // server's address.
        server = WeatherServer.start(0, Paths.get("stubs/weather/stations.csv"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        app = Fixes.grantedApp();
    }

    @After
    public void stopStub() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
        // currentLocation is static and outlives the test, so it is cleared for the case that
        // needs no location.
        ConstantData.currentLocation = null;
    }

    private WeatherActivity openWeather() {
        SpeedViewerActivity_Analog main = Robolectric.buildActivity(SpeedViewerActivity_Analog.class).setup().get();
        main.findViewById(R.id.frameWeather).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WeatherActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WeatherActivity.class, intent).setup().get();
    }

    private String awaitText(WeatherActivity activity, int id) throws InterruptedException {
        TextView view = (TextView) activity.findViewById(id);
        // The response arrives on another thread. The loop polls up to 200 × 25 ms, about 5 s,
        // idling the main looper each time so the posted result is applied, and stops as soon as
        // the view has text.
        for (int i = 0; i < 200 && view.getText().length() == 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return view.getText().toString();
    }

    private String text(WeatherActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsNearestStationForTheCurrentLocationInEitherUnit() throws Exception {
        Fixes.startService(new Intent(app, LocationService.class));
        // A fix at 52.40, 13.10 gives the screen a current location to look up.
        Fixes.send(app, Fixes.fix(52.40, 13.10, 5));

        WeatherActivity metric = openWeather();
        assertEquals("Berlin", awaitText(metric, R.id.txtPlace));
        assertEquals("10.0 °C", text(metric, R.id.txtTemperature));
        assertEquals("light rain", text(metric, R.id.txtDescription));
        assertEquals("Humidity: 71 %", text(metric, R.id.txtHumidity));
        assertEquals("Wind: 4.1 m/s", text(metric, R.id.txtWind));

        // Unit_km_Mi set to 2 selects imperial units, so 10.0 °C becomes 50.0 °F (10 × 9/5 + 32)
        // and 4.1 m/s of wind becomes 9.17 mph (4.1 × about 2.237).
        app.getSharedPreferences("PREF_SpeedoMeter", Context.MODE_PRIVATE).edit().putInt("Unit_km_Mi", 2).commit();
        WeatherActivity imperial = openWeather();
        assertEquals("Berlin", awaitText(imperial, R.id.txtPlace));
        assertEquals("50.0 °F", text(imperial, R.id.txtTemperature));
        assertEquals("Wind: 9.17 mph", text(imperial, R.id.txtWind));
    }

    @Test
    public void withoutLocationShowsTheMessageAndSendsNothing() {
        WeatherActivity activity = openWeather();
        assertEquals(app.getString(R.string.location_is_not_determined), text(activity, R.id.txtMessage));
        // WebRequest shows its progress dialog for every request it sends.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void requestErrorTextIsShownAsItComes() {
        Fixes.startService(new Intent(app, LocationService.class));
        Fixes.send(app, Fixes.fix(52.40, 13.10, 5));
        // With no active network, the error text must appear in the message view and the place
        // must stay empty.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        WeatherActivity activity = openWeather();
        assertEquals(app.getString(R.string.spm_NoInternetAvailable), text(activity, R.id.txtMessage));
        assertEquals("", text(activity, R.id.txtPlace));
    }

    @Test
    public void stubAnswers400WithoutLatitude() throws Exception {
        // Talks to the stub directly, without the proxy, to check that it rejects a query lacking
        // lat.
        URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/data/2.5/weather?lon=13.1&units=metric");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        assertEquals(400, connection.getResponseCode());
    }
}
