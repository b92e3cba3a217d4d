package com.mivorio.dev315366.app339868;

import static org.junit.Assert.assertEquals;

import android.preference.ListPreference;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PodcastPreferencesTest {
    @Test
    public void summaryShowsTheStoredModeAndANewChoiceIsReadBack() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("DEFAULT_PLAY_MODE", "DOWNLOAD").commit();

        PodcastPreferences activity = Robolectric.buildActivity(PodcastPreferences.class).setup().get();
        ListPreference playMode = (ListPreference) activity.findPreference("DEFAULT_PLAY_MODE");
        assertEquals("Download first", playMode.getSummary().toString());

        playMode.setValue("STREAM");

        assertEquals(SourceType.STREAM, PodcastPreferences.getDefaultPlayMode(activity));
        assertEquals("Stream", playMode.getSummary().toString());
    }
}
