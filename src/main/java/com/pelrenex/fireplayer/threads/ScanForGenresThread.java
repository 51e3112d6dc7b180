/*
 * Loads the genre list for MainActivity on a background thread, either from the local database or
 * from a MediaStore query, and saves freshly queried genres. run() chooses the source. Without
 * rescanDevice it uses stored genres and queries MediaStore only when the table is empty. With
 * rescanDevice it queries whenever an activity is attached. After a query it saves the genres,
 * hands them to the activity and sets four update flags in the shared preferences file. Two
 * recursive helpers collect .mp3 file paths below a directory.
 */
package com.pelrenex.fireplayer.threads;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.MediaStore;

import com.pelrenex.fireplayer.activities.MainActivity;
import com.pelrenex.fireplayer.extras.PGenres;
import com.pelrenex.fireplayer.extras.PSQLiteAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ScanForGenresThread implements Runnable {

    /**
     * Becomes null after onDetach; run reads it once and casts it to MainActivity.
     */
    private Activity activity;
    private PSQLiteAdapter psqLiteAdapter;
    private boolean rescanDevice;
    private SharedPreferences mPrefs;
    private SharedPreferences.Editor mEditor;

    /**
     * The activity must be non-null here, because its preferences are read in the constructor.
     */
    public ScanForGenresThread(Activity activity, boolean rescanDevice) {
        onAttach(activity);
        this.psqLiteAdapter = new PSQLiteAdapter(activity);
        this.rescanDevice = rescanDevice;
        this.mPrefs = activity.getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        this.mEditor = mPrefs.edit();
    }

    public void onAttach(Activity activity) {
        this.activity = activity;
    }

    public void onDetach() {
        activity = null;
    }

    /**
     * Walks root depth-first and returns the path of every file whose name ends in .mp3. The match
     * is case-sensitive, so song.MP3 is skipped. Results pass through a HashSet, so duplicates
     * drop out and the returned order does not follow the directory order.
     */
    private ArrayList<String> findDeviceSongs(File root) {
        Set<String> mp3files = new HashSet<>();
        File[] files = root.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                mp3files.addAll(findDeviceSongs(file));
            } else {
                if (file.getName().endsWith(".mp3")) {
                    mp3files.add(file.toString());
                }
            }
        }
        return new ArrayList<>(mp3files);
    }

    /**
     * Performs the same recursive walk and case-sensitive .mp3 filter as findDeviceSongs,
     * returning a new, unordered list on each call.
     */
    private ArrayList<String> findExternalStorageSongs(File root) {
        Set<String> mp3files = new HashSet<>();
        File[] files = root.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                mp3files.addAll(findExternalStorageSongs(file));
            } else {
                if (file.getName().endsWith(".mp3")) {
                    mp3files.add(file.toString());
                }
            }
        }
        return new ArrayList<>(mp3files);
    }

    /**
     * Queries MediaStore's external genres table ordered by name and builds a PGenres with id and
     * name for each row. It returns an empty list when no activity is attached or the query
     * returns no cursor.
     */
    public ArrayList<PGenres> getGenres() {
        ArrayList<PGenres> genresList = new ArrayList<>();
        Activity activity = this.activity;
        ContentResolver musicResolver = null;
        if (activity != null) {
            musicResolver = activity.getContentResolver();
        }
        String[] projection = new String[]{
                MediaStore.Audio.Genres._ID,
                MediaStore.Audio.Genres.NAME
        };
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = MediaStore.Audio.Genres.NAME;

        if (musicResolver != null) {
            Cursor cursor = musicResolver.query(
                    MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs,
                    sortOrder
            );

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int colIndexGenreTitle = cursor.getColumnIndex(MediaStore.Audio.Genres.NAME);
                    int colIndexGenreId = cursor.getColumnIndex(MediaStore.Audio.Genres._ID);
                    String genreTitle = cursor.getString(colIndexGenreTitle);
                    // The id is read as text and parsed, so a non-numeric value would throw
                    // NumberFormatException.
                    long genreId = Long.parseLong(cursor.getString(colIndexGenreId));
                    PGenres genre = new PGenres();
                    genre.setId(genreId);
                    genre.setGenre(genreTitle);
                    genresList.add(genre);
                }
                // The cursor is closed only when the query returned one.
                cursor.close();
            }
        }
        return genresList;
    }

    @Override
    public void run() {
        // Read once: onDetach on the main thread may clear the field while this runs.
        Activity activity = this.activity;

        // Without a rescan, stored genres take priority, and MediaStore is read only when none are
        // stored.
        if (!rescanDevice) {
            ArrayList<PGenres> genres = psqLiteAdapter.getGenres();
            if (genres.size() == 0) {
                if (activity != null) {
                    genres = getGenres();
                    // Genres need no network step, so they are written to the database right after
                    // the query and before the activity sees them.
                    psqLiteAdapter.insertGenres(genres);
                    ((MainActivity) activity).setGenres(genres);
                    mEditor.putBoolean("UpdateSongs", true);
                    mEditor.putBoolean("UpdateAlbums", true);
                    mEditor.putBoolean("UpdateArtists", true);
                    mEditor.putBoolean("UpdateGenres", true);
                    mEditor.apply();
                }
            } else {
                // Stored genres are only published here; no preference flags change on this path.
                if (activity != null) {
                    ((MainActivity) activity).setGenres(genres);
                }
            }
        } else {
            // A rescan always takes a fresh MediaStore query, provided an activity is attached.
            if (activity != null) {
                ArrayList<PGenres> genres = getGenres();
                psqLiteAdapter.insertGenres(genres);
                ((MainActivity) activity).setGenres(genres);
                mEditor.putBoolean("UpdateSongs", true);
                mEditor.putBoolean("UpdateAlbums", true);
                mEditor.putBoolean("UpdateArtists", true);
                mEditor.putBoolean("UpdateGenres", true);
                mEditor.apply();
            }
        }
    }
}
