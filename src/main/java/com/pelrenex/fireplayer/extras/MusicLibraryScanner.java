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

    public static long getSongIdFromMediaStore(String songPath, Context context){

        long songId = 0;
        ContentResolver audioResolver = context.getContentResolver();
        Uri audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String path = MediaStore.Audio.Media.DATA;
        String[] selectionArgs = {songPath};
        String[] cursor_cols = {MediaStore.Audio.Media._ID};
        String order = MediaStore.Audio.Media.TITLE + " ASC";
        Cursor cursor = audioResolver.query(audioUri,cursor_cols, path+"=?", selectionArgs, order);
        if(cursor != null) {
            while (cursor.moveToNext()) {
                int id = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
                songId = Long.parseLong(cursor.getString(id));
            }
            cursor.close();
        }

        return songId;
    }

    public static ArrayList<PSongs> getMusicFromStorage(Context context){


        ArrayList<PSongs> MUSIC = new ArrayList<>();
        int dur;
        MediaMetadataRetriever mRetriever = new MediaMetadataRetriever();
        ContentResolver audioResolver = context.getContentResolver();

        Uri audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String selection = MediaStore.Audio.Media.IS_MUSIC + "!= 0";
        String order = MediaStore.Audio.Media.TITLE + " ASC";

        Cursor cursor = audioResolver.query(audioUri,null, selection, null, order);

        if(cursor != null){
            int audioCount = cursor.getCount();
            if(audioCount > 0) {
                while (cursor.moveToNext()) {

                    PSongs song = new PSongs();
                    int i = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
                    int t = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                    int p = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA);
                    int a = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                    int al = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
                    int d = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
                    int year = cursor.getColumnIndex(MediaStore.Audio.Media.YEAR);
                    int albumId = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                    int artistId = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID);

                    long id = Long.parseLong(cursor.getString(i));
                    long albumIdr = Long.parseLong(cursor.getString(albumId));
                    long artistIdr = Long.parseLong(cursor.getString(artistId));
                    String title = cursor.getString(t);
                    String path = cursor.getString(p);
                    String artist = cursor.getString(a);
                    String album = cursor.getString(al);
                    String relYear = cursor.getString(year);
                    dur = Integer.parseInt(cursor.getString(d));
                    String dura = Utilities.milliSecondsToTimer(dur);

                    song.setId(id);
                    song.setAlbumId(albumIdr);
                    song.setArtistId(artistIdr);
                    song.setTitle(title);
                    song.setPath(path);
                    song.setArtist(artist);
                    song.setAlbum(album);
                    song.setReleaseYear(relYear);
                    song.setDuration(dur);
                    song.setRawDuration(dura);
                    song.setAlbumArt(MusicLibraryScanner.getCoverArtPath(albumIdr, context));
                    if (new File(path).exists()) {
                        try {
                            mRetriever.setDataSource(path);
                            song.setGenre(mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE));
                        } catch (Exception e) {
                            // Genre stays unset when the file's metadata can't be read
                        }
                    }
                    MUSIC.add(song);
                }
            }
        }
        if(cursor != null){
            cursor.close();
        }
        return MUSIC;
    }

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
