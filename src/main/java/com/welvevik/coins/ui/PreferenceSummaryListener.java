/*
 * Keeps the summary of the coin sort-order list preference in step with the value being picked.
 * Each of three known values maps to its own summary string.
 */
package com.welvevik.coins.ui;

import android.preference.ListPreference;
import android.preference.Preference;

class PreferenceSummaryListener implements Preference.OnPreferenceChangeListener {
    final PreferencesActivity preferencesActivity;
    final ListPreference summaryPreference;
    final String dateDescSummary;
    final String dateAscSummary;
    final String nameSummary;

    PreferenceSummaryListener(PreferencesActivity preferencesActivity, ListPreference summaryPreference, String dateDescSummary, String dateAscSummary, String nameSummary) {
        this.preferencesActivity = preferencesActivity;
        this.summaryPreference = summaryPreference;
        this.dateDescSummary = dateDescSummary;
        this.dateAscSummary = dateAscSummary;
        this.nameSummary = nameSummary;
    }

    /**
     * Runs before the value is stored. An unrecognised value leaves the summary as it was, and the
     * true return always lets the new value be saved.
     */
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (newValue.equals("coins_sort_date_desc")) {
            summaryPreference.setSummary(dateDescSummary);

        } else if (newValue.equals("coins_sort_date_asc")) {
            summaryPreference.setSummary(dateAscSummary);

        } else if (newValue.equals("coins_sort_name")) {
            summaryPreference.setSummary(nameSummary);

        }

        return true;
    }
}
