/*
 * Fetches the songs of one album from the database on a worker thread and hands the list to the
 * album screen on the main thread. The adapter is built from the context in the constructor, and
 * the songs field is written in doInBackground and read in onPostExecute.
 */
package com.pelrenex.fireplayer.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.pelrenex.fireplayer.activities.AlbumActivity;
import com.pelrenex.fireplayer.extras.PSQLiteAdapter;
import com.pelrenex.fireplayer.extras.PSongs;

import java.util.ArrayList;

public class LoadAlbumSongs extends AsyncTask<Void, Void, Void>
{
    private Context context;

    private PSQLiteAdapter psqLiteAdapter;

    private ArrayList<PSongs> songs;
    private String album;

    public LoadAlbumSongs(Context context, String album)
    {
        this.context = context;
        psqLiteAdapter = new PSQLiteAdapter(context);
        this.album = album;
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        songs = psqLiteAdapter.getSongsByAlbum(album);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid)
    {
        // The list is delivered only when the context is an Activity, and that Activity is then
        // cast to AlbumActivity.
        if (context instanceof Activity)
        {
            ((AlbumActivity) context).setSongs(songs);
        }
    }
}
