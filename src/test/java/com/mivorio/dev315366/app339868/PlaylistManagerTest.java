/*
 * Drives Radio57106_PlaylistManager without the activity. The tests build EXPAND, LOAD and CANCEL
 * intents from string prefixes and call the service's handlers directly, so every broadcast is
 * recorded by the time the call returns. The current playlist is held statically by the manager
 * class and outlives each test, so it is reset before each one. The tests check the order of
 * broadcasts, the STATUS extra, the saved file and the round trip from expanding to loading.
 */
package com.mivorio.dev315366.app339868;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Radio57106's playlist manager, with its intents delivered to onHandleIntent by the test. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    private static final String ACTION = "com.mivorio.dev315366.app339868.Radio57106.PlaylistManager.action.";
    private static final String BROADCAST = "com.mivorio.dev315366.app339868.Radio57106.PlaylistManager.broadcast.";
    /**
     * The extra prefix leaves out the station name that the action and broadcast prefixes carry.
     */
    private static final String EXTRA = "com.mivorio.dev315366.app339868.PlaylistManager.extra.";
    private static final String FILE = "Radio57106_playlist.json";

    private Application application;
    private Radio57106_PlaylistManager manager;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        manager = Robolectric.buildService(Radio57106_PlaylistManager.class).create().get();
        // Static state would otherwise carry one test's playlist into the next.
        Radio57106_PlaylistManager.setCurrentPlaylist(null);
    }

    private Intent lastBroadcast() {
        List<Intent> broadcasts = shadowOf(application).getBroadcastIntents();
        // Throws if nothing has been broadcast yet.
        return broadcasts.get(broadcasts.size() - 1);
    }

    private void expand() {
        // Expanding starts from a playlist built for the station's path. The intent then names the
        // four resource arrays that describe its tracks.
        Radio57106_PlaylistManager.setCurrentPlaylist(new PlaylistExpander(application)
                .setPath("Radio57106/radio_playlist_339868_315366_57106").build());
        Intent intent = new Intent(ACTION + "EXPAND");
        intent.putExtra(EXTRA + "FILES_RES_ID", R.array.Radio57106_track_files);
        intent.putExtra(EXTRA + "TITLES_RES_ID", R.array.Radio57106_track_titles);
        intent.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Radio57106_track_descriptions);
        intent.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Radio57106_track_types);
        intent.putExtra(EXTRA + "FILENAME", FILE);
        // With this flag set, expanding ends with PLAYLIST_SAVED and the file on disk, as the
        // first test asserts.
        intent.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
        manager.onHandleIntent(intent);
    }

    private void load(String fileName, long maxAge) {
        Intent intent = new Intent(ACTION + "LOAD");
        intent.putExtra(EXTRA + "FILENAME", fileName);
        // Maximum age in milliseconds; an older file is reported with status STALE.
        intent.putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
        manager.onHandleIntent(intent);
    }

    @Test
    public void expandBuildsBroadcastsAndSavesThePlaylistThatLoadReadsBack() {
        expand();
        Playlist expanded = Radio57106_PlaylistManager.getCurrentPlaylist();
        assertEquals(3, expanded.size());
        // The folder matches the first segment of the path given to the expander.
        assertEquals("Radio57106", expanded.getFolder());
        List<Intent> broadcasts = shadowOf(application).getBroadcastIntents();
        assertEquals(BROADCAST + "PLAYLIST_EXPANDED", broadcasts.get(0).getAction());
        assertEquals(BROADCAST + "PLAYLIST_SAVED", lastBroadcast().getAction());
        assertTrue(application.getFileStreamPath(FILE).exists());

        // Clearing it makes sure the playlist checked next came from the file, not from memory.
        Radio57106_PlaylistManager.setCurrentPlaylist(null);
        load(FILE, 60000L);
        assertEquals(BROADCAST + "PLAYLIST_LOADED", lastBroadcast().getAction());
        Playlist loaded = Radio57106_PlaylistManager.getCurrentPlaylist();
        assertTrue(loaded.contentEquals(expanded));
        // The third item's live-stream source type survives the save and the load.
        assertEquals(SourceType.LIVE_STREAM, loaded.getItem(2).getSourceType());
    }

    @Test
    public void loadReportsAStaleFileAndAMissingOne() throws InterruptedException {
        expand();
        // After 20 ms the file is older than the 5 ms limit below, so it must read as STALE.
        Thread.sleep(20);
        load(FILE, 5L);
        assertEquals(BROADCAST + "PLAYLIST_NOT_LOADED", lastBroadcast().getAction());
        assertEquals("STALE", lastBroadcast().getStringExtra(EXTRA + "STATUS"));

        // A name with no file behind it gives NOT_LOADED with status NOT_FOUND.
        load("missing.json", 60000L);
        assertEquals(BROADCAST + "PLAYLIST_NOT_LOADED", lastBroadcast().getAction());
        assertEquals("NOT_FOUND", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
    }

    @Test
    public void expandAfterCancelReportsTheCancelOnce() {
        // The cancel goes through onStartCommand, while the expand goes through onHandleIntent.
        // The expand must still see the cancel and report it.
        manager.onStartCommand(new Intent(ACTION + "CANCEL"), 0, 1);
        expand();
        int errors = 0;
        for (Intent broadcast : shadowOf(application).getBroadcastIntents()) {
            if ((BROADCAST + "ERROR").equals(broadcast.getAction())) {
                errors++;
                assertEquals("CANCELLED_EXPANDING", broadcast.getStringExtra(EXTRA + "STATUS"));
            }
        }
        // Exactly one ERROR broadcast: the cancel is reported once.
        assertEquals(1, errors);
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING,
                Radio57106_PlaylistManager.readStatus(manager));
    }
}
