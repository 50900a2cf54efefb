/*
 * Fetches and shows the current weather for the shared last location fix. onCreate binds the
 * labels, chooses metric or imperial from the saved unit and, when a fix exists, starts a GET with
 * latitude, longitude, units and app id. The request answers through onRequestCompleted, which
 * fills the labels from the JSON reply, or through onRequestError, which shows the error text.
 * Without a fix, only a message appears.
 */
package com.pridario.gps.speedometer;

import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.pridario.gps.speedometer.Data.ConstantData;
import com.pridario.gps.speedometer.HttpConnection.WebRequest;
import com.pridario.gps.speedometer.HttpConnection.WebServiceConstants;
import com.pridario.gps.speedometer.HttpConnection.WebServicesURLs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Current weather at the last known location, asked from the weather service in the unit chosen
 * on the main screen.
 */
public class WeatherActivity extends AppCompatActivity implements View.OnClickListener, WebRequest.WebRequestListener {

    private TextView txtMessage, txtPlace, txtTemperature, txtDescription, txtHumidity, txtWind;
    /**
     * Decides both the units requested and the unit titles added to the reply, so the two always
     * agree.
     */
    private boolean isMetric = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather);
        getSupportActionBar().hide();

        findViewById(R.id.imgBack).setOnClickListener(this);
        txtMessage = (TextView) findViewById(R.id.txtMessage);
        txtPlace = (TextView) findViewById(R.id.txtPlace);
        txtTemperature = (TextView) findViewById(R.id.txtTemperature);
        txtDescription = (TextView) findViewById(R.id.txtDescription);
        txtHumidity = (TextView) findViewById(R.id.txtHumidity);
        txtWind = (TextView) findViewById(R.id.txtWind);

        SharedPreferences sharedPreference = getSharedPreferences("PREF_SpeedoMeter", MODE_PRIVATE);
        // A stored 1, or no stored value, means metric; any other number means imperial.
        isMetric = sharedPreference.getInt("Unit_km_Mi", 1) == 1;

        Location location = ConstantData.currentLocation;
        if (location == null) {
            txtMessage.setText(R.string.location_is_not_determined);
            return;
        }
        Bundle params = new Bundle();
        params.putString("lat", "" + location.getLatitude());
        params.putString("lon", "" + location.getLongitude());
        params.putString("units", isMetric ? "metric" : "imperial");
        params.putString("appid", getString(R.string.weather_appid));
        new WebRequest(this, this, WebServiceConstants.REQUEST_TYPE_GET, WebServicesURLs.weatherURL, params).execute();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imgBack)
            finish();
    }

    @Override
    public void onRequestCompleted(String response) {
        try {
            JSONObject weather = new JSONObject(response);
            JSONObject main = weather.getJSONObject("main");
            txtPlace.setText(weather.getString("name"));
            // Printed with one decimal, so 21.46 shows as 21.5, followed by the Celsius or
            // Fahrenheit title.
            txtTemperature.setText(String.format("%.1f", main.getDouble("temp")) + " "
                    + getString(isMetric ? R.string.title_celsius : R.string.title_fahrenheit));
            // Only the first entry of the weather array is shown.
            txtDescription.setText(weather.getJSONArray("weather").getJSONObject(0).getString("description"));
            txtHumidity.setText(getString(R.string.title_humidity, main.getString("humidity")));
            txtWind.setText(getString(R.string.title_wind, weather.getJSONObject("wind").getString("speed"),
                    getString(isMetric ? R.string.title_m_s : R.string.title_mph)));
        } catch (JSONException e) {
            // A missing key or a reply that is not JSON stops the filling at that point; labels
            // already set keep their new text, and the error is only logged.
            Log.e("Weather response", e.toString());
        }
    }

    @Override
    public void onRequestError(String error) {
        txtMessage.setText(error);
    }
}
