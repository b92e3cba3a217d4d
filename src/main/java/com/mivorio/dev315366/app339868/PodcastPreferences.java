/*
 * Builds a settings screen from the podcast_prefs XML resource and offers a static reader for the
 * saved default play mode, which falls back to STREAM when nothing is stored. While the screen is
 * resumed, it listens for preference changes and copies each changed list preference's chosen
 * entry into its summary. The listener is registered in onResume and removed in onPause, so
 * callbacks arrive only while the screen is in front.
 */
package com.mivorio.dev315366.app339868;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * The preference activity for the podcast player app.
 */
public class PodcastPreferences extends SherlockPreferenceActivity
		implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Set in onCreate and read in onResume, so the XML must declare a ListPreference keyed
	 * DEFAULT_PLAY_MODE or onResume would dereference null.
	 */
	private ListPreference playModePreference;

	/**
	 * The stored string must exactly match a SourceType constant name, because valueOf throws for
	 * any other value; for example "STREAM" maps to SourceType.STREAM.
	 */
	public static SourceType getDefaultPlayMode(Context context) {
		SourceType result = SourceType.STREAM;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		if (prefs != null) {
			String value = prefs.getString("DEFAULT_PLAY_MODE", SourceType.STREAM.name());
			result = SourceType.valueOf(value);
		}

		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.podcast_prefs);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setDisplayOptions(actionBar, true, false);
			actionBar.setTitle(getString(R.string.app_name));
			actionBar.setHomeButtonEnabled(false);
		}

		// Get a reference to the play mode list.
		playModePreference = (ListPreference)getPreferenceScreen().findPreference("DEFAULT_PLAY_MODE");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Update the summary of the play mode list to the currently selected value.
		playModePreference.setSummary(playModePreference.getEntry().toString());

		// Monitor all preferences for any changes.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (prefs != null) {
			prefs.registerOnSharedPreferenceChangeListener(this);
		}
	}

	@Override
	protected void onPause() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (prefs != null) {
			prefs.unregisterOnSharedPreferenceChangeListener(this);
		}

		super.onPause();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// findPreference returns null for keys not on this screen, and the instanceof test below
		// is false for null, so such changes are ignored.
		Preference preference = findPreference(key);

		// Update any list preference summaries when the user changes them.
		if (preference instanceof ListPreference) {
			ListPreference listPref = (ListPreference)preference;
			preference.setSummary(listPref.getEntry());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		ActivityTracker.onStop(this);
	}
}
