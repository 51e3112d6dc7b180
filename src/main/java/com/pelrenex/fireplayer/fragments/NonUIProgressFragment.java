/*
 * Keeps background workers alive across activity recreation by holding them in a retained fragment
 * that has no view. Each start method builds a fresh worker and keeps it in a field; most kinds
 * are then wrapped in a new Thread and started at once, while the AI song preparation runs through
 * its own execute call. onAttach passes the new activity to each live worker and onDetach notifies
 * each one, so work started before a recreation can reach the activity that replaces it.
 */
package com.pelrenex.fireplayer.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pelrenex.fireplayer.extras.PAlbums;
import com.pelrenex.fireplayer.extras.PArtists;
import com.pelrenex.fireplayer.extras.PGenres;
import com.pelrenex.fireplayer.extras.PSongs;
import com.pelrenex.fireplayer.tasks.PrepareAISongs;
import com.pelrenex.fireplayer.threads.AddToPlaylistThread;
import com.pelrenex.fireplayer.threads.LoadPlaylistsThread;
import com.pelrenex.fireplayer.threads.LoadSuggestionsThread;
import com.pelrenex.fireplayer.threads.ProgressThread;
import com.pelrenex.fireplayer.threads.ScanForAlbumsThread;
import com.pelrenex.fireplayer.threads.ScanForArtistsThread;
import com.pelrenex.fireplayer.threads.ScanForGenresThread;
import com.pelrenex.fireplayer.threads.ScanForMusicThread;

import java.util.ArrayList;

public class NonUIProgressFragment extends Fragment {

    /**
     * Playback progress worker. The query and control methods below act only on it, and they do
     * nothing or return false until startThread has run.
     */
    private ProgressThread progressWorker;
    private Thread progressThread;

    private ScanForMusicThread musicThread;
    private Thread mThread;

    private ScanForAlbumsThread albumsThread;
    private Thread alThread;

    private ScanForGenresThread genresThread;
    private Thread gThread;

    private ScanForArtistsThread scanForArtistsThread;
    private Thread scanArtistsThread;

    private LoadPlaylistsThread loadPlaylists;
    private Thread playlistsThread;

    private LoadSuggestionsThread loadSuggestions;
    private Thread suggestionsThread;

    /**
     * Shared by all four add-to-playlist methods, so starting one replaces the reference to any
     * earlier one. This worker takes a Context at creation and is not part of the attach and
     * detach hand-off.
     */
    private AddToPlaylistThread addToPlaylist;
    private Thread addToPlaylistThread;

    private PrepareAISongs prepareAI;

    private Thread scanDeviceThread;
    private Thread albumsScanThread;
    private Thread pThread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Calling a start method again overwrites its field, so only the newest worker of that kind
     * receives later onAttach and onDetach calls. An earlier thread is not stopped here.
     */
    public void loadSuggestions(Activity activity) {
        loadSuggestions = new LoadSuggestionsThread(activity);
        suggestionsThread = new Thread(loadSuggestions);
        suggestionsThread.start();
    }

    public void startPrepareAISongs(ArrayList<PSongs> songsList, Activity activity) {
        prepareAI = new PrepareAISongs(activity, songsList);
        prepareAI.execute();
    }

    public void addSongsToPlaylist(Context context, ArrayList<PSongs> selectedSongs, long id) {
        // Each add method pairs its own tag with the matching setter for its list type.
        addToPlaylist = new AddToPlaylistThread(context, "ADD_SONGS", id);
        addToPlaylist.setSongs(selectedSongs);
        addToPlaylistThread = new Thread(addToPlaylist);
        addToPlaylistThread.start();
    }

    public void scanForArtists(Activity activity, boolean isRescan) {
        scanForArtistsThread = new ScanForArtistsThread(activity, isRescan);
        scanArtistsThread = new Thread(scanForArtistsThread);
        scanArtistsThread.start();
    }

