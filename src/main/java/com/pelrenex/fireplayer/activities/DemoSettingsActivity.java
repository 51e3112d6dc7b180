/*
 * Shows a settings screen as one RecyclerView list that mixes section headers with setting rows.
 * onCreate reads five string arrays from resources, and setUpSettings flattens them into one list
 * with a Header object before each group. SettingsAdapter then maps each list position to one of
 * four row kinds. Row kinds and click actions are both chosen by fixed adapter positions, so the
 * order built in setUpSettings must match the position checks in getItemViewType and in the
 * holders. The only preference written here is SHOW_DIVIDER, through the shared editor field.
 */
package com.pelrenex.fireplayer.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelrenex.fireplayer.R;
import com.pelrenex.fireplayer.customviews.RoundedImageView;
import com.pelrenex.fireplayer.dialogs.DemoChooseThemeDialog;
import com.pelrenex.fireplayer.dialogs.PlaybackSettingsDialog;
import com.pelrenex.fireplayer.dialogs.RowStyleChooserDialog;
import com.pelrenex.fireplayer.extras.Header;
import com.pelrenex.fireplayer.extras.Utilities;
import com.woalk.apps.lib.colorpicker.ColorPickerDialog;
import com.woalk.apps.lib.colorpicker.ColorPickerSwatch;

import java.util.ArrayList;
import java.util.Collections;

public class DemoSettingsActivity extends AppCompatActivity {

    /**
     * Default shared preferences; the adapter reads SHOW_DIVIDER from here when it binds the
     * checkbox row.
     */
    private SharedPreferences settingsPrefs;
    /**
     * One editor kept for the activity's lifetime and reused by CheckableHolder; each put is
     * followed by apply, which commits to memory at once and writes to disk in the background.
     */
    private SharedPreferences.Editor settingsPrefsEditor;

    private RecyclerView settingsRecycler;
    private SettingsAdapter adapter;

    /**
     * A mixed list of Header entries and plain String setting names. The adapter tells them apart
     * only by position and holder type, then casts.
     */
    private ArrayList<Object> allSettings;

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder; they only
     * need to be distinct.
     */
    private final int TYPE_HEADER = 0;
    private final int TYPE_ITEM = 1;
    private final int TYPE_CHECKABLE = 2;
    private final int TYPE_COLOR_CHOOSER = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so it comes ahead of any layout
        // inflation.
        Utilities.onActivityCreateSetTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Initialize views
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // SharedPreferences
        settingsPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        settingsPrefsEditor = settingsPrefs.edit();

        String[] generalSettings = getResources().getStringArray(R.array.generalSettings);
        String[] appearanceSettings = getResources().getStringArray(R.array.appearanceSettings);
        String[] colorsSettings = getResources().getStringArray(R.array.colorsSettings);
        String[] musicSettings = getResources().getStringArray(R.array.musicSettings);
        String[] aboutSettings = getResources().getStringArray(R.array.aboutSettings);

        // The returned order is header, its items, next header and so on, and the adapter's fixed
        // positions depend on it.
        allSettings = setUpSettings(generalSettings, appearanceSettings,
                colorsSettings, musicSettings, aboutSettings);

        // Adapter & recycler
        adapter = new SettingsAdapter(this, allSettings);
        settingsRecycler = (RecyclerView) findViewById(R.id.settingsRecycler);
        settingsRecycler.setAdapter(adapter);
        // Tells RecyclerView that adapter changes won't alter its own size; nothing here changes
        // the list after creation.
        settingsRecycler.setHasFixedSize(true);
        settingsRecycler.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Builds the flat list in section order. With one General item, three Appearance, three Colors
     * and two Music items, the list is 0 General header, 1 item, 2 Appearance header, 3-5 items, 6
     * Colors header, 7-9 items, 10 Music header, 11-12 items, 13 About header. Those are the
     * header positions getItemViewType expects, and any other array lengths shift every row
     * relative to those checks.
     */
    private ArrayList<Object> setUpSettings(String[] generalSettings, String[] appearanceSettings,
                                            String[] colorsSettings, String[] musicSettings,
                                            String[] aboutSettings) {

        ArrayList<Object> settings = new ArrayList<>();

        // Headers
        Header generalHeader = new Header("General");
        Header appearanceHeader = new Header("Appearance");
        Header colorsHeader = new Header("Colors");
        Header libraryHeader = new Header("Music");
        Header aboutHeader = new Header("About");

        // Adding headers, each followed by its settings
        settings.add(generalHeader);
        // Appends each array element in order as its own String entry; an empty array adds
        // nothing, so two headers end up adjacent.
        Collections.addAll(settings,generalSettings);
        settings.add(appearanceHeader);
        Collections.addAll(settings,appearanceSettings);
        settings.add(colorsHeader);
        Collections.addAll(settings,colorsSettings);
        settings.add(libraryHeader);
        Collections.addAll(settings,musicSettings);
        settings.add(aboutHeader);
        Collections.addAll(settings,aboutSettings);


        return settings;
    }

