/*
 * Base URL of the OpenWeatherMap current-weather endpoint. WebRequest appends the query
 * parameters.
 */
package com.pridario.gps.speedometer.HttpConnection;

public class WebServicesURLs {

    public static final String weatherURL = "http://api.openweathermap.org/data/2.5/weather";
}
