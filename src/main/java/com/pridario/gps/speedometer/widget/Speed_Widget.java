/*
 * Widget provider that turns the speed, average, maximum and distance held in "PREF_SpeedoMeter"
 * preferences into formatted widget text. onReceive rebuilds the shared remoteViews, fills it and
 * pushes it to all instances, then hands the intent to the AppWidgetProvider base class. The base
 * class may call onUpdate, which repeats the reads into the same remoteViews and pushes it per
 * widget id. onEnabled registers the provider for ACTION_PROVIDER_CHANGED broadcasts and
 * onDisabled removes that registration, with a static field carrying the receiver between them.
 */
package com.pridario.gps.speedometer.widget;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.RemoteViews;

import com.pridario.gps.speedometer.R;

public class Speed_Widget extends AppWidgetProvider {

    private int currentUnit=1,fontType=2;
    private float speed_km=0,speed_miles=0;
    private double altitudeMeter=0;
    private float avg_km=0,avg_miles=0;
    private float speed_meter=0;
    private double totalDistance=0;
    private float maxSpeed_km=0,maxSpeed_miles = 0;
    private boolean isTrackingRunning;
    /**
     * Static so that onDisabled can unregister the very object onEnabled registered, whichever
     * provider instance onDisabled runs on.
     */
    private static BroadcastReceiver registeredReceiver = null;
    private String dist = "0";
    private SharedPreferences sharedPreference;
    /**
     * Written by onReceive and setValues and read by updateAppWidget; onReceive replaces it on
     * each broadcast.
     */
    private RemoteViews remoteViews;
    public static final String TAG = "Speed_Widget";


