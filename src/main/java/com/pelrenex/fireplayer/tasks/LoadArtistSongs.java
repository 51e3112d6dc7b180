/*
 * Fetches the songs of one artist from the database on a worker thread and hands the list to the
 * artist screen on the main thread. The constructor builds the adapter from the given context, and
 * the songs field carries the result from doInBackground to onPostExecute.
 */
package com.pelrenex.fireplayer.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.pelrenex.fireplayer.activities.ArtistActivity;
import com.pelrenex.fireplayer.extras.PSQLiteAdapter;
import com.pelrenex.fireplayer.extras.PSongs;

import java.util.ArrayList;

public class LoadArtistSongs extends AsyncTask<Void, Void, Void>
{
    private Context context;

    private PSQLiteAdapter psqLiteAdapter;

    private ArrayList<PSongs> songs;
    private String artist;

    public LoadArtistSongs(Context context, String artist)
    {
        this.context = context;
        psqLiteAdapter = new PSQLiteAdapter(context);
        this.artist = artist;
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        songs = psqLiteAdapter.getSongsByArtist(artist);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid)
    {
        // The list is delivered only when the context is an Activity, and it is cast to
        // ArtistActivity.
        if (context instanceof Activity)
        {
            ((ArtistActivity) context).setSongs(songs);
        }
    }
}
