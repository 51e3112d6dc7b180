package com.pelrenex.fireplayer.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.pelrenex.fireplayer.extras.SortListener;

/**
 * Playlist sort picker. The choice is stored as "sortPlaylistsMode" in "sharedPreferences" and
 * passed to the fragment given to setFragment.
 */
public class SortPlaylistsDialog extends DialogFragment implements DialogInterface.OnClickListener {

    private SharedPreferences mPrefs;
    private SharedPreferences.Editor mEditor;

    private Fragment fragment;
    private SortListener.SortPlaylists listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        mPrefs = getContext().getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        mEditor = mPrefs.edit();

        // Any stored value other than "sortPlaylistsByTitle" marks the date row.
        String mode = mPrefs.getString("sortPlaylistsMode", "sortPlaylistsByTitle");
        int checkedItem = mode.equals("sortPlaylistsByTitle") ? 0 : 1;

        builder.setTitle("Sort list")
                .setSingleChoiceItems(new String[]{"Title", "Date added"}, checkedItem, this)
                .setCancelable(true)
                .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        // show() commits asynchronously, so the setFragment call that follows it has run by now.
        listener = (SortListener.SortPlaylists) fragment;
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            if (listener != null) listener.sortByTitle();
            mEditor.putString("sortPlaylistsMode", "sortPlaylistsByTitle");
        } else {
            if (listener != null) listener.sortByDateAdded();
            mEditor.putString("sortPlaylistsMode", "sortPlaylistsByDateAdded");
        }
        mEditor.apply();
        dismiss();
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }
}