    /**
     * Sends remoteViews to a single widget id, falling back to a bare layout if nothing has built
     * one yet.
     */
    private void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {

        // Pushes the views that onReceive built and setValues filled.
        if (remoteViews == null)
            remoteViews = new RemoteViews(context.getPackageName(),R.layout.widhet_analog);
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Reloads every value rather than relying on what onReceive left in the fields.
        sharedPreference = context.getSharedPreferences("PREF_SpeedoMeter", Context.MODE_PRIVATE);
        altitudeMeter = sharedPreference.getFloat("ALTITUDE", 0);
        maxSpeed_km = (float)(sharedPreference.getFloat("MAXSPEED", 0)*3.6);
        avg_km = sharedPreference.getFloat("AVERAGE_KM", 0);
        avg_miles = sharedPreference.getFloat("AVERAGE_MPH", 0);
        speed_meter = sharedPreference.getFloat("SPEED", 0);
        isTrackingRunning = sharedPreference.getBoolean("IsTracking_Running", false);
        dist= sharedPreference.getString("TotalDistance", "0");
        set_share_pref_value(context);
        setValues(context);
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            // Every id receives the same RemoteViews object filled just above.
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onEnabled(Context context) {
        Log.d(TAG, "Registering BatteryLine broadcast receiver...");
        // The provider itself becomes the registered receiver, so ACTION_PROVIDER_CHANGED
        // broadcasts run onReceive below, which rebuilds and pushes the views.
        registeredReceiver = this;
        context.getApplicationContext().registerReceiver(registeredReceiver, new IntentFilter(Intent.ACTION_PROVIDER_CHANGED));

    }

    @Override
    public void onDisabled(Context context) {
        Log.d(TAG, "Cleaning up Battery Line...");
        if (registeredReceiver != null) {
            try {
                // Unregistering throws if this receiver is not registered with the application
                // context; that case is only logged.
                context.getApplicationContext().unregisterReceiver(registeredReceiver);
            } catch (Exception e) {
                Log.d(TAG, "Unable to deregister broadcast receiver: " + e);
            } finally {
                // Cleared in finally so a later onDisabled does not try to unregister the same
                // object again.
                registeredReceiver = null;
            }
        }
    }


    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private static void setRemoteAdapter(Context context, @NonNull final RemoteViews views) {
    }

    private static void setRemoteAdapterV11(Context context, @NonNull final RemoteViews views) {

    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // Built before super.onReceive so any onUpdate it triggers writes into this same object.
        remoteViews = new RemoteViews(context.getPackageName(),R.layout.widhet_analog);
        sharedPreference = context.getSharedPreferences("PREF_SpeedoMeter", Context.MODE_PRIVATE);
        altitudeMeter = sharedPreference.getFloat("ALTITUDE", 0);
        maxSpeed_km = (float)(sharedPreference.getFloat("MAXSPEED", 0)*3.6);
        avg_km = sharedPreference.getFloat("AVERAGE_KM", 0);
        avg_miles = sharedPreference.getFloat("AVERAGE_MPH", 0);
        speed_meter = sharedPreference.getFloat("SPEED", 0);
        isTrackingRunning = sharedPreference.getBoolean("IsTracking_Running", false);
        dist= sharedPreference.getString("TotalDistance", "0");

        // Conversion must come first, since setValues reads only the converted fields.
        set_share_pref_value(context);
        setValues(context);
        ComponentName thisWidget = new ComponentName(context, Speed_Widget.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Pushes to all instances now, including for intents the base class does not dispatch,
        // such as ACTION_PROVIDER_CHANGED.
        appWidgetManager.updateAppWidget(thisWidget, remoteViews);
        // The base class routes standard widget actions to onUpdate, onDeleted, onEnabled or
        // onDisabled.
        super.onReceive(context, intent);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    public void set_share_pref_value(Context context){
        try{

            // Speed is in m/s: 0 or below shows 0, while 20 m/s gives 72 km/h and 44.64 mph.
            if(speed_meter<=0){
                speed_km=0;
                speed_miles=0;
            }else{
                speed_km =(float)(speed_meter * 3.6);
                speed_miles=(float) (speed_km * .62);
            }

            // "NaN" becomes 0; text that fails to parse throws into the empty catch, leaving
            // totalDistance as it was and maxSpeed_miles not recomputed.
            if(dist.equalsIgnoreCase("NaN")){
                totalDistance = 0;
            }else{
                totalDistance= Double.parseDouble(dist);
            }

            // Miles use the factor .62, so a 100 km/h maximum shows as 62 mph.
            maxSpeed_miles = (float) (maxSpeed_km*.62);

        }catch (Exception e){
        }
    }

    private void setValues(Context context){
        try{
            // currentUnit is 1 and never changed here, so only the metric branch runs.
            if(currentUnit==1){
                remoteViews.setTextViewText(R.id.txtSpeed, String.format("%.2f", speed_km) + " "+context.getString(R.string.title_km_h));
                // Averages are shown exactly as stored, with no conversion applied.
                remoteViews.setTextViewText(R.id.txtAvgSpeed, String.format("%.2f", avg_km) + " "+context.getString(R.string.title_km_h));
                remoteViews.setTextViewText(R.id.txtMaxSpeed, String.format("%.2f", maxSpeed_km) + " "+context.getString(R.string.title_km_h));
                if(totalDistance!=0)
                    remoteViews.setTextViewText(R.id.txtDistance, String.format("%.2f", totalDistance) + " "+context.getString(R.string.title_km));
            }else{
                remoteViews.setTextViewText(R.id.txtSpeed, String.format("%.2f", speed_miles) + " "+context.getString(R.string.title_mph));
                remoteViews.setTextViewText(R.id.txtAvgSpeed, String.format("%.2f", avg_miles) + " "+context.getString(R.string.title_mph));
                remoteViews.setTextViewText(R.id.txtMaxSpeed, String.format("%.2f", maxSpeed_miles) + " "+context.getString(R.string.title_mph));
                // Distance is treated as km and scaled by .62, so 10 shows as 6.20 mi.
                if(totalDistance!=0)
                    remoteViews.setTextViewText(R.id.txtDistance, String.format("%.2f", totalDistance * .62) + " "+ context.getString(R.string.title_mi));
            }
        }catch (Exception e){
            // Failures such as a missing remoteViews are logged here rather than thrown to the
            // caller.
            Log.e("setValues Exception",e.toString());
        }
    }
}
