/*
 * Fetches the songs of one genre from the database on a worker thread and passes the list to the
 * genre screen on the main thread. The adapter comes from the constructor's context, and the songs
 * field carries the result from doInBackground to onPostExecute.
 */
package com.pelrenex.fireplayer.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.pelrenex.fireplayer.activities.GenreActivity;
import com.pelrenex.fireplayer.extras.PSQLiteAdapter;
import com.pelrenex.fireplayer.extras.PSongs;

import java.util.ArrayList;

public class LoadGenreSongs extends AsyncTask<Void, Void, Void>
{
    private Context context;

    private PSQLiteAdapter psqLiteAdapter;

    private ArrayList<PSongs> songs;
    private String genre;

    public LoadGenreSongs(Context context, String genre)
    {
        this.context = context;
        psqLiteAdapter = new PSQLiteAdapter(context);
        this.genre = genre;
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        songs = psqLiteAdapter.getSongsByGenre(genre);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid)
    {
        // The list is delivered only when the context is an Activity, and it is cast to
        // GenreActivity.
        if (context instanceof Activity)
        {
            ((GenreActivity) context).setSongs(songs);
        }
    }
}
