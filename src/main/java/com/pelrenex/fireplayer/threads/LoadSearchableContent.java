/*
 * Loads every song, album, artist and genre from PSQLiteAdapter on a background thread and gives
 * them to a SearchActivity. It shows the activity's loading layout before the load and hides it
 * after. The while loop runs at most once, since its last step clears threadState, and calling
 * stopThread before run starts skips the load entirely.
 */
package com.pelrenex.fireplayer.threads;

import android.app.Activity;

import com.pelrenex.fireplayer.activities.SearchActivity;
import com.pelrenex.fireplayer.extras.PAlbums;
import com.pelrenex.fireplayer.extras.PArtists;
import com.pelrenex.fireplayer.extras.PGenres;
import com.pelrenex.fireplayer.extras.PSQLiteAdapter;
import com.pelrenex.fireplayer.extras.PSongs;

import java.util.ArrayList;

public class LoadSearchableContent implements Runnable {

    private boolean threadState = true;

    private Activity activity;
    private PSQLiteAdapter psqLiteAdapter;

    public LoadSearchableContent(Activity activity) {
        onAttach(activity);
        psqLiteAdapter = new PSQLiteAdapter(this.activity);
    }

    public void onAttach(Activity activity) {
        this.activity = activity;
    }

    public void onDetach() {
        this.activity = null;
    }

    public void stopThread() {
        this.threadState = false;
    }

    public void run() {
        while (threadState) {
            if(activity != null) {
                ((SearchActivity) activity).setLoadingLayoutVisible();
            }
            ArrayList<PSongs> songs = psqLiteAdapter.getSongs();
            ArrayList<PAlbums> albums = psqLiteAdapter.getAlbums();
            ArrayList<PArtists> artists = psqLiteAdapter.getArtists();
            ArrayList<PGenres> genres = psqLiteAdapter.getGenres();
            // If the activity was detached during the four queries, the results are dropped and
            // the loading layout is not hidden by this thread.
            if(activity != null) {
                ((SearchActivity) activity).setItems(songs, artists, albums, genres);
                ((SearchActivity) activity).setLoadingLayoutInvisible();
            }
            threadState = false;
        }
    }
}
