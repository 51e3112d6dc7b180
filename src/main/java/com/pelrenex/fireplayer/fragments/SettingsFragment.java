/*
 * Builds the settings screen from R.xml.preferences. A click on the reset-AI preference resets
 * stored AI data through PSQLiteAdapter and shows a confirmation toast.
 */
package com.pelrenex.fireplayer.fragments;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.pelrenex.fireplayer.R;
import com.pelrenex.fireplayer.extras.PSQLiteAdapter;
import com.pelrenex.fireplayer.extras.ToasterMessage;

public class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener{
	private PSQLiteAdapter psqLiteAdapter;
	private Preference resetAi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		psqLiteAdapter = new PSQLiteAdapter(getActivity());
		resetAi= findPreference(getResources().getString(R.string.resetAi));
		resetAi.setOnPreferenceClickListener(this);
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		// The key is matched against the same string resource used to find the preference in
		// onCreate. Returning false leaves the click to default handling.
		if(key.equals(getResources().getString(R.string.resetAi))){
			psqLiteAdapter.resetAI();
			ToasterMessage.message("The AI was reseted to default",getActivity());
		}
		return false;
	}
}
