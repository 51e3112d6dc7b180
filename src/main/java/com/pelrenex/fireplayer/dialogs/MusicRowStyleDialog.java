/*
 * Provides a settings-screen dialog where the user picks square or round album images for song
 * rows. The constructor turns off the preference's own persistence and opens the default shared
 * preferences. onBindDialogView checks the radio button for the stored "SongRowStyle" int via
 * loadDefault and then listens for changes. Each change writes the new int, commits it and
 * restarts the app's launch activity with CLEAR_TOP.
 */
package com.pelrenex.fireplayer.dialogs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pelrenex.fireplayer.R;
import com.pelrenex.fireplayer.extras.Constants;

public class MusicRowStyleDialog extends DialogPreference
{
    private RadioGroup radioGroup;
    private RadioButton squareAlbum, roundAlbum;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    public MusicRowStyleDialog(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Persistence is off because the choice is written by hand under "SongRowStyle" instead of
        // under this preference's key.
        setPersistent(false);
        setDialogLayoutResource(R.layout.row_style_chooser);

        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // One editor is kept for the life of the preference and reused by every change.
        prefsEditor = prefs.edit();
    }

    @Override
    protected void onBindDialogView(View view)
    {
        super.onBindDialogView(view);

        final Intent i = getContext().getPackageManager().getLaunchIntentForPackage(getContext().getPackageName());
        // CLEAR_TOP brings the launch activity back on top of the existing task and finishes the
        // activities above it.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);

        squareAlbum = (RadioButton) view.findViewById(R.id.squareAlbum);
        roundAlbum = (RadioButton) view.findViewById(R.id.roundAlbum);

        // The saved choice is checked before the listener is attached, so setting it here neither
        // writes the preference nor restarts the app.
        loadDefault();


        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                if (checkedId == R.id.squareAlbum)
                {
                    prefsEditor.putInt("SongRowStyle", Constants.SQUARE_ALBUM_IMAGE);
                    prefsEditor.commit();
                    // commit() finishes writing synchronously before the restart, so the
                    // relaunched activity reads the new style.
                    getContext().startActivity(i);
                }
                else if (checkedId == R.id.roundAlbum)
                {
                    prefsEditor.putInt("SongRowStyle", Constants.ROUND_ALBUM_IMAGE);
                    prefsEditor.commit();
                    getContext().startActivity(i);
                }
            }
        });


    }

    public void loadDefault()

    {
        // With no stored value the square style is chosen; a stored value matching neither
        // constant leaves both buttons unchecked.
        int defaultValue = prefs.getInt("SongRowStyle", Constants.SQUARE_ALBUM_IMAGE);
        if(defaultValue == Constants.SQUARE_ALBUM_IMAGE)
            squareAlbum.setChecked(true);
        else if(defaultValue == Constants.ROUND_ALBUM_IMAGE)
            roundAlbum.setChecked(true);
    }
}
