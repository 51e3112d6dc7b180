package com.pelrenex.fireplayer.dialogs;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.pelrenex.fireplayer.R;
import com.pelrenex.fireplayer.extras.Playlist;
import com.pelrenex.fireplayer.extras.Utilities;

/**
 * Renames the MediaStore playlist passed as the Parcelable "Playlist" argument, then announces the
 * change with "RefreshPlaylist" as CreatePlaylistDialog does.
 */
public class RenamePlaylistDialog extends DialogFragment {

    private EditText renameView;
    private final Intent refreshPlaylists = new Intent("RefreshPlaylist");

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View renameLayout = inflater.inflate(R.layout.rename_layout, null);

        renameView = (EditText) renameLayout.findViewById(R.id.renameView);
        Utilities.setCursorDrawableColor(renameView, Utilities.accentColor);
        renameView.getBackground().setColorFilter(Utilities.accentColor, PorterDuff.Mode.SRC_IN);

        final Playlist playlist = getArguments().getParcelable("Playlist");

        builder.setView(renameLayout).setTitle("Rename \"" + playlist.getName() + "\" to")
                .setPositiveButton("Rename", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        renamePlaylist(playlist.getId(), renameView.getText().toString());
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        return builder.create();
    }

    private void renamePlaylist(long playlistId, String newName) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, newName);
        getActivity().getContentResolver().update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values,
                MediaStore.Audio.Playlists._ID + " = ?", new String[]{String.valueOf(playlistId)});
        // The same broadcast and flag as a new playlist: the playlists tab reloads now, or when it
        // is next restored.
        getActivity().sendBroadcast(refreshPlaylists);
        getActivity().getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE).edit()
                .putBoolean("RefreshPlaylist", true).apply();
    }
}
