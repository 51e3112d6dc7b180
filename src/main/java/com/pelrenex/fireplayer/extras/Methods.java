package com.pelrenex.fireplayer.extras;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;

/**
 * Keeps MediaStore in step with what the app does to its own library: the deletes that follow
 * the callers' database and file deletes, playlist members, and the ringtone.
 */
public class Methods {

    /**
     * Makes the song at this path the phone's ringtone.
     */
    public static void setRingtone(String path, Context context) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID},
                MediaStore.Audio.Media.DATA + "=?", new String[]{path}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
            }
            cursor.close();
        }
    }

    public static void deleteSongs(Context context, ArrayList<PSongs> songs) {
        ContentResolver resolver = context.getContentResolver();
        for (PSongs song : songs) {
            resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Audio.Media._ID + "=?", new String[]{Long.toString(song.getId())});
        }
    }

    public static void deleteSongsByArtist(Context context, ArrayList<PArtists> artists) {
        ContentResolver resolver = context.getContentResolver();
        for (PArtists artist : artists) {
            resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Audio.Media.ARTIST_ID + "=?", new String[]{Long.toString(artist.getId())});
        }
    }

    public static void deleteSongsByAlbum(Context context, ArrayList<PAlbums> albums) {
        ContentResolver resolver = context.getContentResolver();
        for (PAlbums album : albums) {
            resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Audio.Media.ALBUM_ID + "=?", new String[]{Long.toString(album.getId())});
        }
    }

    /**
     * Deletes the songs with these MediaStore ids.
     */
    public static void deleteSongsByGenre(Context context, ArrayList<Long> ids) {
        ContentResolver resolver = context.getContentResolver();
        for (Long id : ids) {
            resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Audio.Media._ID + "=?", new String[]{Long.toString(id)});
        }
    }

    public static void deleteGenres(Context context, ArrayList<PGenres> genres) {
        ContentResolver resolver = context.getContentResolver();
        for (PGenres genre : genres) {
            resolver.delete(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                    MediaStore.Audio.Genres._ID + "=?", new String[]{Long.toString(genre.getId())});
        }
    }

    /**
     * Appends the songs to the MediaStore playlist, after the members it already has.
     */
    public static void addTracksToPlaylist(long playlistId, ArrayList<PSongs> songs, Context context) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);

        int playOrder = 0;
        Cursor cursor = resolver.query(uri, new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID},
                null, null, null);
        if (cursor != null) {
            playOrder = cursor.getCount();
            cursor.close();
        }

        ContentValues[] values = new ContentValues[songs.size()];
        for (int i = 0; i < songs.size(); i++) {
            values[i] = new ContentValues();
            values[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, songs.get(i).getId());
            values[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, playOrder + i + 1);
        }
        resolver.bulkInsert(uri, values);
    }

    /**
     * The screen size class: "small", "normal", "large", "xlarge" or "undefined".
     */
    public static String getSizeName(Activity activity) {
        int screenLayout = activity.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (screenLayout) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return "small";
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return "normal";
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return "large";
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return "xlarge";
            default:
                return "undefined";
        }
    }
}
