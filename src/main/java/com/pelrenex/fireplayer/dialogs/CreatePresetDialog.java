/*
 * Shows a dialog that saves the short values passed in the "PresetsArray" argument under a name
 * the user types. The values are written as text, one per line, to Presets/<name>.txt under the
 * external storage root. A new file is also recorded through the database adapter, while an
 * existing one is rewritten in place. When a file is written, a "PresetAdded" broadcast carries
 * the name. The text watcher, attached in onStart, keeps presetName and presetFile current and
 * relabels the positive button, so the caller must supply the arguments before the dialog is
 * shown.
 */
package com.pelrenex.fireplayer.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pelrenex.fireplayer.R;
import com.pelrenex.fireplayer.extras.PSQLiteAdapter;
import com.pelrenex.fireplayer.extras.ToasterMessage;
import com.pelrenex.fireplayer.extras.Utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CreatePresetDialog extends DialogFragment {
    /**
     * Filled from the arguments in onCreateDialog; each value becomes one line of the preset file.
     */
    private short[] presets;
    private final File root = Environment.getExternalStorageDirectory();
    /**
     * The Presets folder directly under the external storage root, for example <root>/Presets.
     */
    private final File presetsDir = new File(root + File.separator + "Presets");
    /**
     * Rebuilt from the name on every edit; it stays null until the first edit, and then nothing is
     * written.
     */
    private File presetFile = null;
    private PSQLiteAdapter psqLiteAdapter;
    private String presetName = null;
    /**
     * One intent is reused, so each save replaces its "PresetName" extra with the latest name.
     */
    private final Intent updatePresets = new Intent("PresetAdded");
    private EditText presetNameEdit;

    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.create_preset,null);

        psqLiteAdapter = new PSQLiteAdapter(getActivity());
        presetNameEdit = (EditText) dialogView.findViewById(R.id.presetNameEdit);
        Utilities.setCursorDrawableColor(presetNameEdit,Utilities.accentColor);
        presetNameEdit.getBackground().setColorFilter(Utilities.accentColor, PorterDuff.Mode.SRC_IN);
        presets = getArguments().getShortArray("PresetsArray");

        return builder.setView(dialogView).setTitle("Create new preset").setCancelable(true).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getDialog().dismiss();
            }
        }).setPositiveButton("Create", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // An empty name and a name of exactly one space are refused just like null; the
                // dialog then closes without saving.
                if(presetName != null && (!presetName.equals("") && !presetName.equals(" "))){
                    // The Presets folder is created when absent so that the file stream below can
                    // open a file inside it.
                    if(!presetsDir.exists()){
                        presetsDir.mkdir();
                    }
                    FileOutputStream stream;
                    boolean saved = false;
                    String state = Environment.getExternalStorageState();

                    // Writing happens only on mounted external storage; otherwise saved stays
                    // false and no message is shown.
                    if(Environment.MEDIA_MOUNTED.equals(state)){
                        try {
                            if(presetFile != null){
                                if(!presetFile.exists()){
                                    stream = new FileOutputStream(presetFile);

                                    // One band level per line
                                    for( short preset : presets){
                                        // For example, presets {300, -150} give the file text
                                        // "300\n-150\n".
                                        stream.write((preset + "\n").getBytes());
                                    }

                                    // Only a newly created file is recorded through the adapter;
                                    // the overwrite branch below rewrites the contents without a
                                    // new entry.
                                    psqLiteAdapter.putPreset(presetFile.getAbsolutePath());
                                    stream.close();
                                    saved = true;

                                }else{
                                    // An existing file is deleted and then recreated, so its old
                                    // lines are gone; if the delete fails the user is told and
                                    // saved stays false.
                                    if(presetFile.delete()){
                                        stream = new FileOutputStream(presetFile);

                                        for( short preset : presets){
                                            stream.write((preset + "\n").getBytes());
                                        }

                                        stream.close();
                                        saved = true;
                                    }else{
                                        ToasterMessage.message("File cannot be overwritten", getActivity());
                                    }
                                }
                            }

                        } catch (IOException e){
                            // Any IOException while opening or writing ends the attempt with this
                            // message, and saved remains false.
                            ToasterMessage.message("Couldn't save the preset", getActivity());
                        }
                    }
                    // Only a preset whose file was written is announced.
                    if(saved){
                        ToasterMessage.message("New preset was saved", getActivity());
                        updatePresets.putExtra("PresetName",presetName);
                        getActivity().sendBroadcast(updatePresets);
                    }
                }
                    // The dialog closes in every case, whether or not the preset was saved.
                    getDialog().dismiss();
            }
        }).show();
    }

    /**
     * The buttons exist only after the dialog is shown, so tinting and the watcher that relabels
     * the positive button are set up here.
     */
    @Override
    public void onStart() {
        super.onStart();
        final Button positiveButton = ((AlertDialog) getDialog()).getButton(Dialog.BUTTON_POSITIVE);
        Button negativeButton = ((AlertDialog) getDialog()).getButton(Dialog.BUTTON_NEGATIVE);

        if(positiveButton != null)
            positiveButton.setTextColor(Utilities.accentColor);

        if( negativeButton != null)
            negativeButton.setTextColor(Utilities.accentColor);

        presetNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                presetName = s.toString();
                // For example, typing "Bass" points presetFile at Presets/Bass.txt, and its
                // existence is checked on each edit so the label shows whether saving will
                // overwrite.
                presetFile = new File(presetsDir, presetName + ".txt");

                if(presetFile.exists()){
                    positiveButton.setText("OVERWRITE");
                }else{
                    positiveButton.setText("SAVE");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
