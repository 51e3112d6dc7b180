/*
 * Fills MainActivity's album list either from the albums stored by PSQLiteAdapter or from a fresh
 * MediaStore query that is then stored. Without rescan, the stored albums are used, and the
 * MediaStore is queried only when the store is empty; with rescan, it is queried every time. Each
 * query that feeds the store also sets UpdateSongs, UpdateAlbums, UpdateArtists and UpdateGenres
 * to true in the "sharedPreferences" file. The constructor reads those preferences from the
 * activity, so it needs a non-null activity.
 */
package com.pelrenex.fireplayer.threads;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.pelrenex.fireplayer.activities.MainActivity;
import com.pelrenex.fireplayer.extras.PAlbums;
import com.pelrenex.fireplayer.extras.PSQLiteAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ScanForAlbumsThread implements Runnable {

    private boolean rescanDevice;
    private SharedPreferences mPrefs;
    /**
     * Created once in the constructor and reused by each apply in run.
     */
    private SharedPreferences.Editor mEditor;

    private Activity activity;
    private PSQLiteAdapter psqLiteAdapter;

    public ScanForAlbumsThread(Activity activity, boolean rescan) {
        onAttach(activity);
        psqLiteAdapter = new PSQLiteAdapter(activity);
        this.rescanDevice = rescan;
        mPrefs = activity.getSharedPreferences("sharedPreferences", Application.MODE_PRIVATE);
        mEditor = mPrefs.edit();
    }

    public void onAttach(Activity activity) {
        this.activity = activity;
    }

    public void onDetach() {
        this.activity = null;
    }


    /**
     * Walks the tree under root depth-first and returns the path of each file whose name ends in
     * ".mp3". The match is case-sensitive, so ".MP3" files are skipped. The HashSet drops
     * duplicate paths, so the returned order is not the walk order.
     */
    private ArrayList<String> findDeviceSongs(File root){
        Set<String> temporarySet = new HashSet<>();
        File[] fileList = root.listFiles();
        for(File currentFile : fileList) {
            if(currentFile.isDirectory()) {
                temporarySet.addAll(findDeviceSongs(currentFile));
            }
            else {
                if(currentFile.getName().endsWith(".mp3")) {
                    temporarySet.add(currentFile.toString());
                }
            }
        }
        return new ArrayList<>(temporarySet);
    }

    /**
     * Same recursive walk, .mp3 filter and HashSet collection as findDeviceSongs, so both give the
     * same result for the same root.
     */
    private ArrayList<String> findExternalStorageSongs(File root){
        Set<String> temporarySet = new HashSet<>();
        File[] fileList = root.listFiles();
        for(File currentFile : fileList) {
            if(currentFile.isDirectory()) {
                temporarySet.addAll(findExternalStorageSongs(currentFile));
            }
            else {
                if(currentFile.getName().endsWith(".mp3")) {
                    temporarySet.add(currentFile.toString());
                }
            }
        }
        return new ArrayList<>(temporarySet);
    }

    /**
     * Queries MediaStore albums sorted by album name ascending and maps each row to a PAlbums. The
     * activity is read once into a local, and a detached activity or a null cursor both give an
     * empty list, never null.
     */
    public ArrayList<PAlbums> getAlbums() {
        ArrayList<PAlbums> albums = new ArrayList<>();

        Activity activity = this.activity;
        ContentResolver musicResolver = null;
        if(activity != null) {
            musicResolver = activity.getContentResolver();
        }

        Uri musicUri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;

        String[] columns = new String[]{
                MediaStore.Audio.Albums._ID,              // 0
                MediaStore.Audio.Albums.ALBUM,            // 1
                MediaStore.Audio.Albums.ARTIST,           // 2
                MediaStore.Audio.Albums.NUMBER_OF_SONGS,  // 3
                MediaStore.Audio.Albums.ALBUM_ART         // 4
        };

        String where = null;
        String[] selectionArgs = null;
        String sortOrder = MediaStore.Audio.Albums.ALBUM + " ASC";

        if(musicResolver != null) {
            Cursor cur = musicResolver.query(musicUri, columns, where, selectionArgs, sortOrder);
            int artistColumn;
            int albumNameColumn;
            int albumArtColumn;
            int songsColumn;
            int idColumn;

            if (cur != null) {
                while (cur.moveToNext()) {
                    // Indexes are found by column name on each row, so the order of the columns
                    // array does not matter.
                    albumNameColumn = cur.getColumnIndex(MediaStore.Audio.Albums.ALBUM);
                    artistColumn = cur.getColumnIndex(MediaStore.Audio.Albums.ARTIST);
                    albumArtColumn = cur.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);
                    songsColumn = cur.getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS);
                    idColumn = cur.getColumnIndex(MediaStore.Audio.Albums._ID);

                    String albumName = cur.getString(albumNameColumn);
                    String albumArtist = cur.getString(artistColumn);
                    String albumArt = cur.getString(albumArtColumn);
                    // Song count and id arrive as strings and are parsed, e.g. "12" gives 12
                    // songs.
                    int songsNumber = Integer.parseInt(cur.getString(songsColumn));
                    long id = Long.parseLong(cur.getString(idColumn));

                    PAlbums album = new PAlbums();
                    album.setId(id);
                    album.setAlbumName(albumName);
                    album.setAlbumArtist(albumArtist);
                    album.setArtPath(albumArt);
                    album.setSongsNumber(songsNumber);

                    albums.add(album);
                }
                cur.close();
            }
        }

        return albums;
    }

    public void run() {
        // Read once: onDetach on the main thread may clear the field while this runs.
        Activity activity = this.activity;
        // Without rescan, stored albums are used; an empty store falls through to a MediaStore
        // query.
        if(!rescanDevice) {
            ArrayList<PAlbums> albums = psqLiteAdapter.getAlbums();
            if(albums.size() == 0) {
                // When detached, nothing is queried or stored, so a later run without rescan finds
                // the store empty again.
                if(activity != null) {
                    albums = getAlbums();
                    psqLiteAdapter.insertAlbums(albums);
                    ((MainActivity) activity).setAlbums(albums);
                    // The flags are set only after the albums are stored and handed over; apply
                    // writes them asynchronously.
                    mEditor.putBoolean("UpdateSongs", true);
                    mEditor.putBoolean("UpdateAlbums", true);
                    mEditor.putBoolean("UpdateArtists", true);
                    mEditor.putBoolean("UpdateGenres", true);
                    mEditor.apply();
                }

            }
            else {
                // Stored albums are delivered as they are, and no flags are set.
                if(activity != null) {
                    ((MainActivity) activity).setAlbums(albums);
                }
            }
        }
        else {
            // A rescan ignores the stored albums and goes straight to the MediaStore; a detached
            // activity makes it do nothing.
            if(activity != null) {
                ArrayList<PAlbums> albums = getAlbums(); //Get all the albums
                psqLiteAdapter.insertAlbums(albums); //And insert them to the db
                ((MainActivity) activity).setAlbums(albums);
                // Let the activity know that the lists were scanned and need to update
                mEditor.putBoolean("UpdateSongs", true);
                mEditor.putBoolean("UpdateAlbums", true);
                mEditor.putBoolean("UpdateArtists", true);
                mEditor.putBoolean("UpdateGenres", true);
                mEditor.apply();
            }
        }
    }
}
