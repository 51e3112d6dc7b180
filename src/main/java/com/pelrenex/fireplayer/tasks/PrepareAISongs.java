/*
 * Builds the song order for AI playback from a given list: liked songs first, as the adapter
 * returns them, then unliked songs ordered by how often they were played. An indeterminate
 * progress dialog covers the work. Afterwards a preference flag is set, the dialog is dismissed,
 * and the result is handed to whichever of six screen types hosts the task. onAttach and onDetach
 * let the host swap or clear the activity while the task runs; with no activity, the dialog and
 * the delivery are skipped.
 */
package com.pelrenex.fireplayer.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.pelrenex.fireplayer.activities.AlbumActivity;
import com.pelrenex.fireplayer.activities.ArtistActivity;
import com.pelrenex.fireplayer.activities.GenreActivity;
import com.pelrenex.fireplayer.activities.MainActivity;
import com.pelrenex.fireplayer.activities.PlaylistActivity;
import com.pelrenex.fireplayer.activities.PresetPlaylistActivity;
import com.pelrenex.fireplayer.extras.PSQLiteAdapter;
import com.pelrenex.fireplayer.extras.PSongs;
import com.pelrenex.fireplayer.extras.SortListener;
import com.pelrenex.fireplayer.extras.Sorters;

import java.util.ArrayList;

public class PrepareAISongs extends AsyncTask<Void, Void, Void> implements SortListener.AISorter
{
    private PSQLiteAdapter psqLiteAdapter;
    private Sorters.AISorter sorter;
    private SharedPreferences mPrefs;
    private SharedPreferences.Editor mEditor;
    private ProgressDialog mDialog;
    private Activity activity;
    /**
     * songs is the input passed to the constructor; songsAI is the ordered result produced in
     * doInBackground.
     */
    private ArrayList<PSongs> songs, songsAI;

    public PrepareAISongs(Activity activity, ArrayList<PSongs> songs)
    {
        onAttach(activity);
        psqLiteAdapter = new PSQLiteAdapter(activity);
        this.songs = songs;
        sorter = new Sorters.AISorter();
        mPrefs = activity.getSharedPreferences("sharedPreferences", Activity.MODE_PRIVATE);
        // The editor is created once here and used in onPostExecute to write the flag.
        mEditor = mPrefs.edit();
    }

    public void onAttach(Activity activity)
    {
        this.activity = activity;
    }

    public void onDetach()
    {
        activity = null;
    }

    /**
     * Public and runs database queries, so it blocks the caller; doInBackground calls it on the
     * worker thread.
     */
    public ArrayList<PSongs> prepareSongs(ArrayList<PSongs> checkSongs)
    {
        ArrayList<PSongs> songsAI = new ArrayList<>();
        songsAI.addAll(psqLiteAdapter.getLikedOrUnlikedSongs(checkSongs, true));
        ArrayList<PSongs> unlikedSongs = psqLiteAdapter.getLikedOrUnlikedSongs(checkSongs, false);
        // The unliked songs are looked up again with their play counts so the sorter has those
        // counts to order by.
        ArrayList<PSongs> newUnlikedSongs = psqLiteAdapter.getSongsWithTimesPlayed(unlikedSongs);
        //Sorting unliked songs by times played
        sortByTimesPlayed(newUnlikedSongs);
        //Adding to temporary list array
        songsAI.addAll(newUnlikedSongs);
        // Example: liked A and B with unliked C (played 2 times) and D (played 9 times) give A, B,
        // then C and D in the order the sorter chose.
        return songsAI;
    }

    @Override
    public void sortByTimesPlayed(ArrayList<PSongs> songs)
    {
        sorter.sortByTimesPlayed(songs);
    }

    @Override
    protected void onPreExecute()
    {
        if (activity != null)
        {
            mDialog = ProgressDialog.show(activity, "Please wait...", "Preparing list for AI playback", true);
        }
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        songsAI = prepareSongs(songs);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid)
    {
        // The flag is written even if the activity was detached meanwhile.
        mEditor.putBoolean("AI_PLAYLIST_SETTED", true);
        mEditor.apply();
        if (mDialog != null)
        {
            mDialog.dismiss();
        }
        if (activity != null)
        {
            // Only these six screen types receive the list; any other activity gets nothing.
            if (activity instanceof MainActivity)
            {
                ((MainActivity) activity).setAISongs(songsAI);
            }
            else if (activity instanceof AlbumActivity)
            {
                ((AlbumActivity) activity).setAISongs(songsAI);
            }
            else if (activity instanceof ArtistActivity)
            {
                ((ArtistActivity) activity).setAISongs(songsAI);
            }
            else if (activity instanceof GenreActivity)
            {
                ((GenreActivity) activity).setAISongs(songsAI);
            }
            else if (activity instanceof PlaylistActivity)
            {
                ((PlaylistActivity) activity).setAISongs(songsAI);
            }
            else if (activity instanceof PresetPlaylistActivity)
            {
                ((PresetPlaylistActivity) activity).setAISongs(songsAI);
            }
        }
    }
}
