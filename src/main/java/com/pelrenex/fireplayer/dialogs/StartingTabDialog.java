/*
 * Lets the user pick which tab the app opens on, and stores the choice as an int under
 * "StartingTab" in the default shared preferences instead of using the preference's own
 * persistence. When the dialog view is bound, the radio buttons are looked up and the button
 * matching the stored value is checked. Only after that is this class registered as the change
 * listener. Each later click maps the checked button id to a tab constant and writes it at once,
 * so the choice is saved without waiting for the dialog's positive button.
 */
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
import com.pelrenex.fireplayer.extras.Constants;

public class StartingTabDialog extends DialogPreference implements RadioGroup.OnCheckedChangeListener{
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private RadioGroup radioGroup;
    private RadioButton songsTab,albumsTab,artistsTab,suggestionsTab,genresTab,playlistsTab;

    public StartingTabDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Persistence is off because onCheckedChanged writes the value by hand under its own key,
        // not through the DialogPreference value mechanism.
        setPersistent(false);
        setDialogLayoutResource(R.layout.starting_tab);
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // One editor is kept for the object's lifetime and reused for every write, and each
        // apply() commits asynchronously.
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
        // The stored tab is checked before the listener is attached, so restoring it does not fire
        // onCheckedChanged and write the same value again.
        loadDefault();
        radioGroup.setOnCheckedChangeListener(this);
    }
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Ids other than the six buttons match no case and write nothing.
        switch (checkedId) {
            case R.id.songsTab:
                prefsEditor.putInt("StartingTab", Constants.SONGS_TAB);
                prefsEditor.apply();
                break;
            case R.id.albumsTab:
                prefsEditor.putInt("StartingTab", Constants.ALBUMS_TAB);
                prefsEditor.apply();
                break;
            case R.id.artistsTab:
                prefsEditor.putInt("StartingTab", Constants.ARTISTS_TAB);
                prefsEditor.apply();
                break;
            case R.id.suggestionsTab:
                prefsEditor.putInt("StartingTab", Constants.SUGGESTIONS_TAB);
                prefsEditor.apply();
                break;
            case R.id.genresTab:
                prefsEditor.putInt("StartingTab", Constants.GENRES_TAB);
                prefsEditor.apply();
                break;
            case R.id.playlistsTab:
                prefsEditor.putInt("StartingTab", Constants.PLAYLISTS_TAB);
                prefsEditor.apply();
                break;
        }

    }

    /**
     * With no stored value, Songs is checked. A stored number that matches none of the six
     * constants leaves every button unchecked. The button fields stay null until onBindDialogView
     * looks them up, so this must run after that.
     */
    public void loadDefault(){
    int startingTab=prefs.getInt("StartingTab", Constants.SONGS_TAB);

    switch (startingTab){
        case Constants.SONGS_TAB:
            songsTab.setChecked(true);
            break;
        case Constants.ALBUMS_TAB:
            albumsTab.setChecked(true);
            break;
        case Constants.ARTISTS_TAB:
            artistsTab.setChecked(true);
            break;
        case Constants.SUGGESTIONS_TAB:
            suggestionsTab.setChecked(true);
            break;
        case Constants.GENRES_TAB:
            genresTab.setChecked(true);
            break;
        case Constants.PLAYLISTS_TAB:
            playlistsTab.setChecked(true);
            break;

    }

    }
}
