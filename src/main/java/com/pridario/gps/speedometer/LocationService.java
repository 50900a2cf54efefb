/*
 * Runs as an Android service that listens for location fixes from GPS, or from the network
 * provider when GPS is off. For each fix with a speed it derives the current, average and maximum
 * speed, adds up the distance travelled, saves them to the "PREF_SpeedoMeter" preferences and
 * broadcasts them as "RefreshData". A "TrackingData" broadcast starts or stops a tracking session.
 * The session keeps its own distance, average and maximum, broadcasts them as
 * "RefreshTrackingData", and on stop saves its recorded fixes as Gson JSON under "Tracking_Array".
 * onCreate registers the receiver and the location listener, and onDestroy removes both.
 */
package com.pridario.gps.speedometer;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.Gson;
import com.pridario.gps.speedometer.Data.ConstantData;

import java.util.ArrayList;

public class LocationService extends Service {

	/**
	 * Coordinates and accuracies of the previous and current fix, copied each time a fix carries a
	 * speed.
	 */
	private double location_lat, location_long, lastLoc_lat, lastLoc_long,
			location_accuracy, last_acurecy;
	// The minimum distance to change Updates in meters
	private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters
	// The minimum time between updates in milliseconds
	private static final long MIN_TIME_BW_UPDATES = 2;

	private static final String PROX_ALERT_INTENT = "com.pridario.gps.speedometer.ProximityAlert";

	private SharedPreferences sharedPreference;

	/**
	 * Both maxima are in metres per second; only the tracking maximum is multiplied by 3.6 into
	 * km/h when stored.
	 */
	private float maxSpeed = 0, maxSpeedTracking = 0;

	/**
	 * totalDistance is kept in metres while a fix is processed but is saved as a kilometre string,
	 * and it is re-read from preferences on every fix.
	 */
	private double totalDistance = 0, trackingTotalDistance = 0;

	private boolean gps_enabled = false, isNetworkEnabled;

	private TrackingDataReceiver trackingDataReceiver;

	
	/**
	 * The previous fix. Distance and the reference point for the next fix both come from it, and
	 * it only advances on fixes that carry a speed.
	 */
	private Location lastLoc = null;
	private long lastTime = 0;
	boolean canGetLocation = false;
	/**
	 * Lists of km/h speed strings, one per fix that moved. avgArray is recreated on every start
	 * command and created lazily by the listener if it is still null.
	 */
	public static ArrayList<String> avgArray, trackingAvgArray;

	/**
	 * Fixes recorded during a tracking session; the list exists only between the start and stop
	 * broadcasts.
	 */
	private ArrayList<Location> arrayListLocation;

	private boolean isTrackingRunning = false;

	private LocationManager locManager;

	private LocationUpdateListener locationListener = new LocationUpdateListener();

