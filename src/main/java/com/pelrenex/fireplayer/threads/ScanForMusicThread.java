/*
 * Loads the song library for MainActivity on a background thread, either from the local database
 * or from a storage scan by MusicLibraryScanner. run() uses stored songs unless the table is empty
 * or rescanDevice is set. After a scan it records which songs are new, writes the songs through
 * putSongs and putPlayedSongs, and hands them to the activity. It also saves the screen size name
 * and four update flags to shared preferences. The recursive .mp3 finders are separate helpers
 * that walk a directory tree.
 */
package com.pelrenex.fireplayer.threads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.pelrenex.fireplayer.activities.MainActivity;
import com.pelrenex.fireplayer.extras.Methods;
import com.pelrenex.fireplayer.extras.MusicLibraryScanner;
import com.pelrenex.fireplayer.extras.PSQLiteAdapter;
import com.pelrenex.fireplayer.extras.PSongs;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ScanForMusicThread implements Runnable {

    /**
     * Becomes null after onDetach; run reads it once and casts it to MainActivity.
     */
    private Activity activity;
    private PSQLiteAdapter psqLiteAdapter;
    private boolean rescanDevice;

    public ScanForMusicThread(Activity activity, boolean rescanDevice) {
        onAttach(activity);
        this.psqLiteAdapter = new PSQLiteAdapter(activity);
        this.rescanDevice = rescanDevice;
    }

    public void onAttach(Activity activity) {
        this.activity = activity;
    }

    public void onDetach() {
        activity = null;
    }

    /**
     * Recursively gathers the paths of files below root whose names end in .mp3 (case-sensitive).
     * The paths are deduplicated through a HashSet, so no order is kept.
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
     * Performs the same recursive, case-sensitive .mp3 walk as findDeviceSongs.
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
     * Returns the songs from the given list that the stored song table does not contain, in their
     * original order. Membership is tested with List.contains, so it depends on how PSongs defines
     * equality. On an empty table every song counts; for example, a first scan of 200 songs yields
     * all 200.
     */
    public ArrayList<PSongs> getRecentlyAdded(ArrayList<PSongs> recentlyAddedSongs) {
        ArrayList<PSongs> recentlyAddedList = new ArrayList<>();
        ArrayList<PSongs> songs = psqLiteAdapter.getSongs();
        for (PSongs audio : recentlyAddedSongs) {
            if (!songs.contains(audio)) {
                recentlyAddedList.add(audio);
            }
        }
        return recentlyAddedList;
    }

    @Override
    public void run() {
        // Read once: onDetach on the main thread may clear the field while this runs.
        Activity activity = this.activity;

        if(!rescanDevice){
            ArrayList<PSongs> songs = psqLiteAdapter.getSongs();
            if(songs.size() == 0){
                if(activity != null) {
                    songs = MusicLibraryScanner.getMusicFromStorage(activity);
                    // This runs before putSongs so that the comparison is made against the library
                    // as it stood before this scan.
                    psqLiteAdapter.insertRecentlyAddedSongs(getRecentlyAdded(songs));
                    psqLiteAdapter.putSongs(songs);
                    psqLiteAdapter.putPlayedSongs(songs);
                    ((MainActivity) activity).setSongs(songs);
                    SharedPreferences mPrefs = activity.getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor mPrefsEditor = mPrefs.edit();
                    // The screen size name is saved together with the update flags on every scan.
                    mPrefsEditor.putString("ScreenSize", Methods.getSizeName(activity));
                    mPrefsEditor.putBoolean("UpdateSongs", true);
                    mPrefsEditor.putBoolean("UpdateAlbums", true);
                    mPrefsEditor.putBoolean("UpdateArtists", true);
                    mPrefsEditor.putBoolean("UpdateGenres", true);
                    mPrefsEditor.apply();
                }
            }else {
                // Even without a scan, the stored list is checked against the table and the result
                // is passed to insertRecentlyAddedSongs. This happens whether or not an activity
                // is attached.
                psqLiteAdapter.insertRecentlyAddedSongs(getRecentlyAdded(songs));
                if (activity != null) {
                    ((MainActivity) activity).setSongs(songs);
                }
            }
        }else{
            if(activity != null) {
                // A rescan ignores the stored table and scans storage, but only while an activity
                // is attached, since the scanner is given that activity.
                ArrayList<PSongs> songs = MusicLibraryScanner.getMusicFromStorage(activity);
                psqLiteAdapter.insertRecentlyAddedSongs(getRecentlyAdded(songs));
                psqLiteAdapter.putSongs(songs);
                psqLiteAdapter.putPlayedSongs(songs);
                ((MainActivity) activity).setSongs(songs);
                SharedPreferences mPrefs = activity.getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor mPrefsEditor = mPrefs.edit();
                mPrefsEditor.putString("ScreenSize", Methods.getSizeName(activity));
                mPrefsEditor.putBoolean("UpdateSongs", true);
                mPrefsEditor.putBoolean("UpdateAlbums", true);
                mPrefsEditor.putBoolean("UpdateArtists", true);
                mPrefsEditor.putBoolean("UpdateGenres", true);
                mPrefsEditor.apply();
            }
        }


    }
}
