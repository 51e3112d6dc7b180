/*
 * Shows a dialog listing four playback modes, next, shuffle, previous and AI, as rows with
 * radio-box icons. onCreateDialog tints the icons with the accent colour, reads the
 * "playbackOption" string from the "playbackPreferences" file and marks the matching row. Tapping
 * a row runs onClick, which stores that row's string, commits it and dismisses the dialog, so the
 * next opening shows the new choice. The strings written in onClick must stay equal to those
 * compared in onCreateDialog, or the stored mode will show as next.
 */
package com.pelrenex.fireplayer.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelrenex.fireplayer.R;
import com.pelrenex.fireplayer.extras.Utilities;

public class PlaybackSettingsDialog extends DialogFragment implements View.OnClickListener
{
    private ImageView nextImg, shuffleImg, prevImg, enableAIImg;
    private RelativeLayout nextPlayback, shufflePlayback, prevPlayback, aiPlayback;

    /**
     * Created fresh in each onCreateDialog and shared by all four icons.
     */
    private Drawable checkedDrawable, uncheckedDrawable;

    /**
     * playbackPref holds the chosen mode, and its editor is created in onCreateDialog and reused
     * by onClick, so onClick relies on onCreateDialog having run first.
     */
    private SharedPreferences playbackPref, mPrefs;
    private SharedPreferences.Editor playbackPrefEditor;

    /**
     * Takes no arguments, because the dialog reads all its state from shared preferences.
     */
    public static PlaybackSettingsDialog newInstance()
    {
        return new PlaybackSettingsDialog();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();

        checkedDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_radiobox_marked_white_24dp);
        uncheckedDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_radiobox_blank_white_24dp);

        // MULTIPLY with the white icons yields icons in the accent colour, since white multiplied
        // by any colour gives that colour.
        if (checkedDrawable != null)
            checkedDrawable.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor, PorterDuff.Mode.MULTIPLY));
        if (uncheckedDrawable != null)
            uncheckedDrawable.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor, PorterDuff.Mode.MULTIPLY));

        playbackPref = getActivity().getSharedPreferences("playbackPreferences", Context.MODE_PRIVATE);
        playbackPrefEditor = playbackPref.edit();

        mPrefs = getContext().getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);

        View view = layoutInflater.inflate(R.layout.playback_options_layout, null);
        // No buttons are added, so the dialog closes only through a row tap or the usual cancel
        // gestures.
        builder.setView(view).setTitle("Playback settings");

        nextImg = (ImageView) view.findViewById(R.id.nextPlaybackImg);
        shuffleImg = (ImageView) view.findViewById(R.id.shuffleImg);
        prevImg = (ImageView) view.findViewById(R.id.previousImg);
        enableAIImg = (ImageView) view.findViewById(R.id.AIImg);

        nextPlayback = (RelativeLayout) view.findViewById(R.id.nextPlayback);
        shufflePlayback = (RelativeLayout) view.findViewById(R.id.shufflePlayback);
        prevPlayback = (RelativeLayout) view.findViewById(R.id.prevPlayback);
        aiPlayback = (RelativeLayout) view.findViewById(R.id.aiPlayback);

        // All four rows share this fragment as their listener, and onClick tells them apart by
        // view id.
        nextPlayback.setOnClickListener(this);
        shufflePlayback.setOnClickListener(this);
        prevPlayback.setOnClickListener(this);
        aiPlayback.setOnClickListener(this);

        String playbackMode = playbackPref.getString("playbackOption", "none");

        // Every icon starts unchecked, then each branch below marks one, so exactly one row
        // appears selected.
        nextImg.setBackground(uncheckedDrawable);
        shuffleImg.setBackground(uncheckedDrawable);
        prevImg.setBackground(uncheckedDrawable);
        enableAIImg.setBackground(uncheckedDrawable);

        if (playbackMode.equals("nextOption"))
        {
            nextImg.setBackground(checkedDrawable);
        } else if (playbackMode.equals("shuffleOption"))
        {
            shuffleImg.setBackground(checkedDrawable);
        } else if (playbackMode.equals("prevOption"))
        {
            prevImg.setBackground(checkedDrawable);
        }
        else if (playbackMode.equals("AI_PLAYBACK"))
        {
            enableAIImg.setBackground(checkedDrawable);
        }
        else
        {
            // Any unrecognised value, including the "none" default when nothing is stored yet,
            // shows next as selected; "none" itself stays in storage until a row is tapped.
            nextImg.setBackground(checkedDrawable);
        }

        return builder.create();
    }

    @Override
    public void onClick(View v)
    {
        // Clicks from views other than the four rows fall through the switch with no effect.
        switch (v.getId())
        {
            case R.id.nextPlayback:
                playbackPrefEditor.putString("playbackOption", "nextOption");
                // commit() writes synchronously, so the value is stored before dismiss() closes
                // the dialog.
                playbackPrefEditor.commit();
                dismiss();
                break;

            case R.id.shufflePlayback:
                playbackPrefEditor.putString("playbackOption", "shuffleOption");
                playbackPrefEditor.commit();
                dismiss();
                break;

            case R.id.prevPlayback:
                playbackPrefEditor.putString("playbackOption", "prevOption");
                playbackPrefEditor.commit();
                dismiss();
                break;

            case R.id.aiPlayback:
                playbackPrefEditor.putString("playbackOption", "AI_PLAYBACK");
                playbackPrefEditor.commit();
                dismiss();
                break;
        }
    }
}
