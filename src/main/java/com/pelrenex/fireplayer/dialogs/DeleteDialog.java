/*
 * Asks the user to confirm a delete or remove action on songs, albums, artists, genres or
 * playlists. Two values come from the fragment arguments. "DeleteWhat" is compared with Constants
 * codes to pick the message text. "RemoveAction" is the broadcast action sent when the user
 * presses OK. This class deletes nothing itself. It only confirms, and the receivers of those
 * broadcast actions in other parts of the app carry out the change. CANCEL, or OK with no action
 * set, just closes the dialog.
 */
package com.pelrenex.fireplayer.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.pelrenex.fireplayer.R;
import com.pelrenex.fireplayer.extras.Constants;

public class DeleteDialog extends DialogFragment {

    private TextView deleteText;
    private int deleteWhat;
    private String removeAction;

    /**
     * The instance starts with no arguments. Callers must set a Bundle with setArguments before
     * the dialog is created, because onCreate reads getArguments() without a null check.
     */
    public static Fragment newInstance() {
        return new DeleteDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments Bundle survives fragment recreation, so both values are read again here
        // rather than saved in onSaveInstanceState.
        Bundle extras = getArguments();
        removeAction = extras.getString("RemoveAction");
        // A missing "DeleteWhat" gives 0, and a missing "RemoveAction" gives null. Both are
        // handled below: 0 sets no message text if it matches none of the codes, and null makes OK
        // only dismiss.
        deleteWhat = extras.getInt("DeleteWhat", 0);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_delete, null);
        deleteText = (TextView) view.findViewById(R.id.deleteText);

        // The first matching code sets the message. If the value matches none of them, the
        // TextView keeps whatever text the dialog_delete layout gives it.
        if(deleteWhat == Constants.DELETE_SONG) {
            deleteText.setText(R.string.deleteSong);
        } else if(deleteWhat == Constants.DELETE_ALBUM) {
            deleteText.setText(R.string.deleteAlbum);
        } else if(deleteWhat == Constants.DELETE_ARTIST) {
            deleteText.setText(R.string.deleteArtist);
        } else if(deleteWhat == Constants.DELETE_GENRE) {
            deleteText.setText(R.string.deleteGenre);
        } else if(deleteWhat == Constants.DELETE_PLAYLIST) {
            deleteText.setText(R.string.deletePlaylist);
        } else if(deleteWhat == Constants.REMOVE_SONG) {
            deleteText.setText(R.string.removeSong);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setView(view)
                .setTitle("Delete")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each recognised action string is sent unchanged as the action of a new
                        // broadcast Intent with no extras. The receiver must already know which
                        // item is meant. An unrecognised string sends nothing. In both cases the
                        // AlertDialog button closes the dialog by default.
                        if(removeAction != null) {
                            // The "Main…" actions cover both single-item and remove-all cases. The
                            // "Search…", "Album…", "Artist…", "Genre…" and "CustomPlaylist…"
                            // actions each go to a different set of listeners. The strings are all
                            // distinct, so the order of these checks does not matter.
                            if(removeAction.equals("MainRemoveOneSongs")) {
                                Intent removeSong = new Intent("MainRemoveOneSongs");
                                getActivity().sendBroadcast(removeSong);
                            } else if(removeAction.equals("MainRemoveAllSongs")) {
                                Intent removeSong = new Intent("MainRemoveAllSongs");
                                getActivity().sendBroadcast(removeSong);
                            } else if(removeAction.equals("MainRemoveOneAlbum")) {
                                Intent removeAlbum = new Intent("MainRemoveOneAlbum");
                                getActivity().sendBroadcast(removeAlbum);
                            } else if(removeAction.equals("MainRemoveAllAlbums")) {
                                Intent removeAlbum = new Intent("MainRemoveAllAlbums");
                                getActivity().sendBroadcast(removeAlbum);
                            } else if(removeAction.equals("MainRemoveOneArtist")) {
                                Intent removeArtist = new Intent("MainRemoveOneArtist");
                                getActivity().sendBroadcast(removeArtist);
                            } else if(removeAction.equals("MainRemoveAllArtists")) {
                                Intent removeArtist = new Intent("MainRemoveAllArtists");
                                getActivity().sendBroadcast(removeArtist);
                            } else if(removeAction.equals("MainRemoveOneGenre")) {
                                Intent removeGenre = new Intent("MainRemoveOneGenre");
                                getActivity().sendBroadcast(removeGenre);
                            } else if(removeAction.equals("MainRemoveAllGenres")) {
                                Intent removeGenre = new Intent("MainRemoveAllGenres");
                                getActivity().sendBroadcast(removeGenre);
                            } else if(removeAction.equals("SearchRemoveOneArtist")) {
                                Intent removeArtist = new Intent("SearchRemoveOneArtist");
                                getActivity().sendBroadcast(removeArtist);
                            } else if(removeAction.equals("SearchRemoveOneAlbum")) {
                                Intent removeAlbum = new Intent("SearchRemoveOneAlbum");
                                getActivity().sendBroadcast(removeAlbum);
                            } else if(removeAction.equals("SearchRemoveOneGenre")) {
                                Intent removeGenre = new Intent("SearchRemoveOneGenre");
                                getActivity().sendBroadcast(removeGenre);
                            } else if(removeAction.equals("SearchRemoveOneSong")) {
                                Intent removeSong = new Intent("SearchRemoveOneSong");
                                getActivity().sendBroadcast(removeSong);
                            } else if(removeAction.equals("AlbumRemoveOneSong")) {
                                Intent removeSong = new Intent("AlbumRemoveOneSong");
                                getActivity().sendBroadcast(removeSong);
                            } else if(removeAction.equals("ArtistRemoveOneSong")) {
                                Intent removeSong = new Intent("ArtistRemoveOneSong");
                                getActivity().sendBroadcast(removeSong);
                            } else if(removeAction.equals("GenreRemoveOneSong")) {
                                Intent removeSong = new Intent("GenreRemoveOneSong");
                                getActivity().sendBroadcast(removeSong);
                            } else if(removeAction.equals("CustomPlaylistDeleteOneSong")) {
                                Intent removeSong = new Intent("CustomPlaylistDeleteOneSong");
                                getActivity().sendBroadcast(removeSong);
                            } else if(removeAction.equals("CustomPlaylistRemoveOneSong")) {
                                Intent removeSong = new Intent("CustomPlaylistRemoveOneSong");
                                getActivity().sendBroadcast(removeSong);
                            } else if(removeAction.equals("MainRemoveOnePlaylist")) {
                                Intent removePlaylist = new Intent("MainRemoveOnePlaylist");
                                getActivity().sendBroadcast(removePlaylist);
                            } else if(removeAction.equals("MainRemoveAllPlaylists")) {
                                Intent removePlaylist = new Intent("MainRemoveAllPlaylists");
                                getActivity().sendBroadcast(removePlaylist);
                            }
                        } else {
                            // With no action there is nothing to broadcast, so OK behaves like
                            // CANCEL.
                            dialog.dismiss();
                        }
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
