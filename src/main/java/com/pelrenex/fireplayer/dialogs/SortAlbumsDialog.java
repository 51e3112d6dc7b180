/*
 * Offers two album orders, by title or by artist, as rows with tinted radio icons. On creation it
 * reads sortAlbumsMode from the sharedPreferences file and marks the matching row. A tap on a row
 * tells the listener, stores the new mode and dismisses the dialog. The listener is the fragment
 * handed to setFragment and is cast when the dialog is created, so setFragment has to be called
 * before the dialog is shown.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelrenex.fireplayer.R;
import com.pelrenex.fireplayer.extras.SortListener;
import com.pelrenex.fireplayer.extras.Utilities;

public class SortAlbumsDialog extends DialogFragment implements View.OnClickListener {
    private RelativeLayout sortByTitle;
    private RelativeLayout sortByArtist;

    private ImageView sortByTitleImg;
    private ImageView sortByArtistImg;

    private SharedPreferences mPrefs;
    private SharedPreferences.Editor mEditor;

    private Fragment fragment;
    private SortListener.SortAlbums listener;

    private Drawable checkedDrawable;
    private Drawable uncheckedDrawable;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        mPrefs = getContext().getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        mEditor = mPrefs.edit();

        // getDrawable can return null, hence the checks below; a null drawable leaves the icon
        // without a background.
        checkedDrawable = ContextCompat.getDrawable(getContext() , R.drawable.ic_radiobox_marked_white_24dp);
        uncheckedDrawable = ContextCompat.getDrawable(getContext() , R.drawable.ic_radiobox_blank_white_24dp);


        // MULTIPLY scales the white icon by the accent color, so drawn pixels take the accent
        // while transparent ones stay clear.
        if(checkedDrawable != null)
            checkedDrawable.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor, PorterDuff.Mode.MULTIPLY));
        if(uncheckedDrawable != null)
            uncheckedDrawable.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor, PorterDuff.Mode.MULTIPLY));

        View view = inflater.inflate(R.layout.sort_albums, null);
        sortByTitle = (RelativeLayout) view.findViewById(R.id.sortByTitle);
        sortByArtist = (RelativeLayout) view.findViewById(R.id.sortByArtist);

        sortByTitleImg = (ImageView) view.findViewById(R.id.sort_by_title);
        sortByArtistImg = (ImageView) view.findViewById(R.id.sort_by_artist);

        // Both icons start unchecked, then the if/else switches exactly one to checked, so one row
        // is always marked.
        sortByTitleImg.setBackground(uncheckedDrawable);
        sortByArtistImg.setBackground(uncheckedDrawable);


        // With no stored value the title row is marked. Any stored value other than
        // sortAlbumsByTitle, not only sortAlbumsByArtist, marks the artist row.
        String mode = mPrefs.getString("sortAlbumsMode", "sortAlbumsByTitle");
        if (mode.equals("sortAlbumsByTitle")) {
            sortByTitleImg.setBackground(checkedDrawable);
        } else {
            sortByArtistImg.setBackground(checkedDrawable);
        }

        sortByTitle.setOnClickListener(this);
        sortByArtist.setOnClickListener(this);


        builder.setTitle("Sort list").setView(view).setCancelable(true)
                .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });


        // A null fragment gives a null listener, which onClick skips. A fragment that does not
        // implement SortListener.SortAlbums throws ClassCastException here.
        listener = (SortListener.SortAlbums) fragment;
        return builder.create();
    }

    @Override
    public void onClick(View v) {
        // The listener is called before putString, so while it runs sortAlbumsMode still holds the
        // previous order. The mode is saved even when there is no listener.
        if (v.getId() == R.id.sortByTitle) {
            if (listener != null) listener.sortByTitle();
            mEditor.putString("sortAlbumsMode", "sortAlbumsByTitle");
            mEditor.apply();

        } else if (v.getId() == R.id.sortByArtist) {
            if (listener != null) listener.sortByArtist();
            mEditor.putString("sortAlbumsMode", "sortAlbumsByArtist");
            mEditor.apply();

        }
        // Dismisses after either choice, including when no listener is set.
        dismiss();
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }


}
