/*
 * Runs the music feature end to end against MediaStoreProvider's albums. A user picks an album
 * from the list, and its songs play in title order, with skips kept inside the album. A reopened
 * player drives the same static MediaPlayer while the closed screen's refresh stays stopped. A
 * second test covers the album screen closing on an empty permission result, and picking an album
 * whose first song has no duration.
 */
package com.pridario.gps.speedometer;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.pridario.gps.speedometer.Data.Speedometer_SharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    /** The device's media store, the host's part: three albums, two sharing a title, and their songs. */
    public static class MediaStoreProvider extends ContentProvider {
        // album, album id, song title, artist, duration ms, path
        static final Object[][] SONGS = {
                {"Road Songs", 1, "Highway", "The Drivers", 200000, "/sdcard/Music/highway.mp3"},
                {"Road Songs", 1, "Autobahn", "The Drivers", 185000, "/sdcard/Music/autobahn.mp3"},
                {"Night Drive", 2, "Moonlight", "Nocturne", 240000, "/sdcard/Music/moonlight.mp3"},
                {"Road Songs", 3, "Coastline", "The Sailors", null, "/sdcard/Music/coastline.mp3"},
                {"Road Songs", 3, "Dunes", "The Sailors", 150000, "/sdcard/Music/dunes.mp3"},
        };

        /**
         * The albums URI gets three fixed rows; any other URI is treated as a songs query for one
         * album.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.equals(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI)) {
                // Fixed order: Night Drive, then album 1, then album 3, so list position 1 is
                // album 1 and position 2 is album 3, both titled Road Songs.
                cursor.addRow(albumRow(projection, "Night Drive", 2, 1));
                cursor.addRow(albumRow(projection, "Road Songs", 1, 2));
                cursor.addRow(albumRow(projection, "Road Songs", 3, 2));
                return cursor;
            }
            // Songs of one album (album_id=? or album=?), ordered by title.
            int key = selection.startsWith(MediaStore.Audio.Media.ALBUM_ID) ? 1 : 0;
            // The key picks column 1, the album id, when the selection starts with the album-id
            // column, and column 0, the title, otherwise. Matching compares text, so a title query
            // for Road Songs would return the songs of albums 1 and 3 together.
            java.util.List<Object[]> rows = new java.util.ArrayList<>();
            for (Object[] song : SONGS)
                if (String.valueOf(song[key]).equals(args[0]))
                    rows.add(song);
            // Sorted by title: album 1 gives Autobahn then Highway, and album 3 gives Coastline
            // then Dunes.
            rows.sort((a, b) -> ((String) a[2]).compareTo((String) b[2]));
            for (Object[] song : rows) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // Known columns map to song fields; any other column, such as an id, gets the
                    // song's position in the result.
                    switch (projection[i]) {
                        case MediaStore.Audio.Media.DATA: row[i] = song[5]; break;
                        case MediaStore.Audio.Media.TITLE: row[i] = song[2]; break;
                        case MediaStore.Audio.Media.ARTIST: row[i] = song[3]; break;
                        // Coastline's duration is null, so the cursor returns a null duration for
                        // it.
                        case MediaStore.Audio.Media.DURATION: row[i] = song[4]; break;
                        case MediaStore.Audio.Media.ALBUM_ID: row[i] = song[1]; break;
                        case MediaStore.Audio.Media.MIME_TYPE: row[i] = "audio/mpeg"; break;
                        default: row[i] = rows.indexOf(song);
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * Columns other than album, song count and id stay null.
         */
        private static Object[] albumRow(String[] projection, String album, int id, int songs) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                if (projection[i].equals(MediaStore.Audio.Albums.ALBUM)) row[i] = album;
                else if (projection[i].equals(MediaStore.Audio.Albums.NUMBER_OF_SONGS)) row[i] = songs;
                else if (projection[i].equals(MediaStore.Audio.Albums._ID)) row[i] = id;
            }
            return row;
        }

        /**
         * Only query answers anything; the other operations do nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void musicFramePlaysThePickedAlbumAndSkipsWithinIt() {
        Application app = Fixes.grantedApp();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // The player shadow needs a length for each path; the song without a duration gets 60000
        // ms.
        for (Object[] song : MediaStoreProvider.SONGS)
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource((String) song[5]), new ShadowMediaPlayer.MediaInfo(song[4] == null ? 60000 : (Integer) song[4], 0));

        SpeedViewerActivity_Analog main = Robolectric.buildActivity(SpeedViewerActivity_Analog.class).setup().get();
        main.findViewById(R.id.frameMusic).performClick();
        Intent music = shadowOf(main).getNextStartedActivity();
        // The music frame sends an implicit MUSIC_PLAYER intent, which must resolve to
        // PlayerActivity through the manifest.
        assertEquals("android.intent.action.MUSIC_PLAYER", music.getAction());
        String handler = app.getPackageManager().resolveActivity(music, 0).activityInfo.name;
        assertEquals(PlayerActivity.class.getName(), handler);
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, music).setup();
        PlayerActivity player = controller.get();

        player.findViewById(R.id.img_albumList).performClick();
        ShadowActivity.IntentForResult request = shadowOf(player).getNextStartedActivityForResult();
        Music_Playlist_Activity albums = Robolectric.buildActivity(Music_Playlist_Activity.class, request.intent).setup().get();
        ListView list = (ListView) albums.findViewById(android.R.id.list);
        // Position 1 is album 1, whose songs last 200000 and 185000 ms.
        android.view.View row = list.getAdapter().getView(1, null, list);
        assertEquals("Road Songs", ((TextView) row.findViewById(R.id.txtTitle_album_title)).getText().toString());
        assertEquals("2 Songs", ((TextView) row.findViewById(R.id.txtTitle_no_album)).getText().toString());
        // 200000 + 185000 = 385000 ms, shown as 6:25.
        assertEquals("6:25", ((TextView) row.findViewById(R.id.txtTitle_no_album_duration)).getText().toString());

        shadowOf(list).performItemClick(1);
        // Picking a row finishes the album screen, which hands its result back to the player.
        assertTrue(albums.isFinishing());
        shadowOf(player).receiveResult(request.intent, shadowOf(albums).getResultCode(), shadowOf(albums).getResultIntent());
        // The album's first song by title plays first.
        assertEquals("Autobahn", text(player, R.id.txtTitle_song_album));
        assertEquals("The Drivers", text(player, R.id.txtTitle_song_Artist_name));
        assertTrue(PlayerActivity.mp.isPlaying());
        assertEquals(DataSource.toDataSource("/sdcard/Music/autobahn.mp3"), shadowOf(PlayerActivity.mp).getDataSource());

        player.findViewById(R.id.img_next).performClick();
        assertEquals("Highway", text(player, R.id.txtTitle_song_album));
        player.findViewById(R.id.img_next).performClick();
        // Next on the last song stays on it, with no wrap to the first.
        assertEquals("Highway", text(player, R.id.txtTitle_song_album));
        assertEquals(DataSource.toDataSource("/sdcard/Music/highway.mp3"), shadowOf(PlayerActivity.mp).getDataSource());
        player.findViewById(R.id.img_prev).performClick();
        player.findViewById(R.id.img_prev).performClick();
        // Prev likewise stops at the first song.
        assertEquals("Autobahn", text(player, R.id.txtTitle_song_album));
        assertTrue(PlayerActivity.mp.isPlaying());

        // Leaving the screen stops its refresh; reopened, it skips, pauses and plays on from there.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The elapsed time after 2 s is captured before the first screen is destroyed.
        String elapsed = text(player, R.id.txtTitle_song_Duration);
        controller.pause().stop().destroy();
        // mp is static, so this screen, opened without an intent, controls the player that is
        // already playing.
        PlayerActivity reopened = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        reopened.findViewById(R.id.img_next).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The destroyed screen's label has not changed through 3 s of playback, so its refresh
        // stopped.
        assertEquals(elapsed, text(player, R.id.txtTitle_song_Duration));
        reopened.findViewById(R.id.img_start_stop).performClick();
        reopened.findViewById(R.id.img_start_stop).performClick();
        // Pause then play resumes from the current position, at least the 3 s just played, rather
        // than restarting.
        assertTrue(PlayerActivity.mp.getCurrentPosition() >= 3000);
    }

    @Test
    public void albumScreenClosesOnAnInterruptedRequestAndTakesASongWithoutDuration() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Music_Playlist_Activity albums = Robolectric.buildActivity(Music_Playlist_Activity.class).setup().get();
        // Request code 104 with empty arrays, as when a permission request is interrupted, makes
        // the screen finish.
        albums.onRequestPermissionsResult(104, new String[0], new int[0]);
        assertTrue(albums.isFinishing());

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        albums = Robolectric.buildActivity(Music_Playlist_Activity.class).setup().get();
        // Position 2 is album 3, whose first song by title, Coastline, has no duration.
        shadowOf((ListView) albums.findViewById(android.R.id.list)).performItemClick(2);
        assertTrue(albums.isFinishing());
        // Coastline rather than Autobahn shows the songs were asked for by album id, since a title
        // query for Road Songs would put Autobahn first.
        assertEquals("Coastline", Speedometer_SharedPreference.getInstance(app).getString("KEY_Songs"));
    }
}
