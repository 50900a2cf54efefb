/*
 * Lists the device's audio albums from the media store and lets the user pick one as a playlist.
 * On API 23 and above, READ_EXTERNAL_STORAGE must be granted first: either onCreate loads the
 * albums directly or onRequestPermissionsResult loads them after the grant. getAlbumList builds
 * one Albums_Data per album, including a duration summed by a second per-album query, and an inner
 * adapter shows them. A tap re-queries the albums, and getPlayList builds that album's tracks and
 * sets the shared album_ALBUM_ART field. onListItemClick then stores the list as Gson JSON plus
 * first-track fields in shared preferences, returns the same data in a RESULT_OK Intent, and
 * closes the screen.
 */
package com.pridario.gps.speedometer;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.internal.zzs;
import com.google.gson.Gson;
import com.pridario.gps.speedometer.Data.Albums_Data;
import com.pridario.gps.speedometer.Data.ConstantData;
import com.pridario.gps.speedometer.Data.Songs_Data;
import com.pridario.gps.speedometer.Data.Speedometer_SharedPreference;
import com.pridario.gps.speedometer.Data.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Music_Playlist_Activity extends ListActivity implements View.OnClickListener {
    private Speedometer_SharedPreference sharedPreference;
    private Cursor cursor;
    private static final int CAFLAGS = 1;
    private ListView list;
    private int clickable_album_id;
    private String album_ALBUM_ART;
    private ImageView img_play_album;
    private LinearLayout playlist_album;
    private AdView adView;

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private final int REQUEST_ASK_READ_EXTERNAL_PERMISSIONS = 104;

    /**
     * Albums sorted by title A to Z; the same order is used when re-querying on click, so a list
     * position maps to the same cursor row.
     */
    private String sortOrder = MediaStore.Audio.Albums.ALBUM + " ASC";
    /**
     * Projection shared by the album queries in getAlbumList and onListItemClick.
     */
    private String[] columns = new String[]{
            MediaStore.Audio.Albums._ID,
            MediaStore.Audio.Albums.ALBUM,
            MediaStore.Audio.Albums.NUMBER_OF_SONGS,
            MediaStore.Audio.AlbumColumns.ALBUM_ART,

            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Albums.ALBUM_ART,

    };
    final Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    final String MEDIA_PATH = "/sdcard/";
    /**
     * Replaced with a new list by getPlayList on every album tap.
     */
    private ArrayList<Songs_Data> song_list = new ArrayList<Songs_Data>();
    /**
     * Filled by getAlbumList and handed to the adapter as the same list object.
     */
    private ArrayList<Albums_Data> Album_list = new ArrayList<Albums_Data>();
    private ListView musiclist;
    private int position;
    private int count;
    private int songIndex;
    private int songAlbum;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_list_album_activity);
        sharedPreference = Speedometer_SharedPreference.getInstance(this);

        // Ad setup is wrapped so that any exception there is only printed and the list still loads
        // below.
        try {
            adView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
            adView.loadAd(adRequest);
            // The ad view is shown once an ad loads and removed from the layout if the request
            // fails.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Code to be executed when an ad request fails.
                    adView.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Starts from an empty list so getAlbumList only holds rows from its own query.
        Album_list = new ArrayList<>();
        img_play_album = (ImageView) findViewById(R.id.img_album);
        playlist_album = (LinearLayout) findViewById(R.id.ll_bottom_AlbumList);
        playlist_album.setOnClickListener(this);
        list = (ListView) findViewById(android.R.id.list);
        img_play_album.setColorFilter(getResources().getColor(R.color.green));
        sharedPreference = Speedometer_SharedPreference.getInstance(this);

        // Below API 23, storage access is granted at install, so albums load at once; on newer
        // versions loading waits for the permission result when access is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!isPermissionGranted()) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_ASK_READ_EXTERNAL_PERMISSIONS);

            } else {
                getAlbumList();
            }
        } else {
            getAlbumList();
        }
    }

    /**
     * Runs one album query plus one track query per album through get_duration_for_album, so 20
     * albums cost 21 queries. The cursor is stored in the field and closed before the adapter is
     * attached.
     */
    private void getAlbumList() {

        cursor = getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, columns, null, null, sortOrder);
        // On an empty result the loop is skipped, and the adapter is still set with an empty list.
        if (cursor.moveToFirst()) {
            do {
                String album_name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM));

                String album_ids = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID));

                String album_NUMBER_OF_SONGS = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.NUMBER_OF_SONGS));
                // getColumnIndex rather than the throwing form; a null art path is kept and later
                // makes the adapter show the default image. This local shadows the album_ALBUM_ART
                // field, which is left unchanged here.
                String album_ALBUM_ART = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
                // Passes the album cursor at its current row; the callee only reads _ID from it
                // and does not move it.
                long total_sng_duration = get_duration_for_album(cursor);
                Log.e("-----.....--------", "");

                Log.e("album_ALBUM_ART", "" + album_ALBUM_ART);
                Log.e("total_sng_duration", "" + total_sng_duration);
                Log.e("album_name", "" + album_name);
                Log.e("album_ids", "" + album_ids);
                Log.e("album_NUMBER_OF_SONGS", "" + album_NUMBER_OF_SONGS);

                Albums_Data album_data = new Albums_Data();
                album_data.setAlbum_id(album_ids);
                album_data.setAlbum_title(album_name);
                album_data.setNumber_Songs(album_NUMBER_OF_SONGS);
                album_data.setAlbum_Arturl(album_ALBUM_ART);
                album_data.setTotal_Songs_Duration(total_sng_duration);
                Album_list.add(album_data);

            } while (cursor.moveToNext());

        }
        cursor.close();
        AlbumlistCustomBaseAdapter albumlistCustomBaseAdapter = new AlbumlistCustomBaseAdapter(this, Album_list);
        list.setAdapter(albumlistCustomBaseAdapter);

    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {

            case REQUEST_ASK_READ_EXTERNAL_PERMISSIONS: {
                // READ_EXTERNAL_STORAGE is pre-seeded with its current grant so the lookup below
                // never unboxes null; if the result arrays are empty, as when the request is
                // interrupted, the albums load only when access is already granted.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE));

                // Entries from the dialog result overwrite the pre-seeded value, so a fresh denial
                // wins over the earlier check.
                for (int i = 0; i < permissions.length; i++)

                    perms.put(permissions[i], grantResults[i]);

                if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                    getAlbumList();

                } else {
                    // On denial the activity finishes, so the list is never shown without storage
                    // access.
                    Toast.makeText(this, getResources().getString(R.string.Permission_is_Denied), Toast.LENGTH_SHORT).show();
                    this.finish();
                }
            }
            break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Calls the API 23 checkSelfPermission directly; it is only reached from the SDK_INT >= M
     * branch in onCreate.
     */
    private boolean isPermissionGranted() {
        boolean isPermissionGranted;
        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
            == PackageManager.PERMISSION_GRANTED) {
            Log.v(zzs.TAG, "Permission is granted");
            isPermissionGranted = true;
        } else {
            isPermissionGranted = false;
        }
        return isPermissionGranted;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Same projection and sort as getAlbumList, so the clicked position selects the same album
        // as long as the media store has not changed since the list was built.
        cursor = getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, columns, null, null, sortOrder);
        if (cursor.moveToPosition(position)) {
            // Cleared before the new playlist is stored, for code elsewhere that reads this shared
            // flag.
            ConstantData.flag_for_music_play = false;
            // Besides returning the tracks, getPlayList sets the album_ALBUM_ART field that is
            // written under KEY_Songs_Art below, so it must run first.
            song_list = getPlayList(cursor);

            Gson gson = new Gson();
            // The whole track list is serialized once and stored both in preferences and in the
            // result bundle, so the caller can rebuild every track.
            String song_list_str = gson.toJson(song_list);
            sharedPreference.putString("KEY_Songs_List", song_list_str);
            // song_list.get(0) assumes the clicked album has at least one track; an album whose
            // track query returns no rows throws IndexOutOfBoundsException here.
            sharedPreference.putString("KEY_Songs", song_list.get(0).getSongs_title());
            sharedPreference.putString("KEY_Songs_path", song_list.get(0).getSongs_path());
            sharedPreference.putLong("KEY_Songs_Duartion", song_list.get(0).getSongs_duration());
            sharedPreference.putInt("KEY_Songs_songsindex", 0);
            sharedPreference.putString("KEY_Songs_Art", album_ALBUM_ART);
            // Overwrites the artist that getPlayList left here, which was the last track's, with
            // the first track's artist.
            sharedPreference.putString("KEY_Songs_Artist_name", song_list.get(0).getArtist_Name());
            sharedPreference.putInt("KEY_Songs_songsindex",0);

            // The result bundle carries the same keys as the preferences except the artist name.
            Intent returnIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("KEY_Songs_List", song_list_str);
            bundle.putString("KEY_Songs", song_list.get(0).getSongs_title());
            bundle.putString("KEY_Songs_path", song_list.get(0).getSongs_path());
            bundle.putLong("KEY_Songs_Duartion", song_list.get(0).getSongs_duration());
            bundle.putInt("KEY_Songs_songsindex", 0);
            bundle.putString("KEY_Songs_Art", album_ALBUM_ART);
            returnIntent.putExtras(bundle);
            setResult(RESULT_OK, returnIntent);
            // Finishes the activity so the RESULT_OK intent set above reaches the caller.
            onBackPressed();


        }
        // Closed whether or not moveToPosition found the row.
        cursor.close();
    }

    /**
     * Adds the permission to the list when it is not granted; returns false only when it is
     * missing and no rationale should be shown, otherwise true. A granted permission returns true
     * and leaves the list unchanged.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
                return false;
        }
        return true;
    }

    /**
     * Sums DURATION in milliseconds over every track whose ALBUM_ID equals the current album row's
     * id, e.g. tracks of 180000 and 240000 give 420000. An album with no matching tracks yields
     * 0.
     */
    public Long get_duration_for_album(Cursor cursor) {
        // Summed as a primitive long and boxed to Long on return.
        long total_Duration = 0;
        String[] columns = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.MIME_TYPE,
            MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST};

        // Tracks are matched by album id, so two albums sharing a title keep their own durations.
        String[] selectionArgs = new String[]{
            cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums._ID))};

        String selection = MediaStore.Audio.Media.ALBUM_ID + "=?";
        // The title order does not affect the sum; it only mirrors the query in getPlayList.
        String sortOrder = MediaStore.Audio.Media.TITLE;

        Cursor songsCursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, selection,
            selectionArgs, sortOrder);

        // With no matching tracks the loop is skipped and 0 is returned.
        if (songsCursor.moveToFirst()) {
            do {
                long sng_Duration = songsCursor.getLong(songsCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                total_Duration = total_Duration + sng_Duration;

            } while (songsCursor.moveToNext());

        }
        songsCursor.close();
        return total_Duration;
    }


    /**
     * Loads the tracks of the album at the cursor's current row, ordered by title, into a new
     * song_list. It also sets album_ALBUM_ART from that row and writes each track's artist to
     * preferences, leaving the last track's artist stored after the loop.
     */
    public ArrayList<Songs_Data> getPlayList(Cursor cursor) {
        String[] columns = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.MIME_TYPE,
            MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST};
        String[] selectionArgs = new String[]{
            cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums._ID))};
         // Copied onto every Songs_Data built below, so all tracks of one album share one art
         // path.
         album_ALBUM_ART = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
        String selection = MediaStore.Audio.Media.ALBUM_ID + "=?";
        String sortOrder = MediaStore.Audio.Media.TITLE;
        song_list = new ArrayList<Songs_Data>();
        Cursor songsCursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, selection,
            selectionArgs, sortOrder);

        if (songsCursor.moveToFirst()) {
            do {
                String songTitle = songsCursor.getString(songsCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                String songPath = songsCursor.getString(songsCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                String Duration = songsCursor.getString(songsCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                String Artist_name = songsCursor.getString(songsCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                String album_ids = songsCursor.getString(songsCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                // A track without a DURATION counts as 0 ms; a non-numeric one still throws
                // NumberFormatException, which aborts building the whole list.
                long songs_Duration = Duration == null ? 0 : Long.parseLong(Duration);

                Log.e("album_ids", "" + album_ids);
                Log.e("album_ALBUM_ART", "" + album_ALBUM_ART);
                Log.e("songTitle", "" + songTitle);
                Log.e("songPath", "" + songPath);
                Log.e("Duration", "" + songs_Duration);
                Log.e("Artist_name", "" + Artist_name);
                // Overwritten on each pass, so after the loop this key holds the artist of the
                // last track in title order.
                sharedPreference.putString("KEY_Songs_Artist_name", Artist_name);


                Songs_Data _Songs_data = new Songs_Data();
                _Songs_data.setAlbum_id(album_ids);
                _Songs_data.setSongs_duration(songs_Duration);
                _Songs_data.setSongs_path(songPath);
                _Songs_data.setSongs_title(songTitle);
                _Songs_data.setArtist_Name(Artist_name);
                _Songs_data.setAlbum_Arturl(album_ALBUM_ART);
                song_list.add(_Songs_data);

            } while (songsCursor.moveToNext());

        }
        songsCursor.close();
        return song_list;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_bottom_AlbumList) {


        }

    }


    /*----------------
               BaseAdapter custom Class
      -----------------*/
    public class AlbumlistCustomBaseAdapter extends BaseAdapter {
        /**
         * albums is the list given to the constructor, not a copy, so the adapter reads the
         * activity's Album_list itself.
         */
        ArrayList<Albums_Data> albums;
        Context context;
        LayoutInflater mInflater;


        public AlbumlistCustomBaseAdapter(Context context, ArrayList<Albums_Data> items) {
            this.context = context;
            albums = items;
            mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Reuses recycled rows through the ViewHolder stored in the view tag, so lookups by id
         * only run when a row is first inflated. A row shows, for example, "12 " followed by the
         * songs label and the summed duration formatted by Utilities.milliSecondsToTimer.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(
                    R.layout.row_music_album_item, null);
                holder = new ViewHolder();
                holder.txt_Album_Title = (TextView) convertView
                    .findViewById(R.id.txtTitle_album_title);
                holder.txt_Album_No_Songs = (TextView) convertView
                    .findViewById(R.id.txtTitle_no_album);
                holder.Total_album_duration = (TextView) convertView
                    .findViewById(R.id.txtTitle_no_album_duration);
                holder.Album_Art = (ImageView) convertView.findViewById(R.id.img_album_art);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Albums_Data album_data = (Albums_Data) getItem(position);
            holder.txt_Album_Title.setText(album_data.getAlbum_title());
            holder.txt_Album_No_Songs.setText(album_data.getNumber_Songs() + " " + getResources().getString(R.string.title_Songs));
            holder.Total_album_duration.setText(Utilities.milliSecondsToTimer(album_data.getTotal_Songs_Duration()));
            String str_album_art = album_data.getAlbum_Arturl();
            // Both branches set the image, so a recycled row never keeps the previous album's art.
            // createFromPath yields null for an unreadable file, which leaves the image empty.
            if (str_album_art != null) {
                Drawable img = Drawable.createFromPath(album_data.getAlbum_Arturl());
                holder.Album_Art.setImageDrawable(img);
            } else {
                holder.Album_Art.setImageResource(R.drawable.audio_bg);
            }
            return convertView;
        }

        @Override
        public int getCount() {

            return albums.size();
        }

        @Override
        public Object getItem(int position) {

            return albums.get(position);
        }

        @Override
        public long getItemId(int position) {

            // Returns the index of the first element equal to this item, which equals position
            // unless an earlier element compares equal to it.
            return albums.indexOf(getItem(position));
        }

        /**
         * Caches the four row views that getView fills on every bind.
         */
        private class ViewHolder {
            TextView txt_Album_Title;
            TextView Total_album_duration;
            ImageView Album_Art;
            TextView txt_Album_No_Songs;
        }
    }


}
