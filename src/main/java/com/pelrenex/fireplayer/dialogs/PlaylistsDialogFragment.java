/*
 * Shows an "Add to playlist" dialog that lists the device's playlists from the media store and,
 * when one is tapped, hands the pending items and that playlist's id to the hosting screen. The
 * caller creates it with newInstance(kind, activity), stores the one list that matches the kind
 * through addSongs, setAlbums, setArtists or setGenres, then shows it. onCreateDialog reads the
 * kind from the arguments, loads the playlists once along with the saved theme, and binds them to
 * a RecyclerView. The inner adapter and row holder read the outer fields directly, so the holder's
 * onClick finds the tapped playlist, picks the activity method by activity type and kind, and
 * closes the dialog.
 */
package com.pelrenex.fireplayer.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrenex.fireplayer.R;
import com.pelrenex.fireplayer.activities.AlbumActivity;
import com.pelrenex.fireplayer.activities.ArtistActivity;
import com.pelrenex.fireplayer.activities.GenreActivity;
import com.pelrenex.fireplayer.activities.MainActivity;
import com.pelrenex.fireplayer.activities.PlaylistActivity;
import com.pelrenex.fireplayer.activities.SearchActivity;
import com.pelrenex.fireplayer.extras.Constants;
import com.pelrenex.fireplayer.extras.PAlbums;
import com.pelrenex.fireplayer.extras.PArtists;
import com.pelrenex.fireplayer.extras.PGenres;
import com.pelrenex.fireplayer.extras.PSongs;
import com.pelrenex.fireplayer.extras.Playlist;

import java.util.ArrayList;

/**
 * Rows built by the inner adapter reach the kind, lists, theme and playlists through this outer
 * instance, so these fields must be set before any row is bound or tapped.
 */
public class PlaylistsDialogFragment extends DialogFragment {
    /**
     * Set by newInstance(String, Activity) or setActivity, and onClick dispatches to it. A dialog
     * the system recreates has none, so a tap there adds nothing.
     */
    private Activity activity;

    private PlaylistsAdapter mPlaylistsAdapter;
    private RecyclerView mPlaylistsRecyclerview;
    /**
     * Item lists handed over by the setters; onClick reads only the one whose kind matches
     * addWhat, and the rest may stay null.
     */
    private ArrayList<PAlbums> albums;
    private ArrayList<PSongs> playlistSongs;
    /**
     * Kind of item to add, read from the "ADD_WHAT" argument in onCreateDialog; an absent argument
     * gives an empty string, which no branch in onClick matches.
     */
    private String addWhat;
    /**
     * Loaded once in onCreateDialog; the adapter keeps the same list, so an adapter position in
     * onClick indexes the row the user saw.
     */
    private ArrayList<Playlist> playlists;
    private RelativeLayout songInfoLayout;
    /**
     * Theme value read in onCreateDialog and used by onBindViewHolder to choose the row icon and
     * text color.
     */
    private int theme;
    private ArrayList<PArtists> artists;
    private ArrayList<PGenres> genres;

    /**
     * Creates an instance with no "ADD_WHAT" argument and without setting the activity, so a tap
     * adds nothing.
     */
    public static Fragment newInstance() {
        PlaylistsDialogFragment mPlaylistsDialogFragment = new PlaylistsDialogFragment();
        // An empty Bundle rather than none keeps getArguments() in onCreateDialog non-null, so the
        // kind comes out as the empty string.
        mPlaylistsDialogFragment.setArguments(new Bundle());
        return mPlaylistsDialogFragment;
    }

