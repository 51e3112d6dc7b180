/*
 * Shows a small menu with two text rows that share this fragment as click listener and are told
 * apart by view id. The caller builds it with newInstance(kind, activity) and stores the list for
 * that kind through one setter before showing it. A tap on the add row builds a
 * PlaylistsDialogFragment and a tap on the create row builds a CreatePlaylistDialog, each shown on
 * this fragment's manager, and then this menu dismisses itself.
 */
package com.pelrenex.fireplayer.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelrenex.fireplayer.R;
import com.pelrenex.fireplayer.extras.PAlbums;
import com.pelrenex.fireplayer.extras.PArtists;
import com.pelrenex.fireplayer.extras.PGenres;
import com.pelrenex.fireplayer.extras.PSongs;

import java.util.ArrayList;

/**
 * First step of adding items to a playlist. It offers either an existing playlist or a new one,
 * then passes the "ADD_WHAT" kind, the activity and the matching list to the next dialog.
 */
public class PlaylistsMenu extends DialogFragment implements View.OnClickListener {
    /**
     * Set by newInstance(String, Activity) and passed on unchanged to the next dialog. A menu the
     * system recreates has none.
     */
    private Activity activity;
    /**
     * Menu rows from playlist_menu, both routed to onClick.
     */
    private TextView addToPlaylist;
    private TextView createNewPlaylist;
    private String addWhat;
    /**
     * Only the list matching addWhat is forwarded; the others are never read.
     */
    private ArrayList<PSongs> playlistSongs;
    private ArrayList<PAlbums> albums;
    private ArrayList<PArtists> artists;
    private ArrayList<PGenres> genres;

    /**
     * Instance with empty arguments and no activity; its kind reads as the empty string, so a tap
     * shows no next dialog and only closes the menu.
     */
    public static Fragment newInstance() {
        PlaylistsMenu mPlaylistsMenu = new PlaylistsMenu();
        mPlaylistsMenu.setArguments(new Bundle());
        return mPlaylistsMenu;
    }

    /**
     * Stores the kind in the arguments and the activity as a plain field.
     */
    public static Fragment newInstance(String AddWhat, Activity activity) {
        PlaylistsMenu mPlaylistsMenu = new PlaylistsMenu();
        Bundle bundle = new Bundle();
        bundle.putString("ADD_WHAT", AddWhat);
        mPlaylistsMenu.setArguments(bundle);
        mPlaylistsMenu.setActivity(activity);
        return mPlaylistsMenu;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View menuView = inflater.inflate(R.layout.playlist_menu, null);

        addToPlaylist = (TextView) menuView.findViewById(R.id.addToPlaylist);
        createNewPlaylist = (TextView) menuView.findViewById(R.id.createNewPlaylist);
        addToPlaylist.setOnClickListener(this);
        createNewPlaylist.setOnClickListener(this);
        // Read once here; onClick compares it with equals and needs it to be non-null, so a missing
        // one is empty and a tap forwards nothing.
        addWhat = getArguments().getString("ADD_WHAT", "");
        // Cancelable, so the back key closes the menu without forwarding anything.
        builder.setView(menuView).setCancelable(true).setTitle("Add to playlist");

        return builder.create();
    }

    public void setActivity(Activity activity_) {
        activity = activity_;
    }

    public void addSongs(ArrayList<PSongs> songs) {
        playlistSongs = songs;
    }

    public void setAlbums(ArrayList<PAlbums> albums) {
        this.albums = albums;
    }
    
    public void setArtists(ArrayList<PArtists> artists){
        this.artists = artists;
    }
    
    public void setGenres(ArrayList<PGenres> genres){
        this.genres = genres;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.addToPlaylist) {
            // The literal kind passed on equals addWhat, so the next dialog reads the same
            // "ADD_WHAT" value and receives the list through the setter for that kind.
            if (addWhat.equals("ADD_SONGS")) {
                PlaylistsDialogFragment mPlaylistFragment = (PlaylistsDialogFragment) PlaylistsDialogFragment.newInstance("ADD_SONGS", activity);
                mPlaylistFragment.addSongs(playlistSongs);
                // Shown on the same fragment manager under the tag "PlaylistsDialogFragment"
                // before this menu is dismissed.
                mPlaylistFragment.show(getFragmentManager(), "PlaylistsDialogFragment");
            } else if (addWhat.equals("ADD_ALBUMS")) {
                PlaylistsDialogFragment mPlaylistFragment = (PlaylistsDialogFragment) PlaylistsDialogFragment.newInstance("ADD_ALBUMS", activity);
                mPlaylistFragment.setAlbums(albums);
                mPlaylistFragment.show(getFragmentManager(), "PlaylistsDialogFragment");
            } else if (addWhat.equals("ADD_ARTISTS")){
                PlaylistsDialogFragment mPlaylistFragment = (PlaylistsDialogFragment) PlaylistsDialogFragment.newInstance("ADD_ARTISTS", activity);
                mPlaylistFragment.setArtists(artists);
                mPlaylistFragment.show(getFragmentManager(), "PlaylistsDialogFragment");
            } else if (addWhat.equals("ADD_GENRES")){
                PlaylistsDialogFragment mPlaylistFragment = (PlaylistsDialogFragment) PlaylistsDialogFragment.newInstance("ADD_GENRES", activity);
                mPlaylistFragment.setGenres(genres);
                mPlaylistFragment.show(getFragmentManager(), "PlaylistsDialogFragment");
            }
        }

        // A separate if rather than else-if, but the two rows have distinct resource ids, so only
        // one branch runs per tap.
        if (v.getId() == R.id.createNewPlaylist) {
            if (addWhat.equals("ADD_SONGS")) {
                CreatePlaylistDialog mCreatePlaylistDialog = (CreatePlaylistDialog) CreatePlaylistDialog.newInstance("ADD_SONGS", activity);
                mCreatePlaylistDialog.addSongs(playlistSongs);
                mCreatePlaylistDialog.show(getFragmentManager(), "createPlaylistDialog");
            } else if (addWhat.equals("ADD_ALBUMS")) {
                CreatePlaylistDialog mCreatePlaylistDialog = (CreatePlaylistDialog) CreatePlaylistDialog.newInstance("ADD_ALBUMS", activity);
                mCreatePlaylistDialog.setAlbums(albums);
                mCreatePlaylistDialog.show(getFragmentManager(), "createPlaylistDialog");
            } else if (addWhat.equals("ADD_ARTISTS")){
                CreatePlaylistDialog mCreatePlaylistDialog = (CreatePlaylistDialog) CreatePlaylistDialog.newInstance("ADD_ARTISTS", activity);
                mCreatePlaylistDialog.setArtists(artists);
                mCreatePlaylistDialog.show(getFragmentManager(), "createPlaylistDialog");
            } else if (addWhat.equals("ADD_GENRES")){
                CreatePlaylistDialog mCreatePlaylistDialog = (CreatePlaylistDialog) CreatePlaylistDialog.newInstance("ADD_GENRES", activity);
                mCreatePlaylistDialog.setGenres(genres);
                mCreatePlaylistDialog.show(getFragmentManager(), "createPlaylistDialog");
            }
        }
        // Dismisses the menu after the next dialog is shown, and also when the kind matched
        // nothing.
        getDialog().dismiss();
    }
}
