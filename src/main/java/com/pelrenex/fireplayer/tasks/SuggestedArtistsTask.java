/*
 * Produces the suggested-artists list. It loads every artist, orders them with the AI sorter,
 * keeps at most the first twelve, and hands them to the SuggestedArtists screen behind a progress
 * dialog. The activity field can be swapped or cleared through onAttach and onDetach; while it is
 * null, the dialog and the delivery are skipped.
 */
package com.pelrenex.fireplayer.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.pelrenex.fireplayer.activities.SuggestedArtists;
import com.pelrenex.fireplayer.extras.PArtists;
import com.pelrenex.fireplayer.extras.PSQLiteAdapter;
import com.pelrenex.fireplayer.extras.Sorters;

import java.util.ArrayList;

public class SuggestedArtistsTask extends AsyncTask<Void, Void, Void>
{
    private PSQLiteAdapter psqLiteAdapter;
    private ArrayList<PArtists> artists;
    private ArrayList<PArtists> newArtists;
    private ProgressDialog mDialog;
    private Activity activity;

    public SuggestedArtistsTask(Activity activity)
    {
        onAttach(activity);
        psqLiteAdapter = new PSQLiteAdapter(activity);
    }

    public void onAttach(Activity activity)
    {
        this.activity = activity;
    }

    public void onDetach()
    {
        activity = null;
    }

    @Override
    protected void onPreExecute()
    {
        if (activity != null)
        {
            mDialog = ProgressDialog.show(activity, "Please wait...", "Preparing list", true);
        }
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        artists = psqLiteAdapter.getArtists();
        Sorters.AISorter sorter = new Sorters.AISorter();
        sorter.sortArtists(artists);
        newArtists = new ArrayList<>();

        // Example: 20 sorted artists give the first 12. With 12 or fewer, newArtists becomes the
        // very same list object as artists, and the empty list made above is dropped.
        if (artists.size() > 12)
        {
            for (int i = 0; i < 12; i++)
                newArtists.add(artists.get(i));
        }
        else
        {
            newArtists = artists;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid)
    {
        if (mDialog != null)
        {
            mDialog.dismiss();
        }

        // The attached activity is cast to SuggestedArtists.
        if (activity != null)
        {
            ((SuggestedArtists) activity).setArtists(newArtists);
        }
    }
}
