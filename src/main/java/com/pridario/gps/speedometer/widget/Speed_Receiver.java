/*
 * Shows live speedometer values on the home-screen widget, taking them from the "PREF_SpeedoMeter"
 * shared preferences. Each broadcast builds blank views and loads the raw preference values into
 * fields. For the two handled actions, set_share_pref_value then converts them and setValues
 * writes the text, and the result goes to every Speed_Widget instance. The fields only carry
 * values between those steps, so conversion must follow the reads and precede setValues.
 */
package com.pridario.gps.speedometer.widget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.RemoteViews;

import com.pridario.gps.speedometer.R;

public class Speed_Receiver extends BroadcastReceiver {

    private int currentUnit=1,fontType=2;
    private float speed_km=0,speed_miles=0;
    private double altitudeMeter=0;
    private float avg_km=0,avg_miles=0;
    private float speed_meter=0;
    private double totalDistance=0;
    private float maxSpeed_km=0,maxSpeed_miles = 0;
    private boolean isTrackingRunning;
    private String dist = "0";
    private SharedPreferences sharedPreference;
    private RemoteViews remoteViews;
    private Context context;
    public static final String TAG = "Speed_Receiver";


    @Override
    public void onReceive(Context context, Intent intent) {
        // A fresh RemoteViews is built for each broadcast, so any text not set below falls back to
        // what the layout defines.
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.widhet_analog);
        this.context = context;
        sharedPreference = context.getSharedPreferences("PREF_SpeedoMeter", Context.MODE_PRIVATE);
        altitudeMeter = sharedPreference.getFloat("ALTITUDE", 0);
        // The stored maximum is scaled by 3.6, treating it as metres per second: a stored 10
        // becomes 36 km/h.
        maxSpeed_km = (float)(sharedPreference.getFloat("MAXSPEED", 0)*3.6);
        avg_km = sharedPreference.getFloat("AVERAGE_KM", 0);
        avg_miles = sharedPreference.getFloat("AVERAGE_MPH", 0);
        speed_meter = sharedPreference.getFloat("SPEED", 0);
        isTrackingRunning = sharedPreference.getBoolean("IsTracking_Running", false);
        // Distance is kept as a string, so it is parsed later in set_share_pref_value rather than
        // read as a number here.
        dist= sharedPreference.getString("TotalDistance", "0");


        // Only these two actions fill in values; any other action still reaches the push below,
        // which sends the unfilled layout.
        if(intent.getAction().equals(Intent.ACTION_PROVIDER_CHANGED) ){
            set_share_pref_value(context);
            setValues(context);
        }else if(intent.getAction().equals("RefreshData") ){
            set_share_pref_value(context);
            setValues(context);
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Updating by ComponentName applies the same views to all placed instances of Speed_Widget
        // at once.
        appWidgetManager.updateAppWidget(new ComponentName(context, Speed_Widget.class), remoteViews);
    }

    public void set_share_pref_value(Context context){
        try{

            // Zero or negative speed shows as 0; otherwise 10 m/s gives 36 km/h and 36 * .62 =
            // 22.32 mph.
            if(speed_meter<=0){
                speed_km=0;
                speed_miles=0;
            }else{
                speed_km =(float)(speed_meter * 3.6);
                speed_miles=(float) (speed_km * .62);
            }

            // "NaN" is mapped to 0 before parsing; any other non-numeric text throws into the
            // empty catch, which also skips the maxSpeed_miles line.
            if(dist.equalsIgnoreCase("NaN")){
                totalDistance = 0;
            }else{
                totalDistance= Double.parseDouble(dist);
            }

            maxSpeed_miles = (float) (maxSpeed_km*.62);

        }catch (Exception e){
        }
    }

    private void setValues(Context context){
        try{
            // currentUnit starts at 1 and is not reassigned in this class, so the km/h branch is
            // the one that runs.
            if(currentUnit==1){
                remoteViews.setTextViewText(R.id.txtSpeed, String.format("%.2f", speed_km) + " "+context.getString(R.string.title_km_h));
                remoteViews.setTextViewText(R.id.txtAvgSpeed, String.format("%.2f", avg_km) + " "+context.getString(R.string.title_km_h));
                remoteViews.setTextViewText(R.id.txtMaxSpeed, String.format("%.2f", maxSpeed_km) + " "+context.getString(R.string.title_km_h));
                // A zero distance leaves txtDistance showing the layout's own text.
                if(totalDistance!=0)
                    remoteViews.setTextViewText(R.id.txtDistance, String.format("%.2f", totalDistance) + " "+context.getString(R.string.title_km));
            }else{
                remoteViews.setTextViewText(R.id.txtSpeed, String.format("%.2f", speed_miles) + " "+context.getString(R.string.title_mph));
                remoteViews.setTextViewText(R.id.txtAvgSpeed, String.format("%.2f", avg_miles) + " "+context.getString(R.string.title_mph));
                remoteViews.setTextViewText(R.id.txtMaxSpeed, String.format("%.2f", maxSpeed_miles) + " "+context.getString(R.string.title_mph));
                if(totalDistance!=0)
                    remoteViews.setTextViewText(R.id.txtDistance, String.format("%.2f", totalDistance * .62) + " "+ context.getString(R.string.title_mi));
            }
        }catch (Exception e){
            Log.e("setValues Exception",e.toString());
        }
    }
}
