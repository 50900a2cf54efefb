/*
 * Holds the metadata of one song: artist name, album art URL, album id, title, file path and
 * duration. Each setter stores the given value as is, with no checks, so any field can be null
 * until it is set.
 */
package com.pridario.gps.speedometer.Data;

public class Songs_Data
{
	private	String Artist_Name;
	private	String Album_Arturl;
	private	String Album_id;
	private	String Songs_title;
	private	String Songs_path;
	/**
	 * Boxed Long, so it stays null until set, and unboxing an unset duration into a long throws
	 * NullPointerException.
	 */
	private	Long	Songs_duration;
	
	
	public String getArtist_Name() {
		return Artist_Name;
	}
	public void setArtist_Name(String artist_Name) {
		Artist_Name = artist_Name;
	}
	public String getAlbum_Arturl() {
		return Album_Arturl;
	}
	public void setAlbum_Arturl(String album_Arturl) {
		Album_Arturl = album_Arturl;
	}
	
	public String getAlbum_id() {
		return Album_id;
	}
	
	public void setAlbum_id(String Album_id) {
		this.Album_id = Album_id;
	}
	public String getSongs_title() {
		return Songs_title;
	}
	public void setSongs_title(String songs_title) {
		Songs_title = songs_title;
	}
	public String getSongs_path() {
		return Songs_path;
	}
	public void setSongs_path(String songs_path) {
		Songs_path = songs_path;
	}
	public Long getSongs_duration() {
		return Songs_duration;
	}
	public void setSongs_duration(Long songs_duration) {
		Songs_duration = songs_duration;
	}
}
