/*
 * Shared constants: HTTP method names that WebRequest passes to setRequestMethod, and a
 * month/day/year date format.
 */
package com.pridario.gps.speedometer.HttpConnection;

import java.text.SimpleDateFormat;

public class WebServiceConstants {

    public final static String REQUEST_TYPE_POST = "POST";
    public final static String REQUEST_TYPE_GET = "GET";
    public static final SimpleDateFormat simpleDateFormatWS =
            new SimpleDateFormat("MM/dd/yyyy");
}
