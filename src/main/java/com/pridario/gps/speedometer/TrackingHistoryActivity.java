/*
 * Shows today's saved tracking sessions in a list, with the banner and interstitial ads handled
 * alongside. onCreate queries the shared database adapter in ConstantData for rows dated today,
 * copies each into a TrackingData, and hands the list to the inner adapter. The rows then drive
 * three actions: tapping or "View" opens MapActivity with the row id; "Delete" removes one row
 * from both the table and the list; the header button clears the whole table. The list, the
 * adapter and the unit setting are shared activity fields, so every change to trackingDatas is
 * followed by notifyDataSetChanged.
 */
package com.pridario.gps.speedometer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.pridario.gps.speedometer.Data.ConstantData;
import com.pridario.gps.speedometer.Data.TrackingData;
import com.pridario.gps.speedometer.database.SPM_DBAdapter;

import java.util.ArrayList;

public class TrackingHistoryActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView imgBack, imgDeleteHistory;
    private InterstitialAd interstitialAd;
    private SharedPreferences sharedPreference;
    private ListView lstTrackingHistory;
    private TextView txtNoData;
    /**
     * Holds only today's rows, in cursor order; list positions map straight onto this list, so it
     * must stay in step with the table after each delete.
     */
    private ArrayList<TrackingData> trackingDatas;
    private TrackingAdapter trackingAdapter;
    /**
     * Refreshed in onResume from the "Unit_km_Mi" preference and read in getView for each row
     * bound.
     */
    private int currentUnit = 1;//1 = km, otherwise miles
    private String LOG_TAG = "TrackingHistoryActivity";
    private ConnectivityManager connMgr_history;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_tracking_history);

        // The interstitial is only considered when this boolean preference is false; the shared
        // counter grows by one per opening, and ConstantData decides from it whether to show.
        sharedPreference = getSharedPreferences("PREF_SpeedoMeter", Context.MODE_PRIVATE);
        boolean flag_Luminati_SDK = sharedPreference.getBoolean("Luminati_SDK", false);

        if (!flag_Luminati_SDK) {
            ConstantData.ad_track_counter++;
            Log.e("ConstantData.ad_counter", "" + ConstantData.ad_track_counter);
            if (ConstantData.interstitialAd_show_flag(TrackingHistoryActivity.this, ConstantData.ad_track_counter)) {
                ConstantData.interstitialAd_show();
            }
        }
        connMgr_history = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        lstTrackingHistory = (ListView) findViewById(R.id.lstTrackingHistory);
        txtNoData = (TextView) findViewById(R.id.txtNoData);

        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgDeleteHistory = (ImageView) findViewById(R.id.imgDeleteHistory);
        imgBack.setOnClickListener(this);
        imgDeleteHistory.setOnClickListener(this);

        trackingDatas = new ArrayList<TrackingData>();

        // The database adapter is a static shared across screens and is created and opened lazily
        // here, in onResume and in the delete dialog, so each use first checks it for null.
        if (ConstantData.dbAdapter == null) {
            ConstantData.dbAdapter = new SPM_DBAdapter(TrackingHistoryActivity.this);
            ConstantData.dbAdapter.open();
        }

        try {

            // The filter matches on a formatted date string, so only sessions whose TrackingDate
            // equals today's date, in ConstantData.simpleDateFormat, are listed.
            String trackingDate = ConstantData.simpleDateFormat.format(System.currentTimeMillis());
            String selectTrackingQuery = "SELECT * from tracking Where TrackingDate='" + trackingDate + "'";

            Cursor cursor = ConstantData.dbAdapter.execQuery(selectTrackingQuery, null);

            // An empty or null cursor leaves trackingDatas empty, which later shows the "no data"
            // text instead of setting the adapter.
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        TrackingData trackingData = new TrackingData();
                        trackingData.setId(cursor.getInt(cursor.getColumnIndex("id")));
                        trackingData.setLocationData(cursor.getString(cursor.getColumnIndex("LocationData")));
                        trackingData.setDistance(cursor.getString(cursor.getColumnIndex("Distance")));
                        trackingData.setMaxSpeed(cursor.getString(cursor.getColumnIndex("MaxSpeed")));
                        trackingData.setAvgSpeed(cursor.getString(cursor.getColumnIndex("AvgSpeed")));
                        trackingData.setStartTime(cursor.getString(cursor.getColumnIndex("StartTime")));
                        trackingData.setEndTime(cursor.getString(cursor.getColumnIndex("EndTime")));
                        trackingData.setElapsedTime(cursor.getString(cursor.getColumnIndex("ElapsedTime")));
                        trackingData.setTrackingDate(cursor.getString(cursor.getColumnIndex("TrackingDate")));
                        trackingDatas.add(trackingData);
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        lstTrackingHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The listener is set even when the list is empty, so the size check keeps
                // position from indexing an empty list.
                if(trackingDatas.size()>0) {
                    Intent intent = new Intent(TrackingHistoryActivity.this, MapActivity.class);
                    intent.putExtra("Tracking_Array", trackingDatas.get(position).getId());
                    startActivity(intent);
                }
            }
        });

        // The adapter and context menu are only attached when rows exist; with none, only the "no
        // data" text is visible.
        if (trackingDatas != null && trackingDatas.size() > 0) {
            txtNoData.setVisibility(View.GONE);
            trackingAdapter = new TrackingAdapter();
            lstTrackingHistory.setAdapter(trackingAdapter);
            registerForContextMenu(lstTrackingHistory);
        } else {
            txtNoData.setVisibility(View.VISIBLE);
        }

        // The banner stays hidden or shown according to the listener: visible once an ad loads,
        // GONE when loading fails.
        try {
            adView = (AdView) findViewById(R.id.adView);

            // Create an ad request.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .build();

            // Start loading the ad in the background.
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    adView.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (ConstantData.dbAdapter == null) {
                ConstantData.dbAdapter = new SPM_DBAdapter(TrackingHistoryActivity.this);
                ConstantData.dbAdapter.open();
            }
        } catch (Exception e) {
        }

        // Defaults to 1, meaning kilometres, when the preference was never written.
        currentUnit = sharedPreference.getInt("Unit_km_Mi", 1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                this.finish();
                break;
            // Confirming deletes every row of the tracking table, not just today's, then empties
            // the in-memory list and shows the "no data" text; Cancel does nothing.
            case R.id.imgDeleteHistory:
                AlertDialog alertDialog = new AlertDialog.Builder(TrackingHistoryActivity.this).create();

                alertDialog.setTitle(getString(R.string.dialog_delete_dialog));
                alertDialog.setMessage(getString(R.string.dialog_delete_message));
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.spm_Delete), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            if (ConstantData.dbAdapter == null) {
                                ConstantData.dbAdapter = new SPM_DBAdapter(TrackingHistoryActivity.this);
                                ConstantData.dbAdapter.open();
                            }
                            String deleteQuery = "DELETE FROM tracking";
                            ConstantData.dbAdapter.execSQL(deleteQuery);
                            trackingDatas.clear();
                            trackingAdapter.notifyDataSetChanged();
                            txtNoData.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                        }
                    }
                });

                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.spm_Cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog.show();
                break;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Menu item ids are the indexes into the conextMenu string array, so onContextItemSelected
        // relies on index 0 being View and 1 being Delete; reordering the array changes the
        // actions.
        if (v.getId() == R.id.lstTrackingHistory) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            int position = info.position;
            menu.setHeaderTitle("Select Option");
            String[] menuItems = getResources().getStringArray(R.array.conextMenu);
            for (int i = 0; i < menuItems.length; i++) {
                menu.add(Menu.NONE, i, i, menuItems[i]);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // The position comes from the long-pressed row and indexes trackingDatas directly, which
        // holds because the adapter's count is that list's size.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final int position = info.position;
        int menuItemIndex = item.getItemId();

        if (menuItemIndex == 0) {//View
            Intent intent = new Intent(TrackingHistoryActivity.this, MapActivity.class);
            intent.putExtra("Tracking_Array", trackingDatas.get(position).getId());
            startActivity(intent);
        } else if (menuItemIndex == 1) {//Delete

            // The database row is removed by its id before the list entry at the same position, so
            // both stay aligned; when the last row goes, the "no data" text returns.
            int id = trackingDatas.get(position).getId();
            String deleteTrackingQuery = "DELETE FROM tracking where id = " + id;
            ConstantData.dbAdapter.execSQL(deleteTrackingQuery);
            trackingDatas.remove(position);
            trackingAdapter.notifyDataSetChanged();
            if (trackingDatas.size() < 1) txtNoData.setVisibility(View.VISIBLE);
        }
        return true;
    }

    /**
     * Binds each TrackingData in trackingDatas to a row layout, reading the outer activity's list
     * and currentUnit directly rather than keeping its own copy.
     */
    public class TrackingAdapter extends BaseAdapter {

        private LayoutInflater layoutInflater;

        public TrackingAdapter() {
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return trackingDatas.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Reuses a recycled row when given one, pulling its cached TextViews from the tag,
         * otherwise inflates a new row and caches them. Distance and speeds are stored as numeric
         * strings in kilometre units and printed with two decimals in the default locale. A stored
         * value that does not parse throws, which is logged, and the remaining fields of that row
         * are not set for this binding.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.row_tracking_history, null);
                viewHolder.txtDistance = (TextView) convertView.findViewById(R.id.txtDistance);
                viewHolder.txtMaxSpeed = (TextView) convertView.findViewById(R.id.txtMaxSpeed);
                viewHolder.txtAvgSpeed = (TextView) convertView.findViewById(R.id.txtAvgSpeed);
                viewHolder.txtStartTime = (TextView) convertView.findViewById(R.id.txtStartTime);
                viewHolder.txtStoppedTime = (TextView) convertView.findViewById(R.id.txtStoppedTime);
                viewHolder.txtElapsedTime = (TextView) convertView.findViewById(R.id.txtElapsedTime);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            try {
                String totalDistance = trackingDatas.get(position).getDistance();
                String avg_km = trackingDatas.get(position).getAvgSpeed();
                String maxSpeed_km = trackingDatas.get(position).getMaxSpeed();

                // Unit 1 prints stored values unchanged with km and km/h labels; any other value
                // converts to miles.
                if (currentUnit == 1) {
                    viewHolder.txtDistance.setText(String.format("%.2f", Double.parseDouble(totalDistance)) + " " + getString(R.string.title_km));
                    viewHolder.txtAvgSpeed.setText(String.format("%.2f", Double.parseDouble(avg_km)) + " " + getString(R.string.title_km_h));
                    viewHolder.txtMaxSpeed.setText(String.format("%.2f", Double.parseDouble(maxSpeed_km)) + " " + getString(R.string.title_km_h));
                } else {
                    // Distance uses the same 0.62 factor: a stored 12.5 km is shown as 7.75 with
                    // the mile label.
                    viewHolder.txtDistance.setText(String.format("%.2f", (Double.parseDouble(totalDistance) * 0.62)) + " " + getString(R.string.title_mi));
                    // Both speeds are stored in km/h and scaled by 0.62 for mph, so a stored 10 is
                    // shown as 6.20.
                    viewHolder.txtAvgSpeed.setText(String.format("%.2f", Double.parseDouble(avg_km) * 0.62) + " " + getString(R.string.title_mph));
                    viewHolder.txtMaxSpeed.setText(String.format("%.2f", Double.parseDouble(maxSpeed_km) * 0.62) + " " + getString(R.string.title_mph));
                }
                // Start, end and elapsed times are shown exactly as stored, with no unit
                // conversion.
                viewHolder.txtStartTime.setText(trackingDatas.get(position).getStartTime());
                viewHolder.txtStoppedTime.setText(trackingDatas.get(position).getEndTime());
                viewHolder.txtElapsedTime.setText(trackingDatas.get(position).getElapsedTime());
            } catch (Exception e) {
                Log.e("Exception", e.toString());
            }
            return convertView;
        }

        /**
         * Caches the six TextViews of one row so a recycled view skips findViewById on each bind.
         */
        public class ViewHolder {
            TextView txtDistance, txtMaxSpeed, txtAvgSpeed, txtStartTime, txtStoppedTime, txtElapsedTime;
        }
    }
}
