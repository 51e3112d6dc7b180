/*
 * Builds a dialog from the row_style_chooser layout and keeps references to its radio group, its
 * two radio buttons, and the default shared preferences with an editor. The builder adds no
 * buttons, and no listeners are attached here, so the dialog only shows the layout.
 */
package com.pelrenex.fireplayer.dialogs;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pelrenex.fireplayer.R;

public class RowStyleChooserDialog extends DialogFragment {

    private SharedPreferences settingsPrefs;
    private SharedPreferences.Editor settingsPrefsEditor;

    private RadioGroup radioGroup;

    private RadioButton squareAlbum;
    private RadioButton roundAlbum;

    /**
     * Takes no arguments, so a new instance holds no state until onCreateDialog runs.
     */
    public static Fragment newInstance() {
        return new RowStyleChooserDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Uses the app's default preferences file, not the named sharedPreferences file that the
        // sort and sleep dialogs open.
        settingsPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        settingsPrefsEditor = settingsPrefs.edit();

        View view = getActivity().getLayoutInflater().inflate(R.layout.row_style_chooser, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);

        radioGroup = view.findViewById(R.id.radioGroup);
        squareAlbum = view.findViewById(R.id.squareAlbum);
        roundAlbum = view.findViewById(R.id.roundAlbum);

        return builder.create();
    }
}