    /**
     * The kind goes into the arguments Bundle, which the fragment keeps across recreation; the
     * activity is only a field.
     */
    public static Fragment newInstance(String AddWhat, Activity activity) {
        PlaylistsDialogFragment mPlaylistsDialogFragment = new PlaylistsDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ADD_WHAT", AddWhat);
        mPlaylistsDialogFragment.setArguments(bundle);
        mPlaylistsDialogFragment.setActivity(activity);
        return mPlaylistsDialogFragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The dialog is built on the hosting activity from getActivity(), which is separate from
        // the activity field used for dispatch.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View playlistsView = inflater.inflate(R.layout.playlists_dialog_fragment, null);
        songInfoLayout = (RelativeLayout) playlistsView.findViewById(R.id.songInfoLayout);
        builder.setTitle("Add to playlist").setView(playlistsView);
        addWhat = getArguments().getString("ADD_WHAT", "");
        playlists = checkForPlaylists(getContext());
        // With no playlists the song-info layout is shown and the list stays empty; with one or
        // more it is hidden.
        if (playlists.size() > 0) {
            songInfoLayout.setVisibility(View.GONE);
        } else {
            songInfoLayout.setVisibility(View.VISIBLE);
        }
        // Falls back to LIGHT_THEME when "appliedTheme" was never stored.
        theme = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("appliedTheme", Constants.LIGHT_THEME);
        mPlaylistsRecyclerview = (RecyclerView) playlistsView.findViewById(R.id.playlistsRecyclerView);
        mPlaylistsAdapter = new PlaylistsAdapter(getActivity(), playlists);
        mPlaylistsRecyclerview.setAdapter(mPlaylistsAdapter);
        mPlaylistsRecyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));

        return builder.create();
    }

    public void setActivity(Activity activity_) {
        activity = activity_;
    }

    /**
     * Keeps the caller's list reference; it is read only when a row is tapped.
     */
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

    /**
     * Queries the external-storage playlists for id and name only, in the provider's default
     * order. Returns an empty list when there are no playlists or the query yields no cursor.
     */
    public ArrayList<Playlist> checkForPlaylists(Context context) {
        ContentResolver mLocalContentResolver = context.getContentResolver();
        String playlistName;
        int playlistId;
        ArrayList<Playlist> playlists = new ArrayList<>();
        Uri playlistUri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        String[] playlistProjection = new String[]{
                MediaStore.Audio.Playlists._ID,
                MediaStore.Audio.Playlists.NAME
        };
        // No selection, arguments or sort order, so every playlist row comes back in the
        // provider's default order.
        Cursor playlistCursor = mLocalContentResolver.query(playlistUri, playlistProjection, null, null, null);
        if (playlistCursor != null) {
            while (playlistCursor.moveToNext()) {
                // Column indexes are looked up again for each row; both come from the two-column
                // projection above.
                int playlistNameColumn = playlistCursor.getColumnIndex(MediaStore.Audio.Playlists.NAME);
                int playlistIdColumn = playlistCursor.getColumnIndex(MediaStore.Audio.Playlists._ID); //Get column for name and id

                playlistName = playlistCursor.getString(playlistNameColumn); //get the name
                // The id is read as text and parsed to int, the type Playlist stores; onClick
                // later widens it to long.
                playlistId = Integer.parseInt(playlistCursor.getString(playlistIdColumn)); //get the id
                Playlist this_playlist = new Playlist(); //declare a new playlist item
                this_playlist.setId(playlistId); //set the id
                this_playlist.setName(playlistName); //set the name
                playlists.add(this_playlist); //add to playlists array
            }
            // Closed only inside the null check, since a null cursor has nothing to release.
            playlistCursor.close();
        }
        return playlists;
    }

    /**
     * Binds each Playlist to a custom_playlist_row view; its own playlists field is the same list
     * object as the outer one.
     */
    private class PlaylistsAdapter extends RecyclerView.Adapter<PlaylistsHolder> {

        LayoutInflater inflater;
        ArrayList<Playlist> playlists;
        Context context;

        public PlaylistsAdapter(Context context_, ArrayList<Playlist> playlists_) {
            context = context_;
            playlists = playlists_;
            // The inflater comes from the context given here, which onCreateDialog passes as the
            // hosting activity.
            inflater = LayoutInflater.from(context_);
        }

        @Override
        public PlaylistsHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View playlistsRow = inflater.inflate(R.layout.custom_playlist_row, parent, false);
            return new PlaylistsHolder(playlistsRow);
        }

        @Override
        public void onBindViewHolder(PlaylistsHolder holder, int position) {
            // Only the name is bound from the playlist; the row's end layout is hidden in every
            // row.
            holder.playlistName.setText(playlists.get(position).getName());
            holder.playlistEndLayout.setVisibility(View.GONE);
            // Theme values other than DARK_THEME and LIGHT_THEME leave the icon and text as the
            // layout defines them; only the dark branch changes the text color.
            if (theme == Constants.DARK_THEME) {
                holder.playlistImage.setImageResource(R.drawable.ic_playlist_play_white_24dp);
                holder.playlistName.setTextColor(Color.WHITE);
            } else if (theme == Constants.LIGHT_THEME) {
                holder.playlistImage.setImageResource(R.drawable.ic_playlist_play_grey600_24dp);
            }
        }

        @Override
        public int getItemCount() {
            return playlists.size();
        }
    }

    /**
     * Caches the row's views and handles taps on the whole row, being set as the row's own click
     * listener in the constructor.
     */
    private class PlaylistsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView playlistName;
        private ImageView playlistImage;
        private LinearLayout playlistEndLayout;

        public PlaylistsHolder(View itemView) {
            super(itemView);
            playlistName = (TextView) itemView.findViewById(R.id.playlistName);
            playlistImage = (ImageView) itemView.findViewById(R.id.playlistImage);
            playlistEndLayout = (LinearLayout) itemView.findViewById(R.id.playlistEndLayout);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The adapter position indexes the outer playlists list, which the adapter also shows,
            // so the id belongs to the tapped row.
            long playlistId = playlists.get(getAdapterPosition()).getId();
            // Dispatches on the activity's concrete type. If it is none of these six types,
            // or is null, nothing is added, but the dialog still closes.
            if(activity instanceof MainActivity) {
                // Each activity branch passes only the list matching the kind, e.g. "ADD_ALBUMS"
                // sends albums with the playlist id; any other kind string calls nothing.
                if (addWhat.equals("ADD_SONGS")) {
                    ((MainActivity) activity).addSongsToPlaylist(playlistSongs, playlistId);
                } else if (addWhat.equals("ADD_ALBUMS")) {
                    ((MainActivity) activity).addAlbumsToPlaylist(albums, playlistId);
                } else if (addWhat.equals("ADD_ARTISTS")){
                    ((MainActivity) activity).addArtistsToPlaylist(artists, playlistId);
                } else if (addWhat.equals("ADD_GENRES")){
                    ((MainActivity) activity).addGenresToPlaylist(genres, playlistId);
                }
            }else if (activity instanceof AlbumActivity){
                if (addWhat.equals("ADD_SONGS")) {
                    ((AlbumActivity) activity).addSongsToPlaylist(playlistSongs, playlistId);
                } else if (addWhat.equals("ADD_ALBUMS")) {
                    ((AlbumActivity) activity).addAlbumsToPlaylist(albums, playlistId);
                } else if (addWhat.equals("ADD_ARTISTS")){
                    ((AlbumActivity) activity).addArtistsToPlaylist(artists, playlistId);
                } else if (addWhat.equals("ADD_GENRES")){
                    ((AlbumActivity) activity).addGenresToPlaylist(genres, playlistId);
                }
            } else if (activity instanceof ArtistActivity){
                if (addWhat.equals("ADD_SONGS")) {
                    ((ArtistActivity) activity).addSongsToPlaylist(playlistSongs, playlistId);
                } else if (addWhat.equals("ADD_ALBUMS")) {
                    ((ArtistActivity) activity).addAlbumsToPlaylist(albums, playlistId);
                } else if (addWhat.equals("ADD_ARTISTS")){
                    ((ArtistActivity) activity).addArtistsToPlaylist(artists, playlistId);
                } else if (addWhat.equals("ADD_GENRES")){
                    ((ArtistActivity) activity).addGenresToPlaylist(genres, playlistId);
                }
            } else if (activity instanceof GenreActivity){
                if (addWhat.equals("ADD_SONGS")) {
                    ((GenreActivity) activity).addSongsToPlaylist(playlistSongs, playlistId);
                } else if (addWhat.equals("ADD_ALBUMS")) {
                    ((GenreActivity) activity).addAlbumsToPlaylist(albums, playlistId);
                } else if (addWhat.equals("ADD_ARTISTS")){
                    ((GenreActivity) activity).addArtistsToPlaylist(artists, playlistId);
                } else if (addWhat.equals("ADD_GENRES")){
                    ((GenreActivity) activity).addGenresToPlaylist(genres, playlistId);
                }
            } else if (activity instanceof PlaylistActivity){
                if (addWhat.equals("ADD_SONGS")) {
                    ((PlaylistActivity) activity).addSongsToPlaylist(playlistSongs, playlistId);
                } else if (addWhat.equals("ADD_ALBUMS")) {
                    ((PlaylistActivity) activity).addAlbumsToPlaylist(albums, playlistId);
                } else if (addWhat.equals("ADD_ARTISTS")){
                    ((PlaylistActivity) activity).addArtistsToPlaylist(artists, playlistId);
                } else if (addWhat.equals("ADD_GENRES")){
                    ((PlaylistActivity) activity).addGenresToPlaylist(genres, playlistId);
                }
            } else if (activity instanceof SearchActivity){
                if (addWhat.equals("ADD_SONGS")) {
                    ((SearchActivity) activity).addSongsToPlaylist(playlistSongs, playlistId);
                } else if (addWhat.equals("ADD_ALBUMS")) {
                    ((SearchActivity) activity).addAlbumsToPlaylist(albums, playlistId);
                } else if (addWhat.equals("ADD_ARTISTS")){
                    ((SearchActivity) activity).addArtistsToPlaylist(artists, playlistId);
                } else if (addWhat.equals("ADD_GENRES")){
                    ((SearchActivity) activity).addGenresToPlaylist(genres, playlistId);
                }
            }
            // Closes the dialog once the activity method returns, so the add runs before the
            // dialog goes away.
            getDialog().dismiss();
        }
    }
}
