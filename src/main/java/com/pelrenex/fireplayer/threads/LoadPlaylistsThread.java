/*
 * Reads each playlist's id and name from the MediaStore on a background thread and hands the list
 * to MainActivity.setPlaylists. run takes one snapshot of the attached activity and uses it both
 * as the Context for the query and as the receiver of the result. A detach during the query
 * therefore still delivers to that snapshot, while a detach before run delivers nothing.
 */
package com.pelrenex.fireplayer.threads;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.pelrenex.fireplayer.activities.MainActivity;
import com.pelrenex.fireplayer.extras.Playlist;

import java.util.ArrayList;

public class LoadPlaylistsThread implements Runnable {

    public Activity activity;

    public LoadPlaylistsThread(Activity activity) {
        this.onAttach(activity);
    }

    public void onAttach(Activity activity) {
        this.activity = activity;
    }

    public void onDetach() {
        activity = null;
    }

    public ArrayList<Playlist> checkForPlaylists(Context context) {

        ContentResolver cr = context.getContentResolver();
        ArrayList<Playlist> playlists = new ArrayList<>();

        Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        String columns[] = {
                MediaStore.Audio.Playlists._ID,
                MediaStore.Audio.Playlists.NAME
        };

        Cursor result = cr.query(uri, columns, null, null, null);

        // A null cursor yields null rather than an empty list, so the receiver gets null in that
        // case; a query with no rows gives an empty list.
        if(result == null) {
            playlists = null;
        }
        else {
            while(result.moveToNext()){

                int nameIndex = result.getColumnIndex(MediaStore.Audio.Playlists.NAME);
                int idIndex = result.getColumnIndex(MediaStore.Audio.Playlists._ID);

                String playlistName = result.getString(nameIndex);
                // The id is read as text and parsed to int, e.g. "42" becomes 42.
                int id = Integer.parseInt(result.getString(idIndex));

                Playlist playlist = new Playlist();
                playlist.setId(id);
                playlist.setName(playlistName);

                playlists.add(playlist);
            }
            result.close();
        }

        return playlists;
    }

    public void run() {
        // Read once: onDetach on the main thread may clear the field while this runs.
        Activity activity = this.activity;
        if(activity != null) {
            ((MainActivity)activity).setPlaylists(checkForPlaylists(activity));
        }
    }
}