    public void addArtistsToPlaylist(Context context, ArrayList<PArtists> selectedArtists, long id) {
        addToPlaylist = new AddToPlaylistThread(context, "ADD_ARTISTS", id);
        addToPlaylist.setArtists(selectedArtists);
        addToPlaylistThread = new Thread(addToPlaylist);
        addToPlaylistThread.start();
    }

    public void addAlbumsToPlaylist(Context context, ArrayList<PAlbums> selectedAlbums, long id) {
        addToPlaylist = new AddToPlaylistThread(context, "ADD_ALBUMS", id);
        addToPlaylist.setAlbums(selectedAlbums);
        addToPlaylistThread = new Thread(addToPlaylist);
        addToPlaylistThread.start();
    }

    public void addGenresToPlaylist(Context context, ArrayList<PGenres> selectedGenres, long id) {
        addToPlaylist = new AddToPlaylistThread(context, "ADD_GENRES", id);
        addToPlaylist.setGenres(selectedGenres);
        addToPlaylistThread = new Thread(addToPlaylist);
        addToPlaylistThread.start();
    }

    public void scanForPlaylists(Activity activity) {
        loadPlaylists = new LoadPlaylistsThread(activity);
        playlistsThread = new Thread(loadPlaylists);
        playlistsThread.start();
    }

    public void scanForSongs(Activity activity, boolean isRescan) {
        musicThread = new ScanForMusicThread(activity, isRescan);
        mThread = new Thread(musicThread);
        mThread.start();
    }

    public void scanForAlbums(Activity activity, boolean isRescan) {
        albumsThread = new ScanForAlbumsThread(activity, isRescan);
        alThread = new Thread(albumsThread);
        alThread.start();
    }

    public void scanForGenres(Activity activity, boolean isRescan) {
        genresThread = new ScanForGenresThread(activity, isRescan);
        gThread = new Thread(genresThread);
        gThread.start();
    }

    /**
     * The length is set on the worker before its thread starts, so the first run sees it;
     * setSongLength changes it later.
     */
    public void startThread(Activity activity, int length) {
        progressWorker = new ProgressThread(activity);
        progressWorker.setSongLength(length);
        progressThread = new Thread(progressWorker);
        progressThread.start();
    }

    public boolean isThreadRunning() {
        if (progressWorker != null)
            return progressWorker.isThreadRunning();
        return false;
    }

    /**
     * Stops only the progress worker; scan, playlist and suggestion threads are not touched.
     */
    public void stopMusicThread() {
        if (progressWorker != null)
            progressWorker.stop();
    }

    public void setSongLength(int length) {
        if (progressWorker != null)
            progressWorker.setSongLength(length);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retaining the instance keeps these fields, and the workers they hold, when the activity
        // is recreated. The fragment is detached from the old activity and attached to the new one
        // instead of being rebuilt.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // On a first attach every field is null and nothing happens. After recreation, each
            // live worker is pointed at the new activity.
            if (progressWorker != null)
                progressWorker.onAttach(activity);
            if (musicThread != null)
                musicThread.onAttach(activity);
            if (albumsThread != null)
                albumsThread.onAttach(activity);
            if (genresThread != null)
                genresThread.onAttach(activity);
            if (scanForArtistsThread != null)
                scanForArtistsThread.onAttach(activity);
            if (loadPlaylists != null)
                loadPlaylists.onAttach(activity);
            if (prepareAI != null)
                prepareAI.onAttach(activity);
            if (loadSuggestions != null)
                loadSuggestions.onAttach(activity);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Each live worker is told the current activity is going away. The matching onAttach
        // follows when a new activity takes over the retained fragment.
        if (progressWorker != null)
            progressWorker.onDetach();
        if (musicThread != null)
            musicThread.onDetach();
        if (albumsThread != null)
            albumsThread.onDetach();
        if (genresThread != null)
            genresThread.onDetach();
        if (scanForArtistsThread != null)
            scanForArtistsThread.onDetach();
        if (loadPlaylists != null)
            loadPlaylists.onDetach();
        if (prepareAI != null)
            prepareAI.onDetach();
        if (loadSuggestions != null)
            loadSuggestions.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
