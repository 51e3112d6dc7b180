/*
 * Shows a sleep-timer dialog in which a circular seek bar picks a number of minutes and a label
 * mirrors it. The positive button passes that value to the hosting MainActivity as milliseconds
 * and minutes, and records SleepTimerEnabled in the sharedPreferences file. The negative button
 * stops a running timer and clears the flag. Preferences are opened in onCreate, which runs before
 * onCreateDialog, so the button label can read the flag while the dialog is built.
 */
package com.pelrenex.fireplayer.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.pelrenex.fireplayer.R;
import com.pelrenex.fireplayer.activities.MainActivity;
import com.pelrenex.fireplayer.customviews.CircularSeekBar;
import com.pelrenex.fireplayer.extras.Utilities;

public class SleeperDialog extends DialogFragment implements CircularSeekBar.OnCircularSeekBarChangeListener {


    private TextView minutes;
    private CircularSeekBar seekbar;
    private SharedPreferences mPrefs;
    private SharedPreferences.Editor mPrefsEditor;
    public static Fragment newInstance() {
        return new SleeperDialog();
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPrefs = getContext().getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        mPrefsEditor = mPrefs.edit();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = getActivity().getLayoutInflater().inflate(R.layout.sleeper_dialog ,null);
        minutes = view.findViewById(R.id.minutes);
        // Set by hand to match setProgress(1) below, because the listener that updates the label
        // is attached only after that call.
        minutes.setText("1 minute(s)");
        seekbar = view.findViewById(R.id.sleeperSeekbar);
        seekbar.setProgress(1);
        seekbar.setOnSeekBarChangeListener(this);
        seekbar.setCircleProgressColor(Utilities.accentColor);
        seekbar.setPointerColor(Utilities.accentColor);



        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view).setTitle("Sleep timer")
                .setPositiveButton("Set timer", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Context context = getContext();
                        if(context instanceof MainActivity){
                            ((MainActivity)context).setTimer(seekbar.getProgress() * 1000 * 60, seekbar.getProgress());
                            mPrefsEditor.putBoolean("SleepTimerEnabled", true);
                            mPrefsEditor.apply();
                        }
                    }
                }).setNegativeButton(mPrefs.getBoolean("SleepTimerEnabled",false) ? "Cancel current timer" : "Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Context context = getContext();
                        if(context instanceof MainActivity){
                            // Reads the flag again at click time, so Close on a dialog with no
                            // running timer does nothing but close.
                            if(mPrefs.getBoolean("SleepTimerEnabled",false)) {
                                ((MainActivity)context).stopTimer();
                                mPrefsEditor.putBoolean("SleepTimerEnabled", false);
                                mPrefsEditor.apply();
                            }
                        }
                    }
                });

        return builder.create();
    }

    @Override
    public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
        // Runs on every change, whether or not the user made it, because fromUser is not checked.
        minutes.setText(String.valueOf(progress) + " minute(s)");
    }

    @Override
    public void onStopTrackingTouch(CircularSeekBar seekBar) {

    }

    @Override
    public void onStartTrackingTouch(CircularSeekBar seekBar) {

    }
}
