/*
 * Runs one HTTP GET on a background thread and hands the body or an error text to a listener.
 * execute first checks connectivity, then starts an AsyncTask that shows a progress dialog, builds
 * the query from the Bundle, reads the response and reports through the callbacks. Both callbacks
 * run on the main thread.
 */
package com.pridario.gps.speedometer.HttpConnection;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.pridario.gps.speedometer.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class WebRequest {

    private WebRequestListener webRequestListener;
    private Bundle bundleParams;
    private String url;
    private Context context;
    private String requestType;


    /**
     * Exactly one of these is called for each execute call that reaches the task or fails the
     * connectivity check.
     */
    public interface WebRequestListener {

        void onRequestCompleted(String object);

        void onRequestError(String error);

    }


    public WebRequest(Context context, WebRequestListener webRequestListener, String requestType, String url,
                      Bundle bundleParams) {
        super();
        this.context = context;
        this.webRequestListener = webRequestListener;
        this.url = url;
        this.requestType = requestType;
        this.bundleParams = bundleParams;
    }

    /**
     * With no network, the error is reported at once on the calling thread, using the localized
     * no-internet string, and no task is started.
     */
    public void execute() {
        if (isConnectionAvailable(this.context))
            new WebRequestAsyncTask().execute();
        else
            webRequestListener.onRequestError(context.getResources().getString(R.string.spm_NoInternetAvailable));
    }

    /**
     * Joins the Bundle's entries as URL-encoded key=value pairs separated by '&'. For example,
     * {q="a b", n="2"} gives "q=a+b&n=2", in keySet iteration order. A null Bundle gives an empty
     * string.
     */
    public static String encodeUrl(Bundle parameters) {
        if (parameters == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String key : parameters.keySet()) {
            if (first) {
                first = false;
            } else {
                sb.append("&");
            }
            sb.append(URLEncoder.encode(key) + "="
                    + URLEncoder.encode(parameters.getString(key)));
        }
        return sb.toString();
    }

    private class WebRequestAsyncTask extends AsyncTask<String, Void, String> {
        private ProgressDialog progressDialog;
        private boolean isResponseSuccess;

        @Override
        protected void onPreExecute() {
            try {
                // A dialog that cannot be shown, for example when context cannot host a window, is
                // ignored so the request still runs.
                progressDialog = ProgressDialog.show(context, "", "", false);
            } catch (Exception e) {
            }

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String line;
            // Only the REQUEST_TYPE_GET constant is handled. Any other type returns null with
            // isResponseSuccess left false, so onRequestError receives null.
            if (requestType == WebServiceConstants.REQUEST_TYPE_GET) {
                if (bundleParams != null) {
                    url = url + "?" + encodeUrl(bundleParams);
                    Log.e("URL: ", url);
                }
                try {
                    URL requestUrl = new URL(url);
                    HttpURLConnection urlConnection = (HttpURLConnection) requestUrl.openConnection();
                    urlConnection.setRequestMethod(requestType);

                    Log.e("WS Response Code: ", "" + urlConnection.getResponseCode());

                    // For an error status, getInputStream throws, so the exception text becomes
                    // the error message passed on.
                    line = read(urlConnection.getInputStream());
                    isResponseSuccess = true;
                } catch (Exception e) {
                    isResponseSuccess = false;
                    line = e.toString();
                }
                return line;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (result != null)
                    Log.e("WebRequest Result: ", result);
                // The flag set in doInBackground, not the content of result, decides which
                // callback runs.
                if (isResponseSuccess)
                    webRequestListener.onRequestCompleted(result);
                else
                    webRequestListener.onRequestError(result);
                // The dialog is dismissed only after the callback returns. An exception thrown by
                // the callback skips the dismissal.
                if (progressDialog != null
                        && progressDialog.isShowing())
                    progressDialog.dismiss();
            } catch (Exception e) {
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected.
     */
    public static boolean isConnectionAvailable(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Reads the whole stream with a 1000-char buffer and concatenates lines without separators, so
     * line breaks are dropped. The stream is closed only when reading succeeds.
     */
    public static String read(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader r = new BufferedReader(new InputStreamReader(in), 1000);
        for (String line = r.readLine(); line != null; line = r.readLine()) {
            sb.append(line);
        }
        in.close();
        return sb.toString();
    }
}
