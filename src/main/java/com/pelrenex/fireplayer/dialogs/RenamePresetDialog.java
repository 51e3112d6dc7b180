/*
 * Asks for a new name for a preset and renames its text file in the "Presets" folder under
 * external storage. The old name comes from the "PresetName" argument. On the Rename button the
 * file is moved, the database entry for the old path is replaced by one for the new path, a toast
 * reports the outcome, and a "PresetRenamed" broadcast carries both names for listeners.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.pelrenex.fireplayer.R;
import com.pelrenex.fireplayer.extras.PSQLiteAdapter;
import com.pelrenex.fireplayer.extras.ToasterMessage;
import com.pelrenex.fireplayer.extras.Utilities;

import java.io.File;

public class RenamePresetDialog extends DialogFragment {

    private EditText renameView;
    private File root = Environment.getExternalStorageDirectory();
    /**
     * The folder is fixed when the fragment is created; every preset file sits directly in it as
     * name.txt.
     */
    private File dir = new File(root + File.separator + "Presets");
    /**
     * Created in onCreateDialog, so it exists before the Rename button can call renamePresetFile.
     */
    private PSQLiteAdapter psqliteAdapter = null;
    /**
     * One Intent reused for each broadcast; putExtra replaces the two name extras on each
     * successful rename.
     */
    private final Intent updatePresets = new Intent("PresetRenamed");

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View renameLayout = inflater.inflate(R.layout.rename_layout, null);

        renameView = (EditText) renameLayout.findViewById(R.id.renameView);
        Utilities.setCursorDrawableColor(renameView, Utilities.accentColor);
        renameView.getBackground().setColorFilter(Utilities.accentColor, PorterDuff.Mode.SRC_IN);

        psqliteAdapter = new PSQLiteAdapter(getActivity());
        final String oldPresetName = getArguments().getString("PresetName");

        builder.setView(renameLayout).setTitle("Rename \"" + oldPresetName + "\" to")
                .setPositiveButton("Rename", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A missing argument skips the rename; the button still closes the dialog.
                        if (oldPresetName != null) {
                            renamePresetFile(renameView.getText().toString(), oldPresetName);
                        }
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

    private void renamePresetFile(String newPresetName, String oldPresetName){
        // The typed text is used as is with ".txt" appended; for "Rock" the file is
        // Presets/Rock.txt.
        File newPresetFile = new File(dir, newPresetName + ".txt");
        File oldPresetFile = new File(dir, oldPresetName + ".txt");
        // An existing target stops the rename, so renameTo never replaces another preset.
        if(!newPresetFile.exists()){
            // The database and broadcast are updated only when renameTo reports success.
            if(oldPresetFile.renameTo(newPresetFile)){
                psqliteAdapter.deletePreset(oldPresetFile.getAbsolutePath());
                psqliteAdapter.putPreset(newPresetFile.getAbsolutePath());
                ToasterMessage.message("Preset renamed successfully", getActivity());
                updatePresets.putExtra("NewPresetName", newPresetName);
                updatePresets.putExtra("OldPresetName", oldPresetName);
                getActivity().sendBroadcast(updatePresets);
            } else {
                ToasterMessage.message("Failed to rename the preset", getActivity());
            }
        } else {
            ToasterMessage.message("A preset with that name already exists", getActivity());
        }
    }
}
