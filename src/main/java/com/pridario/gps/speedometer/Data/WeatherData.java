/*
 * Plain record of one place's details with public, mutable fields. Every String starts as null and
 * price_level starts at 0, so readers must handle unset values.
 */
package com.pridario.gps.speedometer.Data;

import com.google.android.gms.maps.model.LatLng;

public class WeatherData {

    public String distantce;
    public String address;
    public String openingHour;
    public String rating;
    public int price_level = 0;
    public String vicinity;
    public String id;
    public String phoneNo;
    public String internationPhoneNo;
    public String name;
    public String icon;
    public String types;
    public String website;
    public String url;
    public String review;
    public String nextPageToken;
    public String place_id;

    /**
     * Null until a caller assigns a coordinate.
     */
    public LatLng latLng;



}
