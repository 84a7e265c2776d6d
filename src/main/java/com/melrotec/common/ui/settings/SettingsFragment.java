package com.melrotec.common.ui.settings;

import android.os.Bundle;

import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.melrotec.fitness.R;

/**
 * The user's settings: the coach type ("voice" or "sound") and the weight in kilograms, which
 * AppPreferences reads back from the default SharedPreferences.
 */
public class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings, rootKey);

        EditTextPreference weight = (EditTextPreference) findPreference("weight");
        weight.setSummary(getString(R.string.screens_weight_summary, weight.getText()));
        weight.setOnPreferenceChangeListener((preference, newValue) -> {
            // Only whole kilograms from 1 to 999 are stored; anything else keeps the old weight.
            String value = (String) newValue;
            if (!value.matches("[1-9]\\d{0,2}")) {
                return false;
            }
            preference.setSummary(getString(R.string.screens_weight_summary, value));
            return true;
        });
    }
}
