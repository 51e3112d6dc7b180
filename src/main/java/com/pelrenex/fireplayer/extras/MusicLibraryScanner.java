/*
 * Reads the device's audio library from the MediaStore provider and turns it into PSongs records.
 * getMusicFromStorage runs one title-sorted query over music rows and fills one PSongs per row.
 * For each row it calls getCoverArtPath with the album id, and when the file is on disk it opens
 * the file with a shared MediaMetadataRetriever to read the genre. getSongIdFromMediaStore is a
 * separate lookup from a file path to a MediaStore id. The methods are static, keep no state
 * between calls, and each closes the cursors it opens.
 */
package com.pelrenex.fireplayer.extras;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;

public class MusicLibraryScanner {

    /**
     * Looks up the MediaStore id of the audio row whose DATA column equals songPath exactly. Each
     * matching row overwrites songId, so with duplicate paths the last row in title order wins.
     * With no match, or a null cursor from the resolver, the result stays 0.
     */
    public static long getSongIdFromMediaStore(String songPath, Context context){

        long songId = 0;
        ContentResolver audioResolver = context.getContentResolver();
        Uri audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String path = MediaStore.Audio.Media.DATA;
        String[] selectionArgs = {songPath};
        String[] cursor_cols = {MediaStore.Audio.Media._ID};
        String order = MediaStore.Audio.Media.TITLE + " ASC";
        // Binding songPath through the ? placeholder keeps quotes or other characters in file
        // names from altering the selection text.
        Cursor cursor = audioResolver.query(audioUri,cursor_cols, path+"=?", selectionArgs, order);
        if(cursor != null) {
            while (cursor.moveToNext()) {
                int idColumn = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
                songId = Long.parseLong(cursor.getString(idColumn));
            }
            cursor.close();
        }

        return songId;
    }

    /**
     * Builds the whole song list in one pass and returns an empty list when the provider gives a
     * null or empty cursor. Each row costs one extra album query and possibly one file parse, so
     * run time grows with library size.
     */
    public static ArrayList<PSongs> getMusicFromStorage(Context context){


        ArrayList<PSongs> songs = new ArrayList<>();
        int duration;
        // One retriever serves every row, and each setDataSource call replaces the previously
        // opened file.
        MediaMetadataRetriever mRetriever = new MediaMetadataRetriever();
        ContentResolver audioResolver = context.getContentResolver();

        Uri audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String selection = MediaStore.Audio.Media.IS_MUSIC + "!= 0";
        String order = MediaStore.Audio.Media.TITLE + " ASC";

        // A null projection returns every column, which is why each index below is looked up by
        // name.
        Cursor cursor = audioResolver.query(audioUri,null, selection, null, order);

        if(cursor != null){
            int audioCount = cursor.getCount();
            if(audioCount > 0) {
                while (cursor.moveToNext()) {

                    PSongs song = new PSongs();
                    int idColumn = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
                    int titleColumn = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                    int pathColumn = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA);
                    int artistColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                    int albumColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
                    int durationColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
                    int yearColumn = cursor.getColumnIndex(MediaStore.Audio.Media.YEAR);
                    int albumIdColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                    int artistIdColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID);

                    long id = Long.parseLong(cursor.getString(idColumn));
                    long albumId = Long.parseLong(cursor.getString(albumIdColumn));
                    long artistId = Long.parseLong(cursor.getString(artistIdColumn));
                    String title = cursor.getString(titleColumn);
                    String path = cursor.getString(pathColumn);
                    String artist = cursor.getString(artistColumn);
                    String album = cursor.getString(albumColumn);
                    String releaseYear = cursor.getString(yearColumn);
                    // DURATION is in milliseconds; the song keeps both this number and the text
                    // that Utilities.milliSecondsToTimer makes from it.
                    duration = Integer.parseInt(cursor.getString(durationColumn));
                    String rawDuration = Utilities.milliSecondsToTimer(duration);

                    song.setId(id);
                    song.setAlbumId(albumId);
                    song.setArtistId(artistId);
                    song.setTitle(title);
                    song.setPath(path);
                    song.setArtist(artist);
                    song.setAlbum(album);
                    song.setReleaseYear(releaseYear);
                    song.setDuration(duration);
                    song.setRawDuration(rawDuration);
                    // Album art comes from a separate Albums query keyed by this row's album id,
                    // and it is null when that album has no art.
                    song.setAlbumArt(MusicLibraryScanner.getCoverArtPath(albumId, context));
                    // The genre needs the real file, so a row whose path no longer exists on disk
                    // keeps no genre instead of failing inside setDataSource.
                    if (new File(path).exists()) {
                        try {
                            mRetriever.setDataSource(path);
                            song.setGenre(mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE));
                        } catch (Exception e) {
                            // Genre stays unset when the file's metadata can't be read
                        }
                    }
                    songs.add(song);
                }
            }
        }
        if(cursor != null){
            cursor.close();
        }
        return songs;
    }

    /**
     * Returns the ALBUM_ART value of the first Albums row with this id, or null when the cursor is
     * null, no row matches, or the column is empty.
     */
    public static String getCoverArtPath(long albumId, Context context)  {

        String albumArt = null;

        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Albums.ALBUM_ART},
                MediaStore.Audio.Albums._ID + " = ?",
                new String[]{Long.toString(albumId)},
                null);
        if (cursor != null) {
            boolean queryResult = cursor.moveToFirst();
            if (queryResult)
                albumArt = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
            cursor.close();
        }

        return albumArt;


    }

}
