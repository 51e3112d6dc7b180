package com.pelrenex.fireplayer.dialogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pelrenex.fireplayer.R;

/**
 * Lets the user pick which tab opens first. The choice is stored as an index from 0 to 5 under
 * "StartingTab" in the default shared preferences, not through the preference's own persistence.
 */
public class StartingTabDialog extends DialogPreference implements RadioGroup.OnCheckedChangeListener{
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private RadioGroup radioGroup;
    private RadioButton songsTab,albumsTab,artistsTab,suggestionsTab,genresTab,playlistsTab;

    public StartingTabDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPersistent(false);
        setDialogLayoutResource(R.layout.starting_tab);
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        prefsEditor=prefs.edit();
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        radioGroup = view.findViewById(R.id.radioGroup);
        songsTab = view.findViewById(R.id.songsTab);
        albumsTab = view.findViewById(R.id.albumsTab);
        artistsTab = view.findViewById(R.id.artistsTab);
        suggestionsTab = view.findViewById(R.id.suggestionsTab);
        genresTab = view.findViewById(R.id.genresTab);
        playlistsTab = view.findViewById(R.id.playlistsTab);
        // The saved button is restored before the listener is attached, so opening the dialog does
        // not write the value back.
        loadDefault();
        radioGroup.setOnCheckedChangeListener(this);
    }
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each selection is written at once, not when the dialog is confirmed. The index order
        // here must match loadDefault.
        switch (checkedId) {
            case R.id.songsTab:
                prefsEditor.putInt("StartingTab", 0);
                prefsEditor.apply();
                break;
            case R.id.albumsTab:
                prefsEditor.putInt("StartingTab", 1);
                prefsEditor.apply();
                break;
            case R.id.artistsTab:
                prefsEditor.putInt("StartingTab", 2);
                prefsEditor.apply();
                break;
            case R.id.suggestionsTab:
                prefsEditor.putInt("StartingTab", 3);
                prefsEditor.apply();
                break;
            case R.id.genresTab:
                prefsEditor.putInt("StartingTab", 4);
                prefsEditor.apply();
                break;
            case R.id.playlistsTab:
                prefsEditor.putInt("StartingTab", 5);
                prefsEditor.apply();
                break;
        }

    }

    public void loadDefault(){
    // A missing key selects the songs tab. A stored value outside 0 to 5 leaves no button checked.
    int startingTab=prefs.getInt("StartingTab",0);

    switch (startingTab){
        case 0:
            songsTab.setChecked(true);
            break;
        case 1:
            albumsTab.setChecked(true);
            break;
        case 2:
            artistsTab.setChecked(true);
            break;
        case 3:
            suggestionsTab.setChecked(true);
            break;
        case 4:
            genresTab.setChecked(true);
            break;
        case 5:
            playlistsTab.setChecked(true);
            break;

    }

    }
}
