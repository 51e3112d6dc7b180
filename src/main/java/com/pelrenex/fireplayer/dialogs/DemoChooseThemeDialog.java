/*
 * Lets the user pick a light or dark theme with two radio buttons. The choice is stored as the
 * "appliedTheme" int in the default SharedPreferences. When the dialog is built, the button
 * matching the stored value is checked, and then the change listener is attached. Choosing a
 * button writes the new value with commit. The app's launch activity is then started with
 * FLAG_ACTIVITY_CLEAR_TOP so the app restarts with the new setting.
 */
package com.pelrenex.fireplayer.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pelrenex.fireplayer.R;
import com.pelrenex.fireplayer.extras.Constants;

public class DemoChooseThemeDialog extends DialogFragment implements RadioGroup.OnCheckedChangeListener {

    private SharedPreferences settingsPrefs;
    private SharedPreferences.Editor settingsPrefsEditor;
    private RadioGroup radioGroup;
    private RadioButton lightTheme;
    private RadioButton darkTheme;

    public static DemoChooseThemeDialog newInstance() {
        return new DemoChooseThemeDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        settingsPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        settingsPrefsEditor = settingsPrefs.edit();

        View view = getActivity().getLayoutInflater().inflate(R.layout.choose_theme, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setView(view)
                .setTitle("Choose theme");

        radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        lightTheme = (RadioButton) view.findViewById(R.id.lightTheme);
        darkTheme = (RadioButton) view.findViewById(R.id.darkTheme);
        
        // The stored choice is loaded before the listener is attached. Checking a button here
        // would otherwise trigger onCheckedChanged and restart the app as soon as the dialog
        // opens.
        loadDefault();
        
        radioGroup.setOnCheckedChangeListener(this);

        return builder.create();
    }

    public void loadDefault() {
        // When nothing is stored, the light theme is assumed. A stored value that matches neither
        // constant leaves both buttons unchecked.
        int defaultTheme = settingsPrefs.getInt("appliedTheme", Constants.LIGHT_THEME);
        switch(defaultTheme) {
            case Constants.LIGHT_THEME:
                lightTheme.setChecked(true);
                break;
            case Constants.DARK_THEME:
                darkTheme.setChecked(true);
                break;
        }
    }
    
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // This is the launch intent for the app's own package, the same one the home screen uses.
        // FLAG_ACTIVITY_CLEAR_TOP removes any activities above that launch activity on the stack.
        Intent i = getActivity().getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getActivity().getBaseContext().getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        switch (checkedId) {
            case R.id.lightTheme:
                settingsPrefsEditor.putInt("appliedTheme", Constants.LIGHT_THEME);
                // commit writes synchronously, so the new value is stored before the relaunched
                // activity reads "appliedTheme".
                settingsPrefsEditor.commit();
                startActivity(i);
                break;
            case R.id.darkTheme:
                settingsPrefsEditor.putInt("appliedTheme", Constants.DARK_THEME);
                settingsPrefsEditor.commit();
                startActivity(i);
                break;
        }
    }
}
