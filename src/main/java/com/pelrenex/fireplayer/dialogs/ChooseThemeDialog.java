/*
 * Preference entry whose dialog offers a light or dark theme through two radio buttons. It stores
 * the choice itself under the appliedTheme int key rather than through the preference framework.
 * When the dialog view is bound it checks the stored theme, and any later change saves the new
 * value and relaunches the app's launch activity.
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

public class ChooseThemeDialog extends DialogPreference implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup radioGroup;
    private RadioButton lightTheme, darkTheme;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    public ChooseThemeDialog(Context context, AttributeSet attrs){
        super(context, attrs);

        // Not persistent, so the framework saves nothing for this key; the class writes
        // appliedTheme through its own editor.
        setPersistent(false);
        setDialogLayoutResource(R.layout.choose_theme);
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        prefsEditor = prefs.edit();
    }

    @Override
    protected void onBindDialogView(View view){
        super.onBindDialogView(view);
        radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        lightTheme = (RadioButton) view.findViewById(R.id.lightTheme);
        darkTheme = (RadioButton) view.findViewById(R.id.darkTheme);
        // The stored theme is checked before the listener is attached, so opening the dialog does
        // not count as a change and relaunch the app.
        loadDefault();
        radioGroup.setOnCheckedChangeListener(this);
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Relaunch the app so the selected theme is applied
        Intent intent = getContext().getPackageManager().getLaunchIntentForPackage(getContext().getPackageName());
        // CLEAR_TOP is added so that if the launch activity is already in the task, the activities
        // above it are removed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        switch(checkedId){
            case R.id.lightTheme:
                prefsEditor.putInt("appliedTheme", Constants.LIGHT_THEME);
                // commit writes synchronously, so the new theme is on disk before the relaunched
                // activity reads it.
                prefsEditor.commit();
                getContext().startActivity(intent);
                break;

            case R.id.darkTheme:
                prefsEditor.putInt("appliedTheme", Constants.DARK_THEME);
                prefsEditor.commit();
                getContext().startActivity(intent);
                break;
        }
    }

    public void loadDefault(){
        // With nothing stored yet the light theme is assumed; a stored value matching neither
        // constant leaves both buttons unchecked.
        int defaultTheme = prefs.getInt("appliedTheme", Constants.LIGHT_THEME);
        switch(defaultTheme){
            case Constants.LIGHT_THEME:
                lightTheme.setChecked(true);
                break;

            case Constants.DARK_THEME:
                darkTheme.setChecked(true);
                break;
        }
    }
}
