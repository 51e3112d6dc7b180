/*
 * Shows a dialog that asks for a playlist name and creates that playlist in the device's
 * MediaStore, first deleting any playlist whose name matches ignoring case. It then signals a
 * playlist refresh twice, by broadcast and by a flag in shared preferences. Last, it passes the
 * new playlist id, with the songs, albums, artists or genres chosen by the "ADD_WHAT" argument, to
 * the hosting activity's matching add method. The caller builds it with newInstance and fills the
 * item list through a setter before the user presses Create; the text watcher keeps playlistName
 * current until then.
 */
package com.pelrenex.fireplayer.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pelrenex.fireplayer.R;
import com.pelrenex.fireplayer.activities.AlbumActivity;
import com.pelrenex.fireplayer.activities.ArtistActivity;
import com.pelrenex.fireplayer.activities.FileListActivity;
import com.pelrenex.fireplayer.activities.GenreActivity;
import com.pelrenex.fireplayer.activities.MainActivity;
import com.pelrenex.fireplayer.activities.PlaylistActivity;
import com.pelrenex.fireplayer.activities.SearchActivity;
import com.pelrenex.fireplayer.extras.PAlbums;
import com.pelrenex.fireplayer.extras.PArtists;
import com.pelrenex.fireplayer.extras.PGenres;
import com.pelrenex.fireplayer.extras.PSQLiteAdapter;
import com.pelrenex.fireplayer.extras.PSongs;
import com.pelrenex.fireplayer.extras.Utilities;

import java.util.ArrayList;

public class CreatePlaylistDialog extends DialogFragment {

    /**
     * Set from the name field on every text change, so it is null only until the first edit;
     * clearing the field leaves an empty string, which still passes the null check at Create.
     */
    private String playlistName = null;
    /**
     * Only one of these four lists is used, the one named by addWhat; a list whose setter was
     * never called stays null and is passed on as null.
     */
    private ArrayList<PSongs> playlistSongs;
    private ArrayList<PAlbums> albums;
    private ArrayList<PArtists> artists;
    private ArrayList<PGenres> genres;
    /**
     * The activity that receives the new playlist id. A dialog the system recreates has none, so
     * it adds nothing to the new playlist.
     */
    private Activity activity;
    private PSQLiteAdapter psqLiteAdapter;
    /**
     * Sent after each playlist insert so that other screens can reload their playlist lists.
     */
    private final Intent refreshPlaylists = new Intent("RefreshPlaylist");
    private EditText playlistNameView;
    /**
     * One of "ADD_SONGS", "ADD_ALBUMS", "ADD_ARTISTS" or "ADD_GENRES" for the activities that
     * branch on it; any other value adds nothing to those activities, while FileListActivity gets
     * songs whatever it holds.
     */
    private String addWhat;
    /**
     * Opened on the "sharedPreferences" file; the editor only ever sets the "RefreshPlaylist" flag
     * to true.
     */
    private SharedPreferences mPrefs;
    private SharedPreferences.Editor mEditor;

    /**
     * Only addWhat goes into the arguments. The activity and the items to add are set as plain
     * fields, the items afterwards through addSongs and the setters.
     */
    public static Fragment newInstance(String addWhat, Activity activity){
        CreatePlaylistDialog createPlaylistDialog =new CreatePlaylistDialog();
        Bundle args = new Bundle();
        args.putString("ADD_WHAT",addWhat);
        createPlaylistDialog.setArguments(args);
        createPlaylistDialog.setActivity(activity);
        return createPlaylistDialog;
    }

