/*
 * Runs a music player screen that plays a song list stored in shared preferences through one
 * static MediaPlayer, which outlives any single instance of the screen. onResume restores the
 * playing flag, the current index and the JSON song list from preferences, then fills in title,
 * artist, duration and album art. The album-list button opens the playlist screen for a result,
 * and onActivityResult reloads the list and starts its first track through startMusic. The next,
 * previous and play/pause buttons drive the player directly and write the index and playing flag
 * back to preferences, so a later onResume shows the same state. A runnable on the static handler
 * copies the player position into the elapsed-time text and progress bar every 500 ms; dragging
 * that bar seeks, and a second bar sets the music stream volume.
 */
package com.pridario.gps.speedometer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pridario.gps.speedometer.Data.ConstantData;
import com.pridario.gps.speedometer.Data.Songs_Data;
import com.pridario.gps.speedometer.Data.Speedometer_SharedPreference;
import com.pridario.gps.speedometer.Data.Utilities;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class PlayerActivity extends Activity  implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, MediaPlayer.OnPreparedListener,MediaPlayer.OnCompletionListener {

    /**
     * onActivityResult compares the request code with this value to recognise a return from the
     * playlist screen.
     */
    private final int CODE_GET_ALBUM_LIST = 101;

    private AdView adView;
    final Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    final String MEDIA_PATH = "/sdcard/";
    /**
     * Replaced as a whole from the stored JSON in onResume and onActivityResult; every button
     * handler indexes into it with currentSongIndex.
     */
    private ArrayList<Songs_Data> song_list = new ArrayList<>();
    private Speedometer_SharedPreference sharedPreference;
    private ImageView img_Album_Art, img_prev, img_start_stop, img_next, img_albumList;
    private TextView play_time, txtTitle_song_album;
    private AudioManager audioManager = null;
    private int progress = 0;
    private TextView txtTitle_song_Duration;
    private TextView txtTitle_song_Artist_name;
    private String artistName;
    private String Album_Art;

    private String single_song;
    private int count, songAlbum;
    private int clickable_album_id;
    private String album_ALBUM_ART;
    private long Songs_Durationtime;
    /**
     * Position in song_list; next and previous store it under KEY_Songs_songsindex, and
     * onActivityResult resets it to 0 for a newly chosen list.
     */
    private int currentSongIndex = 0;
    /**
     * 1 while playing and 0 while paused or never started; the play/pause branch of onClick
     * toggles on this value rather than asking the player.
     */
    private int start_stop = 0;

    /**
     * Static and shared by every instance of this screen; each instance removes its own refresh
     * task when destroyed. Posted work runs on the thread that first loaded this class.
     */
    public static Handler mHandler = new Handler();

    private static final int CAFLAGS = 1;
    private PlaybackState mCurrentPlaybackState;

    private long currentDuration;
    private long totalDuration;
    private int songIndex;

    /**
     * True until a track has been loaded in this instance, so the first play press must reset the
     * player and set its data source before starting; next, previous, startMusic and that first
     * press clear it.
     */
    private boolean start_new_album_flag = true;

    /**
     * Static so playback continues across instances; initializeMusicLayout creates one only when
     * none exists, and startMusic releases it and replaces it.
     */
    public static MediaPlayer mp;
    private SeekBar songProgressBar;
    private SeekBar volume_songProgressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_music);

        sharedPreference = Speedometer_SharedPreference.getInstance(PlayerActivity.this);
        initializeMusicLayout();

        try {
            adView = (AdView) findViewById(R.id.adView);
            // Marks the emulator as a test device for this ad request.
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
            adView.loadAd(adRequest);
            // The ad view is shown only once an ad loads and is hidden if loading fails, so a
            // failed request leaves no blank space.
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
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The refresh task holds this screen's views; onResume of the next screen posts its own.
        mHandler.removeCallbacks(mUpdateTimeTask);
    }


    @Override
    public void onResume() {
        super.onResume();

        try {
            sharedPreference = Speedometer_SharedPreference.getInstance(PlayerActivity.this);
            Boolean is_song_playing = sharedPreference.getBoolean("KEY_IS_SONG_PLAYING");
            if (is_song_playing) {
                start_stop = 1;
                img_start_stop.setImageResource(R.drawable.pause);
                // The player may still be running from an earlier instance, so the progress
                // refresh is restarted for this instance's views.
                updateseekbar();

            } else {
                start_stop = 0;
                img_start_stop.setImageResource(R.drawable.play);
            }

            Album_Art = sharedPreference.getString("KEY_Songs_Art");
            // If the list is empty or this index is out of range, the get below throws; the catch
            // at the end logs it, and the text fields and album art are left unchanged.
            currentSongIndex = sharedPreference.getInt("KEY_Songs_songsindex");
            String Songs_List_str = sharedPreference.getString("KEY_Songs_List");
            if (Songs_List_str != null) {
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic type ArrayList<Songs_Data>,
                // so Gson builds Songs_Data elements instead of plain maps.
                Type type = new TypeToken<ArrayList<Songs_Data>>() {
                }.getType();
                song_list = gson.fromJson(Songs_List_str, type);
            } else {
                song_list = new ArrayList<>();
            }

            artistName = song_list.get(currentSongIndex).getArtist_Name();
            Songs_Durationtime = song_list.get(currentSongIndex).getSongs_duration();


            String strSongTitle = song_list.get(currentSongIndex).getSongs_title();
            artistName = song_list.get(currentSongIndex).getArtist_Name();

            txtTitle_song_Artist_name.setVisibility(View.VISIBLE);
            txtTitle_song_Artist_name.setText(artistName);
            txtTitle_song_album.setText(strSongTitle);

            play_time.setText(Utilities.milliSecondsToTimer(Songs_Durationtime));

            // With no stored art path the app icon is shown; otherwise the image is decoded from
            // the file at that path.
            if (Album_Art == null) {
                img_Album_Art.setImageResource(R.mipmap.icon);
            } else {
                Drawable img = Drawable.createFromPath(Album_Art);
                img_Album_Art.setImageDrawable(img);

            }
        } catch (Exception e) {

            Log.e("FT_SharedPreference", "" + e.toString());
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_albumList) {
            // The result arrives in onActivityResult with CODE_GET_ALBUM_LIST.
            startActivityForResult(new Intent(PlayerActivity.this, Music_Playlist_Activity.class), CODE_GET_ALBUM_LIST);
        } else if (id == R.id.img_next) {
            try {
                if (song_list.size() > 0) {
                    // Moves forward with no wraparound: with 5 songs, index 3 becomes 4, and index
                    // 4 stays 4. The check below applies the same upper clamp again.
                    if (currentSongIndex < (song_list.size() - 1)) {
                        currentSongIndex++;
                    } else {
                        currentSongIndex = song_list.size() - 1;
                    }
                    if (currentSongIndex >= song_list.size() - 1) {
                        currentSongIndex = song_list.size() - 1;
                    }

                    // The index and playing flag are saved before playback starts, so onResume
                    // sees this track even if the steps below fail.
                    sharedPreference.putInt("KEY_Songs_songsindex", currentSongIndex);
                    img_start_stop.setImageResource(R.drawable.pause);
                    start_stop = 1;
                    start_new_album_flag = false;
                    sharedPreference.putBoolean("KEY_IS_SONG_PLAYING", true);

                    Log.e("img_next currentSongIndex", "" + currentSongIndex);
                    Log.e("img_next song_list.size", "" + song_list.size());
                    try {
                        // reset returns the player to its idle state, which setDataSource needs
                        // before it will accept a new source.
                        mp.reset();
                        mp.setDataSource(song_list.get(currentSongIndex).getSongs_path());
                        String currant_songs = song_list.get(currentSongIndex).getSongs_title();
                        Long currant_duration = song_list.get(currentSongIndex).getSongs_duration();
                        String Song_Artist_Name = song_list.get(currentSongIndex).getArtist_Name();
                        txtTitle_song_Artist_name.setText(Song_Artist_Name);
                        play_time.setText(Utilities.milliSecondsToTimer(currant_duration));
                        txtTitle_song_album.setText(currant_songs);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // prepare runs synchronously on the UI thread and blocks until the track
                        // can play; an IllegalStateException here, such as after setDataSource
                        // failed, reaches the outer catch and skips start and the refresh.
                        mp.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        mp.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The bar runs from 0 to 100 to match the progress values computed in the
                    // refresh task.
                    songProgressBar.setMax(100);
                    updateseekbar();
                }
            } catch (Exception e) {
                Log.e("img_next Exception", "" + e.toString());
            }
        } else if (id == R.id.img_prev) {
            try {
                if (song_list.size() > 0) {
                    // Mirror of the next button with no wraparound: index 2 becomes 1, and index 0
                    // stays 0.
                    if (currentSongIndex > 0) {
                        currentSongIndex--;
                    } else {
                        currentSongIndex = 0;
                    }
                    if (currentSongIndex <= 0) {
                        currentSongIndex = 0;
                    }

                    sharedPreference.putInt("KEY_Songs_songsindex", currentSongIndex);
                    img_start_stop.setImageResource(R.drawable.pause);
                    start_stop = 1;
                    start_new_album_flag = false;
                    sharedPreference.putBoolean("KEY_IS_SONG_PLAYING", true);

                    Log.e("img_prev currentSongIndex", "" + currentSongIndex);
                    Log.e("img_prev song_list.size", "" + song_list.size());
                    try {
                        mp.reset();
                        mp.setDataSource(song_list.get(currentSongIndex).getSongs_path());
                        String Currant_prev_songs = song_list.get(currentSongIndex).getSongs_title();
                        Long currant_duration = song_list.get(currentSongIndex).getSongs_duration();
                        String Song_Artist_Name = song_list.get(currentSongIndex).getArtist_Name();
                        txtTitle_song_Artist_name.setText(Song_Artist_Name);
                        play_time.setText(Utilities.milliSecondsToTimer(currant_duration));
                        txtTitle_song_album.setText(Currant_prev_songs);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    try {
                        mp.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        mp.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    songProgressBar.setMax(100);
                    updateseekbar();
                }
            } catch (Exception e) {
                Log.e("img_prev Exception", "" + e.toString());
            }
        } else if (id == R.id.img_start_stop) {

            try {
                if (song_list.size() > 0) {
                    // 0 means paused or never started in this instance, so this press starts or
                    // resumes playback.
                    if (start_stop == 0) {
                        try {
                            // The first press in this instance loads the current track from
                            // scratch; the player is then playing, so the isPlaying branch below
                            // only sets the icon and refresh.
                            if (start_new_album_flag) {
                                mp.reset();
                                mp.setDataSource(song_list.get(currentSongIndex).getSongs_path());
                                mp.prepare();
                                mp.start();
                                updateseekbar();
                                start_new_album_flag = false;
                            }
                            if (mp.isPlaying()) {
                                img_start_stop.setImageResource(R.drawable.pause);
                                songProgressBar.setMax(100);
                                updateseekbar();
                            } else {
                                // A paused player resumes from its saved position.
                                mp.start();
                                img_start_stop.setImageResource(R.drawable.pause);
                                songProgressBar.setMax(100);
                                updateseekbar();
                            }
                            start_stop = 1;
                            sharedPreference.putBoolean("KEY_IS_SONG_PLAYING", true);

                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // pause keeps the position, so the next press resumes from the same point
                        // through start.
                        img_start_stop.setImageResource(R.drawable.play);
                        mp.pause();
                        start_stop = 0;
                        sharedPreference.putBoolean("KEY_IS_SONG_PLAYING", false);
                    }
                }
            } catch (Exception e) {
                Log.e("img_start_stop Exception", "" + e.toString());
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled or failed return from the playlist screen leaves the current playback
        // untouched.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == CODE_GET_ALBUM_LIST) {
            Log.e("MUSIC_REQUEST_CODE", "" + resultCode);

            try {
                Album_Art = sharedPreference.getString("KEY_Songs_Art");

                Songs_Durationtime = sharedPreference.getLong("KEY_Songs_Duartion");
                sharedPreference.getString("KEY_Songs_path");


                artistName = sharedPreference.getString("KEY_Songs_Artist_name");


                String Songs_List_str = sharedPreference.getString("KEY_Songs_List");
                if (Songs_List_str != null) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<Songs_Data>>() {
                    }.getType();
                    song_list = gson.fromJson(Songs_List_str, type);
                } else {
                    song_list = new ArrayList<>();
                }
                // Gson returns null when the stored JSON is the literal null; the list then stays
                // null and the get inside startMusic throws, which startMusic logs.
                if (song_list != null) {
                    if (song_list.size() > 0) {
                        ConstantData.flag_for_music_play = false;
                        // A newly chosen list always starts from its first track.
                        currentSongIndex = 0;
                        Songs_Durationtime = song_list.get(currentSongIndex).getSongs_duration();

                        artistName = song_list.get(currentSongIndex).getArtist_Name();

                        String Song_Artist_Name = song_list.get(currentSongIndex).getArtist_Name();
                        txtTitle_song_Artist_name.setText(Song_Artist_Name);

                        String strSongTitle = song_list.get(currentSongIndex).getSongs_title();
                        txtTitle_song_album.setText(strSongTitle);

                    }
                }
                if (Album_Art == null) {
                    img_Album_Art.setImageResource(R.mipmap.icon);
                } else {
                    Drawable img = Drawable.createFromPath(Album_Art);
                    img_Album_Art.setImageDrawable(img);
                }
                // Starts the chosen list on a new player instead of reusing the existing one.
                startMusic();
            } catch (Exception e) {
                Log.e("OnActivity Result Called : ", e.toString());
            }
        }
    }

    private void startMusic() {
        try {
            // release frees the old player's resources before the static field points at a new
            // player, so two players never hold the audio at once.
            if (mp != null) {
                mp.release();
                mp = null;
            }

            mp = new MediaPlayer();
            mp.setDataSource(song_list.get(currentSongIndex).getSongs_path());
            // Prepared synchronously, so start can follow at once without waiting for a callback.
            mp.prepare();
            mp.start();
            updateseekbar();
            start_new_album_flag = false;
            start_stop = 1;
            img_start_stop.setImageResource(R.drawable.pause);
            sharedPreference.putBoolean("KEY_IS_SONG_PLAYING", true);
        } catch (Exception e) {
            Log.e("startMusic() error: ", e.toString());
        }
    }

    private void initializeMusicLayout() {

        try {
            img_Album_Art = (ImageView) findViewById(R.id.img_Album_Art);
            img_prev = (ImageView) findViewById(R.id.img_prev);
            img_start_stop = (ImageView) findViewById(R.id.img_start_stop);
            img_next = (ImageView) findViewById(R.id.img_next);
            img_albumList = (ImageView) findViewById(R.id.img_albumList);
            txtTitle_song_album = (TextView) findViewById(R.id.txtTitle_song_album);
            txtTitle_song_Artist_name = (TextView) findViewById(R.id.txtTitle_song_Artist_name);
            txtTitle_song_Duration = (TextView) findViewById(R.id.txtTitle_song_Duration);
            play_time = (TextView) findViewById(R.id.txtTitle_song_Duration_play);
            songProgressBar = (SeekBar) findViewById(R.id.songProgressBar);
            volume_songProgressBar = (SeekBar) findViewById(R.id.volume_songProgressBar);
            songProgressBar.setOnSeekBarChangeListener(this);
            img_start_stop.setOnClickListener(this);
            img_prev.setOnClickListener(this);
            img_next.setOnClickListener(this);
            img_albumList.setOnClickListener(this);


            // An existing static player is reused, so reopening the screen does not interrupt a
            // track that is already playing.
            if (mp == null) {
                mp = new MediaPlayer();
            }

            // When a track ends, the player is rewound to position 0.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                mp.seekTo(0);
                            }
                        });

            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // The bar's range is the device maximum for the music stream and its starting value is
            // the current volume, so bar values map directly to volume steps.
            volume_songProgressBar.setMax(audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volume_songProgressBar.setProgress(audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC));

            // The listener is attached after setProgress above, so setting the starting value does
            // not call setStreamVolume.
            volume_songProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    // Flags 0 change the volume without showing the system volume panel or playing
                    // a sound.
                    audioManager.setStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            progress,
                            0);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    // Refreshes the elapsed time and progress bar every 500 ms while a player exists.
    private Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (mp != null) {
                    // Both values are read from the player on each run, so the display follows
                    // seeks and track changes without extra bookkeeping.
                    totalDuration = mp.getDuration();
                    currentDuration = mp.getCurrentPosition();
                    txtTitle_song_Duration.setText(Utilities.milliSecondsToTimer(currentDuration));
                    int progress = Utilities.getProgressPercentage(
                            currentDuration, totalDuration);
                    songProgressBar.setProgress(progress);
                    // Reposting itself keeps the loop going until updateseekbar or onDestroy
                    // removes it, or until mp is null.
                    mHandler.postDelayed(this, 500);
                } else {
                    mHandler.removeCallbacks(mUpdateTimeTask);
                }
            } catch (Exception e) {
                Log.e("Hander Exception : ", e.toString());
            }
        }
    };

    private void updateseekbar() {
        // Removing before posting keeps a single pending refresh however often the handlers call
        // this, and the first refresh runs 500 ms later.
        mHandler.removeCallbacks(mUpdateTimeTask);
        mHandler.postDelayed(mUpdateTimeTask, 500);
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        try {
            mp.seekTo(0);
            // The refresh is stopped while seeking so it cannot overwrite the bar with the old
            // position before the seek takes effect.
            mHandler.removeCallbacks(mUpdateTimeTask);
            int totalDuration = mp.getDuration();
            // Turns the bar's progress into a millisecond position, using the player's total
            // duration as the scale.
            int currentPosition = Utilities.progressToTimer(seekBar.getProgress(), totalDuration);
            mp.seekTo(currentPosition);
            // Restarts the periodic refresh once the seek has been issued, so the bar tracks
            // playback again.
            updateseekbar();

        } catch (Exception e) {
            Log.e("onStopTrackingTouch : ", e.toString());
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        try {
            // Caches the track length in totalDuration when the player reports it is prepared.
            totalDuration = mp.getDuration();
        } catch (Exception e) {
            Log.e("onPrepared Exception : ", e.toString());
        }

    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        try {
            // Rewinds the finished track to its start, and logs any exception instead of letting
            // it propagate.
            mp.seekTo(0);
        } catch (Exception e) {
            Log.e("onCompletion : ", e.toString());
        }
    }

}
