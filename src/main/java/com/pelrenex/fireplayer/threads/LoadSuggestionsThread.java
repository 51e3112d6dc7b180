/*
 * Builds three home-screen lists for MainActivity on a background thread: artists ordered by
 * Sorters.AISorter, recently added songs, and all songs ordered by times played. Each list is cut
 * to a fixed length and delivered through setItems to the activity snapshot taken at the start of
 * run. Nothing is delivered if the activity was already detached when run began.
 */
package com.pelrenex.fireplayer.threads;

import android.app.Activity;

import com.pelrenex.fireplayer.activities.MainActivity;
import com.pelrenex.fireplayer.extras.PArtists;
import com.pelrenex.fireplayer.extras.PSQLiteAdapter;
import com.pelrenex.fireplayer.extras.PSongs;
import com.pelrenex.fireplayer.extras.Sorters;

import java.util.ArrayList;

public class LoadSuggestionsThread implements Runnable {

    private Activity activity;
    private PSQLiteAdapter psqLiteAdapter;

    public LoadSuggestionsThread(Activity activity) {
        this.onAttach(activity);
        psqLiteAdapter = new PSQLiteAdapter(activity);
    }

    public void onAttach(Activity activity) {
        this.activity = activity;
    }

    public void onDetach() {
        this.activity = null;
    }

    public void run() {
        // Read once: onDetach on the main thread may clear the field while this runs.
        Activity activity = this.activity;
        Sorters.AISorter aiSorter = new Sorters.AISorter();
        ArrayList<PArtists> artists = psqLiteAdapter.getArtists();
        aiSorter.sortArtists(artists);
        ArrayList<PSongs> recentSongs = psqLiteAdapter.getRecentlyAddedSongs();
        ArrayList<PSongs> suggestions = psqLiteAdapter.getSongs();
        aiSorter.sortByTimesPlayed(suggestions);

        ArrayList<PArtists> shortArtists = new ArrayList<>();
        ArrayList<PSongs> shortRecent = new ArrayList<>();
        ArrayList<PSongs> shortSuggestions = new ArrayList<>();

        // Keeps only the first 6 sorted artists, e.g. 15 artists give indexes 0 to 5; with 6 or
        // fewer, the sorted list itself is passed on rather than a copy.
        if(artists.size() > 6) {
            for(int i=0; i<6; i++) {
                shortArtists.add(artists.get(i));
            }
        }
        else {
            shortArtists = artists;
        }

        // Recent songs keep the first 10 in the adapter's order, and suggestions below keep the
        // first 7 after sorting by times played.
        if(recentSongs.size() > 10) {
            for(int i=0; i<10; i++) {
                shortRecent.add(recentSongs.get(i));
            }
        }
        else {
            shortRecent = recentSongs;
        }

        if(suggestions.size() > 7) {
            for(int i=0; i<7; i++) {
                shortSuggestions.add(suggestions.get(i));
            }
        }
        else {
            shortSuggestions = suggestions;
        }
        if(activity != null) {
            ((MainActivity) activity).setItems(shortRecent, shortSuggestions, shortArtists);
        }
    }
}