    /**
     * Builds the view, tints the name field with the accent color, reads addWhat and attaches the
     * watcher before the dialog is shown, so all of these are set before either button can be
     * pressed.
     */
    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.create_playlist_dialog, null);

        psqLiteAdapter = new PSQLiteAdapter(getActivity());
        playlistNameView = (EditText) dialogView.findViewById(R.id.playlistNameView);
        Utilities.setCursorDrawableColor(playlistNameView,Utilities.accentColor);
        playlistNameView.getBackground().setColorFilter(Utilities.accentColor, PorterDuff.Mode.SRC_IN);
        mPrefs = getContext().getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        mEditor = mPrefs.edit();

        // Read here, so addWhat is set before addPlaylist can run from the Create button.
        addWhat = getArguments().getString("ADD_WHAT");

        playlistNameView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The whole text replaces the stored name each time, so the name saved is whatever
                // the field holds when Create is pressed.
                playlistName = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        return builder.setView(dialogView).setTitle("Create new playlist").setCancelable(true).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getDialog().dismiss();
            }
        }).setPositiveButton("Create", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With nothing typed there is no name, and no playlist is made.
                if (playlistName != null)
                    addPlaylist(playlistName,getContext());
                getDialog().dismiss();
            }
        }).show();

    }

    /**
     * The AlertDialog's buttons exist only once it is shown, so they are tinted here rather than
     * while building; the null checks skip a button that is absent.
     */
    @Override
    public void onStart() {
        super.onStart();

        Button negativeButton = ((AlertDialog) getDialog()).getButton(Dialog.BUTTON_NEGATIVE);
        Button positiveButton = ((AlertDialog) getDialog()).getButton(Dialog.BUTTON_POSITIVE);

        if (negativeButton != null)
            negativeButton.setTextColor(Utilities.accentColor);
        if (positiveButton != null)
            positiveButton.setTextColor(Utilities.accentColor);
    }

    public void setActivity(Activity activity){
        this.activity = activity;
    }

    public void addSongs(ArrayList<PSongs> songs){
        this.playlistSongs = songs;
    }

    public void setAlbums(ArrayList<PAlbums> albums) {
        this.albums = albums;
    }

    public void setArtists(ArrayList<PArtists> artists) {
        this.artists = artists;
    }

    public void setGenres(ArrayList<PGenres> genres) {
        this.genres = genres;
    }

    /**
     * Works in four steps: find a same-named playlist, delete it, insert a new row with the name
     * and timestamps, and read the new row's id back before handing it and the chosen items to the
     * activity.
     */
    public void addPlaylist(String pName, Context context){

        ContentResolver resolver = context.getContentResolver();

        // 0 means "none". existingId stays 0 when no name matches or the query returns no cursor,
        // and id stays 0 when the new row cannot be read back.
        long id = 0;
        long existingId = 0;

        Uri playlists = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        // Scans every playlist row and stops at the first name equal to pName ignoring case, so
        // typing "rock" finds and later replaces a playlist called "Rock".
        Cursor c = resolver.query(playlists, new String[]{"*"}, null, null, null);

        if( c != null ){
            while (c.moveToNext()) {
                int n = c.getColumnIndex(MediaStore.Audio.Playlists.NAME);
                String name = c.getString(n);

                if (name.equalsIgnoreCase(pName)) {
                    int i = c.getColumnIndex(MediaStore.Audio.Playlists._ID);
                    existingId = c.getLong(i);
                    break;
                }
            }
            c.close();
        }


        // A playlist with the same name is replaced
        if( existingId != 0 ){
            // The playlist is removed by appending its id to the playlists URI, so only that one
            // row is deleted.
            Uri delPlaylist = ContentUris.withAppendedId(playlists,existingId);
            resolver.delete(delPlaylist,null,null);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, pName );
        // MediaStore dates are in seconds, so milliseconds are divided by 1000; for example 5250
        // ms is stored as 5.
        values.put(MediaStore.Audio.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Audio.Media.DATE_ADDED, System.currentTimeMillis() / 1000);

        // The insert returns the URI of the new row, which is queried below to learn its id.
        Uri newpl = resolver.insert(playlists, values);
        // The refresh is announced before the new id is read back and before any items are added
        // to the playlist.
        getContext().sendBroadcast(refreshPlaylists);
        mEditor.putBoolean("RefreshPlaylist",true);
        mEditor.apply();

        // The loop keeps the id of the last row read; a URI for one playlist normally yields a
        // single row.
        Cursor cursor = resolver.query(newpl,new String[]{"*"},null,null,null );
        if( cursor != null ){
            while(cursor.moveToNext()){

                int i = cursor.getColumnIndex(MediaStore.Audio.Playlists._ID);
                id = cursor.getLong(i);

            }
            cursor.close();
        }

        // Dispatches on the activity's type and then on addWhat; a null activity or any type not
        // listed matches no branch, so the playlist is still created but stays empty.
        if( activity instanceof MainActivity){
            if( addWhat.equals("ADD_SONGS")){
                ((MainActivity)activity).addSongsToPlaylist(playlistSongs,id);
            }else if(addWhat.equals("ADD_ALBUMS")){
                ((MainActivity)activity).addAlbumsToPlaylist(albums,id);
            }
            else if(addWhat.equals("ADD_ARTISTS")){
                ((MainActivity)activity).addArtistsToPlaylist(artists,id);
            }
            else if(addWhat.equals("ADD_GENRES")){
                ((MainActivity)activity).addGenresToPlaylist(genres,id);
            }

        }else if( activity instanceof AlbumActivity){
            // Same four-way choice as for MainActivity, passing the list that the matching setter
            // filled.
            if( addWhat.equals("ADD_SONGS")){
                ((AlbumActivity)activity).addSongsToPlaylist(playlistSongs,id);
            }else if(addWhat.equals("ADD_ALBUMS")){
                ((AlbumActivity)activity).addAlbumsToPlaylist(albums,id);
            }
            else if(addWhat.equals("ADD_ARTISTS")){
                ((AlbumActivity)activity).addArtistsToPlaylist(artists,id);
            }
            else if(addWhat.equals("ADD_GENRES")){
                ((AlbumActivity)activity).addGenresToPlaylist(genres,id);
            }

        }else if( activity instanceof ArtistActivity){
            if( addWhat.equals("ADD_SONGS")){
                ((ArtistActivity)activity).addSongsToPlaylist(playlistSongs,id);
            }else if(addWhat.equals("ADD_ALBUMS")){
                ((ArtistActivity)activity).addAlbumsToPlaylist(albums,id);
            }
            else if(addWhat.equals("ADD_ARTISTS")){
                ((ArtistActivity)activity).addArtistsToPlaylist(artists,id);
            }
            else if(addWhat.equals("ADD_GENRES")){
                ((ArtistActivity)activity).addGenresToPlaylist(genres,id);
            }
        }else if( activity instanceof GenreActivity){
            if( addWhat.equals("ADD_SONGS")){
                ((GenreActivity)activity).addSongsToPlaylist(playlistSongs,id);
            }else if(addWhat.equals("ADD_ALBUMS")){
                ((GenreActivity)activity).addAlbumsToPlaylist(albums,id);
            }
            else if(addWhat.equals("ADD_ARTISTS")){
                ((GenreActivity)activity).addArtistsToPlaylist(artists,id);
            }
            else if(addWhat.equals("ADD_GENRES")){
                ((GenreActivity)activity).addGenresToPlaylist(genres,id);
            }
        }else if( activity instanceof PlaylistActivity ){
            if( addWhat.equals("ADD_SONGS")){
                ((PlaylistActivity)activity).addSongsToPlaylist(playlistSongs,id);
            }else if(addWhat.equals("ADD_ALBUMS")){
                ((PlaylistActivity)activity).addAlbumsToPlaylist(albums,id);
            }
            else if(addWhat.equals("ADD_ARTISTS")){
                ((PlaylistActivity)activity).addArtistsToPlaylist(artists,id);
            }
            else if(addWhat.equals("ADD_GENRES")){
                ((PlaylistActivity)activity).addGenresToPlaylist(genres,id);
            }
        }else if( activity instanceof SearchActivity){
            if( addWhat.equals("ADD_SONGS")){
                ((SearchActivity)activity).addSongsToPlaylist(playlistSongs,id);
            }else if(addWhat.equals("ADD_ALBUMS")){
                ((SearchActivity)activity).addAlbumsToPlaylist(albums,id);
            }
            else if(addWhat.equals("ADD_ARTISTS")){
                ((SearchActivity)activity).addArtistsToPlaylist(artists,id);
            }
            else if(addWhat.equals("ADD_GENRES")){
                ((SearchActivity)activity).addGenresToPlaylist(genres,id);
            }
        }
        else if( activity instanceof FileListActivity ){
            ((FileListActivity)activity).addSongsToPlaylist(playlistSongs,id);
        }
    }
}
