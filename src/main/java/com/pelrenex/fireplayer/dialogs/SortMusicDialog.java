/*
 * Offers five song orders, by title, album, artist, genre or year, as rows with accent-tinted
 * radio icons. The stored choice is an int under sortMusicMode in the sharedPreferences file, with
 * codes 0 for title, 1 album, 2 artist, 3 genre and 4 year. The callback target is either the
 * fragment from setFragment or the activity from setActivity, chosen by the useActivity argument,
 * and whichever applies must be set before the dialog is created. A tap calls the listener, stores
 * the code and dismisses the dialog.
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
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelrenex.fireplayer.R;
import com.pelrenex.fireplayer.extras.SortListener;
import com.pelrenex.fireplayer.extras.Utilities;

public class SortMusicDialog extends DialogFragment implements View.OnClickListener {
    private RelativeLayout sortTitle;
    private RelativeLayout sortGenre;
    private RelativeLayout sortArtist;
    private RelativeLayout sortAlbum;
    private RelativeLayout sortYear;

    private ImageView sortByTitle;
    private ImageView sortByGenre;
    private ImageView sortByArtist;
    private ImageView sortByAlbum;
    private ImageView sortByYear;

    private SharedPreferences mPrefs;
    private SharedPreferences.Editor mEditor;

    private Fragment fragment;
    private AppCompatActivity activity;
    private SortListener.SortMusic listener;

    private Drawable checkedDrawable;
    private Drawable uncheckedDrawable;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Shares the named file with the other sort dialogs; this dialog's key holds an int, not a
        // string.
        mPrefs = getContext().getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        mEditor = mPrefs.edit();

        View view = inflater.inflate(R.layout.sort_music, null);

        // A null drawable skips the tint below and leaves the icons without a background.
        checkedDrawable = ContextCompat.getDrawable(getContext() , R.drawable.ic_radiobox_marked_white_24dp);
        uncheckedDrawable = ContextCompat.getDrawable(getContext() , R.drawable.ic_radiobox_blank_white_24dp);


        // MULTIPLY takes the white icon's drawn pixels to the accent color and leaves transparent
        // ones clear.
        if(checkedDrawable != null)
            checkedDrawable.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor, PorterDuff.Mode.MULTIPLY));
        if(uncheckedDrawable != null)
            uncheckedDrawable.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor, PorterDuff.Mode.MULTIPLY));

        //Buttons
        sortTitle = (RelativeLayout) view.findViewById(R.id.sortByTitle);
        sortGenre = (RelativeLayout) view.findViewById(R.id.sortByGenre);
        sortArtist = (RelativeLayout) view.findViewById(R.id.sortByArtist);
        sortAlbum = (RelativeLayout) view.findViewById(R.id.sortByAlbum);
        sortYear = (RelativeLayout) view.findViewById(R.id.sortByYear);
        //ImageViews
        sortByTitle = (ImageView) view.findViewById(R.id.sort_by_title);
        sortByGenre = (ImageView) view.findViewById(R.id.sort_by_genre);
        sortByArtist = (ImageView) view.findViewById(R.id.sort_by_artist);
        sortByAlbum = (ImageView) view.findViewById(R.id.sort_by_album);
        sortByYear = (ImageView) view.findViewById(R.id.sort_by_year);
        //Listener
        sortTitle.setOnClickListener(this);
        sortGenre.setOnClickListener(this);
        sortArtist.setOnClickListener(this);
        sortAlbum.setOnClickListener(this);
        sortYear.setOnClickListener(this);


        //Initial borders
        sortByTitle.setBackground(uncheckedDrawable);
        // All five start unchecked, so at most one is marked afterwards.
        sortByGenre.setBackground(uncheckedDrawable);
        sortByArtist.setBackground(uncheckedDrawable);
        sortByAlbum.setBackground(uncheckedDrawable);
        sortByYear.setBackground(uncheckedDrawable);

        // The codes are not in screen order: 1 is album and 3 is genre. A stored code outside 0 to
        // 4 leaves every icon unchecked, and no stored value means title.
        int mode = mPrefs.getInt("sortMusicMode", 0);
        if (mode == 0) {
            sortByTitle.setBackground(checkedDrawable);
        } else if (mode == 3) {
            sortByGenre.setBackground(checkedDrawable);
        } else if (mode == 2) {
            sortByArtist.setBackground(checkedDrawable);
        } else if (mode == 1) {
            sortByAlbum.setBackground(checkedDrawable);
        } else if (mode == 4) {
            sortByYear.setBackground(checkedDrawable);
        }


        builder.setTitle("Sort list").setView(view).setCancelable(true)
                .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        // getArguments must be non-null, so the dialog needs an arguments bundle even when
        // useActivity is false. With useActivity true the activity from setActivity is cast,
        // otherwise the fragment from setFragment. The chosen object must implement
        // SortListener.SortMusic, or the cast throws ClassCastException.
        boolean isActivity = getArguments().getBoolean("useActivity", false);
        if(!isActivity)
            listener = (SortListener.SortMusic)fragment;
        else
            listener = (SortListener.SortMusic)activity;
        return builder.create();
    }

    @Override
    public void onClick(View v) {
        // The listener is called directly, so it must be non-null here. It runs before the code is
        // written, so during the call the file still holds the previous mode.
        if (v.getId() == R.id.sortByTitle) {
            listener.sortByTitle();
            mEditor.putInt("sortMusicMode", 0);
            mEditor.apply();
            dismiss();
        } else if (v.getId() == R.id.sortByGenre) {
            listener.sortByGenre();
            mEditor.putInt("sortMusicMode", 3);
            mEditor.apply();
            dismiss();
        } else if (v.getId() == R.id.sortByArtist) {
            listener.sortByArtist();
            mEditor.putInt("sortMusicMode", 2);
            mEditor.apply();
            dismiss();
        } else if (v.getId() == R.id.sortByAlbum) {
            listener.sortByAlbum();
            mEditor.putInt("sortMusicMode", 1);
            mEditor.apply();
            dismiss();
        } else if (v.getId() == R.id.sortByYear) {
            // The year row calls sortByReleaseDate and stores code 4; picking it makes the next
            // dialog mark the year icon.
            listener.sortByReleaseDate();
            mEditor.putInt("sortMusicMode", 4);
            mEditor.apply();
            // Dismissal sits inside each branch, so a click from any other view would leave the
            // dialog open.
            dismiss();
        }

    }

    /**
     * Used only when useActivity is false.
     */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Used only when useActivity is true.
     */
    public void setActivity(AppCompatActivity activity) {
        this.activity = activity;
    }


}