	public LocationService() {
		super();
	}
	/**
	 * GPS is preferred: updates are requested from exactly one provider, the network one only when
	 * GPS is disabled. The last known fix of that provider seeds ConstantData.currentLocation
	 * before any live fix arrives.
	 */
	public void onCreate() {

		super.onCreate();
		sharedPreference = this.getSharedPreferences("PREF_SpeedoMeter",
				Context.MODE_PRIVATE);
		try {
			if (trackingDataReceiver == null)
				trackingDataReceiver = new TrackingDataReceiver();
			IntentFilter intentFilter = new IntentFilter("TrackingData");
			registerReceiver(trackingDataReceiver, intentFilter);
		} catch (Exception e) {
		}
		try {
			locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

				try {
					gps_enabled = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				} catch (Exception e) {
					Log.e("GPS Provider Exception", e.toString());
				}
				try {
					isNetworkEnabled = locManager
							.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
				} catch (Exception e) {
					Log.e("NETWORK_PROVIDER Exception", e.toString());
				}
		
				if (!gps_enabled && !isNetworkEnabled) {
					// no provider is enabled
				}
				else{
					this.canGetLocation = true;
					
					if(gps_enabled){
						
						if(lastLoc==null){
							try {
								LocationProvider gpsProvider = locManager
										.getProvider(LocationManager.GPS_PROVIDER);
								gpsProvider.supportsAltitude();
								locManager.requestLocationUpdates(
										LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES,
										MIN_DISTANCE_CHANGE_FOR_UPDATES, locationListener);
								Log.d("GPS Enabled", "GPS Enabled");
							} catch (Exception e) {
							}
			
							if (locManager != null) {
								// The last known fix may be old and far away, so it only seeds the
								// shared current location; the first live fix is the starting point.
								Location lastKnown = locManager
										.getLastKnownLocation(LocationManager.GPS_PROVIDER);
								if(lastKnown!=null)
								ConstantData.currentLocation = lastKnown;
							}
						}
						else
						{
							ConstantData.currentLocation = lastLoc;
						}

					}else
					if(isNetworkEnabled){
						
						ConstantData.currentLocation = lastLoc;
						try {
							locManager.requestLocationUpdates(
									LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES,
									MIN_DISTANCE_CHANGE_FOR_UPDATES, locationListener);
							Log.d("Network", "Network");
						} catch (Exception e) {
						}
						if (locManager != null) {
							Location lastKnown = locManager
									.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

							if(lastKnown!=null)
							ConstantData.currentLocation = lastKnown;

						}

					
				}
				
		}
		} catch (Exception e) {
			Log.e("LocationService oncreate", e.toString());
		}

	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases what onCreate started: the location updates and the tracking receiver.
		try {
			if (locManager != null)
				locManager.removeUpdates(locationListener);
			unregisterReceiver(trackingDataReceiver);
		} catch (Exception e) {
			Log.e("LocationService onDestroy", e.toString());
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Each start command clears the running average, while distance and maximum speed carry on.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		avgArray = new ArrayList<String>();
		return super.onStartCommand(intent, flags, startId);
	}


	
	/**
	 * A true "IsTracking_Running" extra resets the session counters and their stored values. A
	 * false one writes the recorded fixes as JSON, then drops the lists.
	 */
	private class TrackingDataReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("TrackingData")) {
				try {
					isTrackingRunning = intent.getBooleanExtra(
							"IsTracking_Running", false);
					if (isTrackingRunning) {
						// The new track begins at the latest fix already seen, if there is one.
						arrayListLocation = new ArrayList<Location>();
						if (lastLoc != null)
							arrayListLocation.add(lastLoc);
						trackingAvgArray = new ArrayList<String>();

						trackingTotalDistance = 0;
						maxSpeedTracking = 0;
						
						sharedPreference
						.edit()
						.putString("Tracking_Current_Distance", "0")
						.commit();

						sharedPreference
								.edit()
								.putString("Tracking_Average_Speed", "0")
								.commit();

						// maxSpeedTracking was just zeroed, so this stores "0.0".
						sharedPreference
								.edit()
								.putString("Tracking_Max_Speed",
										""+(maxSpeedTracking * 3.6))
								.commit();

					} else {

						Gson gson = new Gson();
						String strTrackingLocations = gson
								.toJson(arrayListLocation);

						// The JSON is written before the list is cleared and nulled, so the stored
						// array holds the whole session.
						sharedPreference
								.edit()
								.putString("Tracking_Array", strTrackingLocations)
								.commit();
						if (arrayListLocation != null) {
							arrayListLocation.clear();
							arrayListLocation = null;
						}

						if (trackingAvgArray != null
								)
						{
							trackingAvgArray.clear();
							trackingAvgArray = null;
						}
					}

				} catch (Exception ex) {
					Log.e("Receiver Exception:- ", ex.toString());
				}

			}
		}
	}
	public class LocationUpdateListener implements LocationListener{

		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				try {
					ConstantData.currentLocation = location;
					Log.e("onLocation Changed: ","onLocation Change called");
					// The first fix only becomes the reference point, because a distance needs two
					// fixes.
					if (lastLoc == null) {
						if (location != null) {
							lastTime = System.currentTimeMillis();
							lastLoc = location;
						}
						return;
					}

					// Every fix is recorded while tracking, including fixes that carry no speed.
					if (isTrackingRunning)
						arrayListLocation.add(location);
					float avg = 0;
					float avgMPH = 0;
					float avgSum = 0;
					float avgSumMPH = 0;

					// The average is taken over the samples from earlier fixes, so the value
					// broadcast lags one fix behind. 0.62 turns km/h into mph; for example "36.0"
					// and "54.0" give 45 km/h and 27.9 mph.
					if (avgArray != null) {
						for (int i = 0; i < avgArray.size(); i++) {
							float val = Float.parseFloat(avgArray.get(i));
							avgSum = avgSum + val;
							avgSumMPH = (float) (avgSumMPH + val * 0.62);
						}
						if (avgArray.size() > 0) {
							avg = avgSum / avgArray.size();
							avgMPH = avgSumMPH / avgArray.size();
						}
					} else {
						avgArray = new ArrayList<String>();
					}
					float speed = 0;
					double altitude = 0;
					try {
						if (location.hasAltitude())
							altitude = location.getAltitude();

						if (location.hasSpeed()) {
							speed = location.getSpeed();

							Log.e("speed", "" + speed);
							Log.e("lastLoc.getLatitude()", ""
									+ lastLoc.getLatitude());
							Log.e("lastLoc.getLongitude()", ""
									+ lastLoc.getLongitude());
							Log.e("location.getLatitude()", ""
									+ location.getLatitude());
							Log.e("location.getLongitude()", ""
									+ location.getLongitude());
							lastLoc_lat = lastLoc.getLatitude();
							lastLoc_long = lastLoc.getLongitude();
							location_lat = location.getLatitude();
							location_long = location.getLongitude();

							last_acurecy = lastLoc.getAccuracy();
							location_accuracy = location.getAccuracy();

							Log.e("last_acurecy", "" + last_acurecy);
							Log.e("location_accuracy", ""
									+ location_accuracy);

							if (lastLoc.getLatitude() != location.getLatitude()
									&& lastLoc.getLongitude() != location
											.getLongitude()) {

							}

							totalDistance = Double
									.parseDouble(sharedPreference
											.getString("TotalDistance", "0"));
							
							// The stored kilometres are turned back into metres so the new segment
							// can be added. For example "1.5" becomes 1500, adding 20 m gives
							// 1520, and "1.52" is saved.
							totalDistance = totalDistance*1000;
							double distance = lastLoc.distanceTo(location);
							
							totalDistance = totalDistance + distance;

							// Only fixes that moved add a sample; the m/s speed times 3.6 gives
							// km/h, so 10 m/s becomes "36.0".
							if (distance > 0)
								avgArray.add(speed * 3.6 + "");
							try{
							SharedPreferences.Editor editor = sharedPreference.edit();
							editor.putString("TotalDistance", totalDistance/1000+"");
							editor.commit();
							}
							catch(Exception ex)
							{
								Log.e("Error in Store Distance", ex.toString());
							}
							
							Log.e("Total Distance", totalDistance/1000+"");

							Log.e("speed", speed + "");

							if (speed > maxSpeed) {
								maxSpeed = speed;
							}
							// SPEED and MAXSPEED go out in metres per second, the averages in km/h
							// and mph, and the distance in kilometres.
							Intent intent = new Intent("RefreshData");
							
							SharedPreferences.Editor valuesEditor = sharedPreference.edit();
							valuesEditor.putFloat("SPEED", speed);
							valuesEditor.putFloat("AVERAGE_KM", avg);
							valuesEditor.putFloat("AVERAGE_MPH", avgMPH);
							valuesEditor.putFloat("MAXSPEED", maxSpeed);
							valuesEditor.putFloat("ALTITUDE", Math.abs((float) altitude));
							valuesEditor.commit();
							
							intent.putExtra("SPEED", speed);
							intent.putExtra("AVERAGE_KM", avg);
							intent.putExtra("AVERAGE_MPH", avgMPH);
							intent.putExtra("MAXSPEED", maxSpeed );
							intent.putExtra("DISTANCE_KM", totalDistance/1000);
							intent.putExtra("ALTITUDE", Math.abs(altitude));
							
							sendBroadcast(intent);
							
							// The reference fix advances only after the broadcast, so the distance
							// above is always measured from the previous speed-bearing fix.
							lastTime = System.currentTimeMillis();
							lastLoc = location;
							
							// The session figures mirror the overall ones: the average comes from
							// earlier samples, and the distance builds up in metres and is saved
							// in kilometres.
							if (isTrackingRunning) {
								float trackingAvg = 0;
								float trackingAvgSum = 0;
								if (trackingAvgArray != null) {
									for (int i = 0; i < trackingAvgArray.size(); i++) {
										float val = Float
												.parseFloat(trackingAvgArray
														.get(i));
										trackingAvgSum = trackingAvgSum + val;
									}
									if (trackingAvgArray.size() > 0)
										trackingAvg = trackingAvgSum
												/ trackingAvgArray.size();
								} else {
									trackingAvgArray = new ArrayList<String>();
								}

								trackingTotalDistance = trackingTotalDistance
										+ distance;

								if (distance > 0)
									trackingAvgArray.add(speed * 3.6 + "");
								if (speed > maxSpeedTracking) {
									maxSpeedTracking = speed;
								}

								sharedPreference
										.edit()
										.putString(
												"Tracking_Current_Distance",( trackingTotalDistance/1000)+"")
										.commit();

								sharedPreference
								.edit()
								.putString(
										"Tracking_Average_Speed",
										trackingAvg+"").commit();

						sharedPreference
								.edit()
								.putString(
										"Tracking_Max_Speed",( maxSpeedTracking * 3.6)+"")
								.commit();

								Intent intent_tracking = new Intent("RefreshTrackingData");

								intent_tracking.putExtra("SPEED", speed);

								intent_tracking.putExtra("AVERAGE_KM",trackingAvg);
								// The tracking mph average is derived from the km/h average with
								// the same 0.62 factor.
								intent_tracking.putExtra("AVERAGE_MPH", (float) (trackingAvg * 0.62));
					
								intent_tracking.putExtra("MAXSPEED", maxSpeedTracking );
								intent_tracking.putExtra("DISTANCE_KM",trackingTotalDistance/1000);

								sendBroadcast(intent_tracking);
							}
						} 
						

					} catch (Exception e) {
						
						Log.e("Get Speed error : ", e.toString());
					}

				} catch (Exception e) {

					Log.e("LocationService onLocationChanged", e.toString());
				}

			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			
		}

		@Override
		public void onProviderEnabled(String provider) {
			
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}
		
		
	}
	 /**
	  * Haversine great-circle distance on a sphere of mean radius 6371000 m, rounded to whole
	  * metres. For example, one degree of latitude along a meridian gives 6371000 × π/180 ≈
	  * 111195.
	  */
	 private long calculateDistance(double fromLat, double fromLng, double toLat, double toLng) {
		    double dLat = Math.toRadians(toLat - fromLat);
		    double dLon = Math.toRadians(toLng - fromLng);
		    double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
		            Math.cos(Math.toRadians(fromLat)) * Math.cos(Math.toRadians(toLat)) *
		                    Math.sin(dLon / 2) * Math.sin(dLon / 2);
		    double c = 2 * Math.asin(Math.sqrt(a));
		    long distanceInMeters = Math.round(6371000 * c);
		    return distanceInMeters;
		}

}
