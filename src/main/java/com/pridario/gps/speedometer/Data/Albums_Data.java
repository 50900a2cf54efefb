/*
 * Holds one album's id, title, song count, art location and summed song duration, filled through
 * the setters and read back through the getters; nothing is checked, so each value stays null
 * until it is set.
 */
package com.pridario.gps.speedometer.Data;

/**
 * Plain holder for one album's details as the album list shows them.
 */
public class Albums_Data
{
	private	String Album_id;
	private	String Album_title;
	private	String Number_Songs;
	private	String Album_Arturl;
	/**
	 * Boxed, so it is null until set, and unboxing it before then throws.
	 */
	private	Long	Total_Songs_Duration;

	public void setAlbum_id(String album_id) {
		Album_id = album_id;
	}
	public String getAlbum_title() {
		return Album_title;
	}
	public void setAlbum_title(String album_title) {
		Album_title = album_title;
	}
	public String getNumber_Songs() {
		return Number_Songs;
	}
	public void setNumber_Songs(String number_Songs) {
		Number_Songs = number_Songs;
	}
	public String getAlbum_Arturl() {
		return Album_Arturl;
	}
	public void setAlbum_Arturl(String album_Arturl) {
		Album_Arturl = album_Arturl;
	}
	public Long getTotal_Songs_Duration() {
		return Total_Songs_Duration;
	}
	public void setTotal_Songs_Duration(Long total_Songs_Duration) {
		Total_Songs_Duration = total_Songs_Duration;
	}
}
