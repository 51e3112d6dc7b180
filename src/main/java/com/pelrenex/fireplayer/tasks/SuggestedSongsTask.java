/*
 * Builds one of two song lists for the SuggestedSongs screen, chosen by the loadedSongs key.
 * "RecentlyAdded" takes the adapter's recently added songs as returned. "ListenNowSongs" sorts all
 * songs by times played and keeps at most the top twelve. A progress dialog covers the work.
 * onAttach and onDetach can replace or clear the activity, and a null activity skips the dialog
 * and the delivery.
 */
package com.pelrenex.fireplayer.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.pelrenex.fireplayer.activities.SuggestedSongs;
import com.pelrenex.fireplayer.extras.PSQLiteAdapter;
import com.pelrenex.fireplayer.extras.PSongs;
import com.pelrenex.fireplayer.extras.Sorters;

import java.util.ArrayList;

public class SuggestedSongsTask extends AsyncTask<Void, Void, Void>
{
    private PSQLiteAdapter psqLiteAdapter;
    private ArrayList<PSongs> songs;
    private ProgressDialog mDialog;
    private Activity activity;
    /**
     * Must not be null, because doInBackground calls equals on it.
     */
    private String loadedSongs;

    public SuggestedSongsTask(Activity activity, String loadedSongs)
    {
        this.activity = activity;
        this.loadedSongs = loadedSongs;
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
        // Any key other than the two handled here leaves songs null, and that null is what
        // setSongs receives.
        if (loadedSongs.equals("RecentlyAdded"))
        {
            songs = psqLiteAdapter.getRecentlyAddedSongs();
        }
        else if (loadedSongs.equals("ListenNowSongs"))
        {
            ArrayList<PSongs> listenNowSongs = psqLiteAdapter.getSongs();
            songs = new ArrayList<>();
            Sorters.AISorter sorter = new Sorters.AISorter();
            sorter.sortByTimesPlayed(listenNowSongs);
            // Example: 30 songs sorted by play count give the 12 most played; 5 songs are all
            // kept. Both cases copy into a new list.
            if (listenNowSongs.size() > 12)
            {
                for (int i = 0; i < 12; i++)
                    songs.add(listenNowSongs.get(i));
            }
            else
            {
                songs.addAll(listenNowSongs);
            }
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
        // The attached activity is cast to SuggestedSongs.
        if (activity != null)
        {
            ((SuggestedSongs) activity).setSongs(songs);
        }
    }
}
