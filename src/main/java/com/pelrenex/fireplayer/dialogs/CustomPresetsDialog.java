/*
 * Lists the user's saved custom preset files in a dialog and lets the user delete or rename each
 * one. On creation it reads preset paths from PSQLiteAdapter and keeps two lists in step: full
 * paths in customPresetsDB and display names in customPresets. The row adapter shows the name
 * list. Deleting removes the file, the database row and both list entries, then broadcasts
 * "PresetRemoved". Renaming opens RenamePresetDialog, and a receiver listening for "PresetRenamed"
 * rewrites both lists. That receiver is registered in onCreateDialog and unregistered in
 * onDestroy.
 */
package com.pelrenex.fireplayer.dialogs;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrenex.fireplayer.R;
import com.pelrenex.fireplayer.decorations.DividerItemDecoration;
import com.pelrenex.fireplayer.extras.PSQLiteAdapter;
import com.pelrenex.fireplayer.extras.ToasterMessage;

import java.io.File;
import java.util.ArrayList;

public class CustomPresetsDialog extends DialogFragment {

    private RecyclerView customPresetsRecyclerView;
    private ArrayList<String> customPresetsDB;
    private ArrayList<String> customPresets;
    private PSQLiteAdapter psqLiteAdapter = null;
    private CustomPresetsAdapter presetsAdapter = null;
    /**
     * This one Intent is reused for every delete. Each deletePreset call overwrites its
     * "PresetName" extra before sending it, so no value from an earlier delete carries over.
     */
    private final Intent updatePresets = new Intent("PresetRemoved");
    private RelativeLayout songInfoLayout;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.custom_presets_dialog, null);

        IntentFilter filter = new IntentFilter();
        filter.addAction("PresetRenamed");
        // This registration is paired with unregisterReceiver in onDestroy. The receiver reaches
        // presetsAdapter and both lists, so it checks them before using them.
        getActivity().registerReceiver(broadcastReceiver, filter);
        
        psqLiteAdapter = new PSQLiteAdapter(getActivity());
        customPresetsDB = psqLiteAdapter.getPresets();
        customPresets = new ArrayList<>();

        customPresetsRecyclerView = (RecyclerView) view.findViewById(R.id.customPresetsRecyclerView);
        customPresetsRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        songInfoLayout = (RelativeLayout) view.findViewById(R.id.songInfoLayout);

        // customPresetsDB holds full file paths, while customPresets holds display names. For
        // example, ".../Presets/Rock.txt" is shown as "Rock". replace() strips every ".txt" in the
        // name, not only a trailing one. A path whose file is gone is dropped from customPresetsDB
        // too, so a position indexes the same preset in both lists.
        for(String customPreset: new ArrayList<>(customPresetsDB)) {
            File customPresetFile = new File(customPreset);
            
            if(customPresetFile.exists()) {
                customPresets.add(customPresetFile.getName().replace(".txt", ""));
            } else {
                customPresetsDB.remove(customPreset);
            }
        }
        
        // songInfoLayout is the empty-state view and is shown only when no preset is left.
        // deletePreset repeats this check after each delete.
        if(customPresets.size() > 0) {
            songInfoLayout.setVisibility(View.GONE);
        } else {
            songInfoLayout.setVisibility(View.VISIBLE);
        }

        // The adapter gets this same list object rather than a copy. Removals in deletePreset and
        // edits in the receiver therefore change what the RecyclerView shows.
        presetsAdapter = new CustomPresetsAdapter(customPresets);

        customPresetsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        customPresetsRecyclerView.setAdapter(presetsAdapter);

        builder.setView(view);
        builder.setTitle("Edit Custom Presets");

        return builder.create();
    }

    /**
     * Each row uses one click listener for both of its buttons and picks the action by the clicked
     * view's id.
     */
    private class CustomPresetsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView presetNameView;
        private ImageButton deletePresetView;
        private ImageButton renamePresetView;

        public CustomPresetsViewHolder(View itemView) {
            super(itemView);
            presetNameView = (TextView) itemView.findViewById(R.id.presetNameView);
            deletePresetView = (ImageButton) itemView.findViewById(R.id.deletePresetView);
            renamePresetView = (ImageButton) itemView.findViewById(R.id.renamePresetView);

            deletePresetView.setOnClickListener(this);
            renamePresetView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.deletePresetView) {
                // getAdapterPosition gives the row's current index after earlier removals.
                // deletePreset uses that index for both the path list and the name list.
                presetsAdapter.deletePreset(getAdapterPosition());
            } else if(v.getId() == R.id.renamePresetView) {
                RenamePresetDialog renamePresetDialog = new RenamePresetDialog();
                
                Bundle args = new Bundle();
                // The display name, without ".txt", is passed on. The receiver later looks up
                // "OldPresetName" in customPresets, which holds display names, so both sides must
                // use the same form.
                args.putString("PresetName", presetsAdapter.getCustomPresets().get(getAdapterPosition()));
                renamePresetDialog.setArguments(args);
                renamePresetDialog.show(getFragmentManager(), "RenamePresetDialog");
            }
        }
    }

    private class CustomPresetsAdapter extends RecyclerView.Adapter<CustomPresetsViewHolder> {

        /**
         * This empty list is replaced at once by the constructor argument. The field then refers
         * to the dialog's customPresets list.
         */
        private ArrayList<String> customPresets = new ArrayList<>();
        private LayoutInflater inflater = null;

        public CustomPresetsAdapter(ArrayList<String> strings) {
            customPresets = strings;
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public CustomPresetsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.custom_preset_row, parent, false);
            return new CustomPresetsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CustomPresetsViewHolder holder, int position) {
            holder.presetNameView.setText(customPresets.get(position));
        }

        @Override
        public int getItemCount() {
            return customPresets.size();
        }

        /**
         * position must be valid in both customPresetsDB and customPresets. The method works only
         * when external storage reports MEDIA_MOUNTED. MEDIA_UNMOUNTED shows a toast, and any
         * other state does nothing beyond the broadcast and visibility update at the end. The file
         * is deleted first; only if that succeeds are the database row and list entries removed.
         */
        public void deletePreset(int position) {
            File root = Environment.getExternalStorageDirectory();
            // The Presets directory sits directly under the external storage root.
            File presetsDir = new File(root + File.separator + "Presets");
            String presetName = null;

            // When the Presets directory is missing, it is created first and the same deletion
            // steps follow.
            if (!presetsDir.exists()) {
                if (presetsDir.mkdir()) {
                    File presetFile = new File(customPresetsDB.get(position));
                    String state = Environment.getExternalStorageState();
                    if (state.equals(Environment.MEDIA_MOUNTED)) {
                        if (presetFile.exists()) {
                            if (presetFile.delete()) {
                                psqLiteAdapter.deletePreset(presetFile.getAbsolutePath());
                                notifyItemRemoved(position);
                                ToasterMessage.message("Custom preset was deleted", getActivity());
                            } else {
                                ToasterMessage.message("Couldn't delete the custom preset", getActivity());
                            }
                        } else {
                            ToasterMessage.message("Preset does not exist in the memory", getActivity());
                        }
                    } else if (state.equals(Environment.MEDIA_UNMOUNTED)) {
                        ToasterMessage.message("The SDCard was not found.", getActivity());
                    }
                } else {
                    ToasterMessage.message("Couldn't create the presets directory", getActivity());
                }
            } else {
                File presetFile = new File(customPresetsDB.get(position));
                String state = Environment.getExternalStorageState();
                if (state.equals(Environment.MEDIA_MOUNTED)) {
                    if (presetFile.exists()) {
                        if (presetFile.delete()) {
                            psqLiteAdapter.deletePreset(presetFile.getAbsolutePath());
                            // The name is read before either list is changed, because remove(int)
                            // shifts every later entry down by one.
                            presetName = customPresets.get(position);
                            customPresets.remove(position);
                            customPresetsDB.remove(position);
                            // The row is announced as removed only after both lists have lost the
                            // entry, so getItemCount already gives the new size.
                            notifyItemRemoved(position);
                            ToasterMessage.message("Custom preset was deleted", getActivity());
                        } else {
                            ToasterMessage.message("Couldn't delete the custom preset", getActivity());
                        }
                    } else {
                        ToasterMessage.message("Preset does not exist in the memory", getActivity());
                    }
                } else if (state.equals(Environment.MEDIA_UNMOUNTED)) {
                    ToasterMessage.message("The SDCard was not found.", getActivity());
                }
            }

            // The broadcast is sent after every call, whatever the outcome. The extra is null
            // unless the existing-directory branch above deleted the file.
            updatePresets.putExtra("PresetName", presetName);
            getActivity().sendBroadcast(updatePresets);
            
            if(customPresets.size() > 0) {
                songInfoLayout.setVisibility(View.GONE);
            } else {
                songInfoLayout.setVisibility(View.VISIBLE);
            }
        }

        public ArrayList<String> getCustomPresets() {
            return customPresets;
        }
    }

    /**
     * This receiver handles renames reported by RenamePresetDialog. It reads the old and new
     * display names from the intent's extras.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("PresetRenamed")) {
                Bundle extras = intent.getExtras();
                String newPresetName = extras.getString("NewPresetName");
                String oldPresetName = extras.getString("OldPresetName");
                
                // If either name is missing or the adapter is not yet set, the broadcast is
                // ignored.
                if(presetsAdapter != null && (newPresetName != null && oldPresetName != null) && customPresets != null) {
                    // remove(Object) drops only the first matching name. The new name is appended,
                    // so a renamed preset moves to the end of the list. Its path moves with it in
                    // customPresetsDB, so a position still finds the same file.
                    File renamed = new File(customPresetsDB.remove(customPresets.indexOf(oldPresetName)));
                    customPresetsDB.add(new File(renamed.getParent(), newPresetName + ".txt").getAbsolutePath());
                    customPresets.remove(oldPresetName);
                    customPresets.add(newPresetName);
                    // The whole list is refreshed, not one item. The renamed entry leaves its old
                    // position and is appended at the end, so every index after it changes.
                    presetsAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        
        try {
            // unregisterReceiver throws IllegalArgumentException if the receiver is not
            // registered, for example when onCreateDialog never ran. The catch stops that from
            // crashing teardown. The "" + prefix makes the log message "null" instead of passing
            // null when the exception has no message.
            getActivity().unregisterReceiver(broadcastReceiver);
        } catch(Exception e) {
            Log.d("RivalsFirePlayer", "" + e.getMessage());
        }
    }
}
