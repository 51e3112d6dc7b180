/*
 * Lets the user choose between A to Z and Z to A order for artists, shown as two rows with
 * accent-tinted radio icons. The current choice is read from sortArtistsMode in the
 * sharedPreferences file when the dialog is created. A tap on either row notifies the
 * SortListener.SortArtists fragment, saves the new choice and closes the dialog.
 */
package com.pelrenex.fireplayer.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelrenex.fireplayer.R;
import com.pelrenex.fireplayer.extras.SortListener;
import com.pelrenex.fireplayer.extras.Utilities;

public class SortArtistsDialog extends DialogFragment implements View.OnClickListener {
    private RelativeLayout sortAZ;
    private RelativeLayout sortZA;
    private ImageView sortAZImg;
    private ImageView sortZAImg;
    private Fragment fragment;

    private SharedPreferences mPrefs;
    private SharedPreferences.Editor mEditor;

    private Drawable checkedDrawable;
    private Drawable uncheckedDrawable;
    private SortListener.SortArtists listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.sort_artists, null);

        // The same named file holds the album, genre and music sort modes under separate keys.
        mPrefs = getContext().getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        mEditor = mPrefs.edit();


        // getDrawable may return null; the checks below then skip tinting, and the icons get no
        // background.
        checkedDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_radiobox_marked_white_24dp);
        uncheckedDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_radiobox_blank_white_24dp);

        // MULTIPLY scales each white pixel by the accent color, so opaque parts of the icon take
        // that color and transparent parts stay clear.
        if (checkedDrawable != null)
            checkedDrawable.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor, PorterDuff.Mode.MULTIPLY));
        if (uncheckedDrawable != null)
            uncheckedDrawable.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor, PorterDuff.Mode.MULTIPLY));


        sortAZ = (RelativeLayout) view.findViewById(R.id.sortAZ);
        sortZA = (RelativeLayout) view.findViewById(R.id.sortZA);
        sortAZImg = (ImageView) view.findViewById(R.id.sortAZImg);
        sortZAImg = (ImageView) view.findViewById(R.id.sortZAImg);

        // Both are reset to unchecked first, so the if/else below leaves exactly one marked.
        sortAZImg.setBackground(uncheckedDrawable);
        sortZAImg.setBackground(uncheckedDrawable);

        // Defaults to A to Z when nothing is stored. Any value other than sortArtistsAZ, not just
        // sortArtistsZA, marks the Z to A row.
        String mode = mPrefs.getString("sortArtistsMode", "sortArtistsAZ");

        if (mode.equals("sortArtistsAZ")) {
            sortAZImg.setBackground(checkedDrawable);
        } else {
            sortZAImg.setBackground(checkedDrawable);
        }


        sortAZ.setOnClickListener(this);
        sortZA.setOnClickListener(this);


        builder.setTitle("Sort list").setView(view).setCancelable(true)
                .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        // The cast happens at creation time, so setFragment must be called first, and the fragment
        // must implement SortListener.SortArtists. A dialog the system recreates has no fragment,
        // so its listener is null.
        listener = (SortListener.SortArtists) fragment;

        return builder.create();
    }

    @Override
    public void onClick(View v) {
        // The listener runs before the new mode is written, so during that call the file still
        // holds the previous order. A null listener skips only the callback, not the save.
        if (v.getId() == R.id.sortAZ) {
            if (listener != null) listener.sortAZ();
            mEditor.putString("sortArtistsMode", "sortArtistsAZ");
            mEditor.apply();
        } else if (v.getId() == R.id.sortZA) {
            if (listener != null) listener.sortZA();
            mEditor.putString("sortArtistsMode", "sortArtistsZA");
            mEditor.apply();
        }
        // Closes the dialog after either choice.
        dismiss();

    }

    /**
     * Only stores the reference; it takes effect when onCreateDialog next casts it.
     */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }
}
