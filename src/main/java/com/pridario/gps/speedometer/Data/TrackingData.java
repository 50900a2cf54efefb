/*
 * Carries one trip between storage and the history screen through plain getters and setters.
 * Distance, speeds, times and date stay as stored text, so any arithmetic needs parsing first.
 */
package com.pridario.gps.speedometer.Data;

/**
 * One saved trip, a row of the tracking table; every value but the id is kept as stored text.
 */
public class TrackingData
{
	/**
	 * The row id; it stays 0 until it is set.
	 */
	private	int id;
	private	String LocationData;
	/**
	 * Text, so a stored value such as "1.5" must be parsed before it can be summed or compared.
	 */
	private	String Distance;
	private	String MaxSpeed;
	private	String AvgSpeed;
	private	String StartTime;
	private	String EndTime;
	private	String ElapsedTime;
	private	String TrackingDate;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setLocationData(String locationData) {
		LocationData = locationData;
	}
	public String getDistance() {
		return Distance;
	}
	public void setDistance(String distance) {
		Distance = distance;
	}
	public String getMaxSpeed() {
		return MaxSpeed;
	}
	public void setMaxSpeed(String maxSpeed) {
		MaxSpeed = maxSpeed;
	}
	public String getAvgSpeed() {
		return AvgSpeed;
	}
	public void setAvgSpeed(String avgSpeed) {
		AvgSpeed = avgSpeed;
	}
	public String getStartTime() {
		return StartTime;
	}
	public void setStartTime(String startTime) {
		StartTime = startTime;
	}
	public String getEndTime() {
		return EndTime;
	}
	public void setEndTime(String endTime) {
		EndTime = endTime;
	}
	public String getElapsedTime() {
		return ElapsedTime;
	}
	public void setElapsedTime(String elapsedTime) {
		ElapsedTime = elapsedTime;
	}
	public void setTrackingDate(String trackingDate) {
		TrackingDate = trackingDate;
	}
}