    /**
     * Holder for section title rows; the text comes from Header.getName at bind time.
     */
    private class HeaderHolder extends RecyclerView.ViewHolder {

        TextView header;

        public HeaderHolder(View itemView) {
            super(itemView);
            header = (TextView) itemView.findViewById(R.id.header);
        }
    }

    /**
     * Plain tappable row. The tap action is picked by the row's adapter position, not by its text.
     */
    private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView settingName;

        public ItemHolder(View itemView) {
            super(itemView);
            settingName = (TextView) itemView.findViewById(R.id.settingName);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current position; it is NO_POSITION (-1) while a
            // layout is pending, which matches no branch, so such a tap does nothing. Position 4
            // is the second Appearance entry in the layout described in setUpSettings.
            if (getAdapterPosition() == 4) {
                // Launch Row Style Chooser Dialog
                RowStyleChooserDialog rowStyleChooserDialog = (RowStyleChooserDialog) RowStyleChooserDialog.newInstance();
                rowStyleChooserDialog.show(getSupportFragmentManager(), "RowStyleChooser");

            } else if (getAdapterPosition() == 7) {
                // Launch choose theme dialog
                DemoChooseThemeDialog demoChooseThemeDialog = DemoChooseThemeDialog.newInstance();
                demoChooseThemeDialog.show(getSupportFragmentManager(), "DemoChooseThemeDialog");

            } else if (getAdapterPosition() == 11) {
                // Launch playback settings dialog
                PlaybackSettingsDialog playbackSettingsDialog = PlaybackSettingsDialog.newInstance();
                playbackSettingsDialog.show(getSupportFragmentManager(), "PlaybackSettingsDialog");

            } else if (getAdapterPosition() == 12) {
                // Launch audio equalizer activity
                Intent equalizerIntent = new Intent(DemoSettingsActivity.this, AudioFxDemo.class);
                startActivity(equalizerIntent);
            }
        }
    }

    /**
     * Checkbox row, used only at position 5; each toggle is written straight to preferences.
     */
    private class CheckableHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {

        TextView settingName;
        TextView settingHint;
        CheckBox checkBox;

        public CheckableHolder(View itemView) {
            super(itemView);
            settingName = (TextView) itemView.findViewById(R.id.settingName);
            settingHint = (TextView) itemView.findViewById(R.id.settingHint);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);

            checkBox.setOnCheckedChangeListener(this);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Show or hide divider
            if (getAdapterPosition() == 5) {
                if (isChecked) {
                    settingsPrefsEditor.putBoolean("SHOW_DIVIDER", true);
                    settingsPrefsEditor.apply();
                } else {
                    settingsPrefsEditor.putBoolean("SHOW_DIVIDER", false);
                    settingsPrefsEditor.apply();
                }
            }
        }
    }

    /**
     * Row with a color swatch image, used for positions 8 and 9; each tap builds a new picker
     * dialog.
     */
    private class ColorChooserHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView colorName;
        RoundedImageView colorImage;

        public ColorChooserHolder(View itemView) {
            super(itemView);
            colorName = (TextView) itemView.findViewById(R.id.colorName);
            colorImage = (RoundedImageView) itemView.findViewById(R.id.colorImage);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (getAdapterPosition() == 8) {
                // Launch choose primary color dialog
                int[] primaryColors = getResources().getIntArray(R.array.primary_colors);
                // A one-element array lets the anonymous listener below assign to it, because Java
                // only lets inner classes capture effectively final locals. It starts at the first
                // primary color, which is passed as the preselected swatch.
                final int[] mSelectedColor = {primaryColors[0]};
                ColorPickerDialog dialog = ColorPickerDialog.newInstance(
                        R.string.color_picker_title, primaryColors,
                        mSelectedColor[0], 4, 2
                );
                dialog.setOnColorSelectedListener(new ColorPickerSwatch.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int color) {
                        mSelectedColor[0] = color;
                    }
                });
                // Shown through the framework getFragmentManager rather than the support manager
                // used in ItemHolder, since show is called with that manager type here.
                dialog.show(getFragmentManager(), "ColorPickerDialog");
            } else if (getAdapterPosition() == 9) {
                // Launch accent colors dialog
                final int[] mSelectedColor = {Color.BLACK};
                int[] accentColors = getResources().getIntArray(R.array.accent_colors);
                ColorPickerDialog dialog = ColorPickerDialog.newInstance(
                        R.string.color_picker_title, accentColors,
                        mSelectedColor[0], 4, 2
                );
                dialog.setOnColorSelectedListener(new ColorPickerSwatch.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int color) {
                        mSelectedColor[0] = color;
                    }
                });
                dialog.show(getFragmentManager(), "ColorPickerDialog");
            }
        }
    }

    /**
     * Adapter over the flat list. The view type, holder class and bound text are all decided by
     * position.
     */
    private class SettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;
        private LayoutInflater layoutInflater;
        private ArrayList<Object> settings = new ArrayList<>();

        public SettingsAdapter(Context context, ArrayList<Object> settings) {
            this.context = context;
            this.settings = settings;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemViewType(int position) {
            // Plain item is the default, so positions 1, 3, 4, 7, 11, 12 and everything from 14
            // onward get an ItemHolder.
            int type = TYPE_ITEM;

            // These must equal the indexes setUpSettings gives the headers, because
            // onBindViewHolder casts the entry at a header position to Header.
            if (position == 0 || position == 2 || position == 6 || position == 10 || position == 13) {
                type = TYPE_HEADER; // Any position with header value should be replaced by
                // header layout
            } else if (position == 5) {
                type = TYPE_CHECKABLE;
            } else if (position == 8 || position == 9) {
                type = TYPE_COLOR_CHOOSER;
            }

            return type;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Stays null only for a viewType outside the four codes, and getItemViewType returns
            // none of those.
            RecyclerView.ViewHolder holder = null;

            // Create different view holder, based on viewType
            if (viewType == TYPE_HEADER) {
                View view = layoutInflater.inflate(R.layout.settings_list_header, parent, false);
                holder = new HeaderHolder(view);

            } else if (viewType == TYPE_ITEM) {
                View view = layoutInflater.inflate(R.layout.settings_item, parent, false);
                holder = new ItemHolder(view);

            } else if (viewType == TYPE_CHECKABLE) {
                View view = layoutInflater.inflate(R.layout.checkable, parent, false);
                holder = new CheckableHolder(view);
            } else if (viewType == TYPE_COLOR_CHOOSER) {
                View view = layoutInflater.inflate(R.layout.item_color_chooser, parent, false);
                holder = new ColorChooserHolder(view);
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Dispatches on holder class. Each branch casts the list entry to the type its
            // position is expected to hold.
            if (holder instanceof HeaderHolder) {
                ((HeaderHolder) holder).header.setText(((Header) settings.get(position)).getName());
            } else if (holder instanceof ItemHolder) {
                ((ItemHolder) holder).settingName.setText((String) settings.get(position));
            } else if (holder instanceof CheckableHolder) {
                ((CheckableHolder) holder).settingName.setText("Show divider");
                ((CheckableHolder) holder).settingHint.setText("Some info");

                // A missing key counts as true, the same default SuggestedSongs uses when it reads
                // SHOW_DIVIDER for its adapter.
                if (settingsPrefs.getBoolean("SHOW_DIVIDER", true)) {
                    ((CheckableHolder) holder).checkBox.setChecked(true);
                } else {
                    ((CheckableHolder) holder).checkBox.setChecked(false);
                }
            } else if (holder instanceof ColorChooserHolder) {
                ((ColorChooserHolder) holder).colorName.setText((String) settings.get(position));
            }
        }

        @Override
        public int getItemCount() {
            // Counts header entries too, so the total is five headers plus every setting string.
            return settings.size();
        }
    }
}
