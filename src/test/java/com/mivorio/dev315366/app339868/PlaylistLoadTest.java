/*
 * Checks how Radio57106 keeps its playlist across starts, driving the real activity lifecycle.
 * Device delivers the intents the screen starts, since Robolectric would not run them. Each start
 * collects only the playlist manager's broadcasts, with their common prefix cut off. The second
 * test pushes the saved file's savedTime two days back so that the next start has to rebuild and
 * save the playlist again.
 */
package com.mivorio.dev315366.app339868;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * A station's playlist across starts: built from the arrays and saved on the first, loaded back
 * on the next, and rebuilt once the saved copy is more than a day old.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistLoadTest {
    /**
     * Prefix shared by the playlist manager's broadcast actions; the tests compare only what
     * follows it.
     */
    private static final String BROADCAST =
            "com.mivorio.dev315366.app339868.Radio57106.PlaylistManager.broadcast.";

    private final Application app = RuntimeEnvironment.getApplication();
    private Device device;

    @Before
    public void setUp() {
        // A fresh Device per test creates its own service instances and binder hookups.
        device = new Device();
    }

    /** Opens the station, lets its manager work, closes it; returns the broadcasts it saw. */
    private List<String> openAndClose() {
        // Without this, broadcasts from an earlier start in the same test would be counted again.
        shadowOf(app).clearBroadcastIntents();
        ActivityController<Radio57106> controller = Robolectric.buildActivity(Radio57106.class)
                .setup();
        // The three list rows are checked only after the started intents have run, since the
        // playlist comes from the manager.
        device.run();
        assertEquals(3, controller.get().getListAdapter().getCount());
        controller.pause().stop().destroy();
        // Runs any intents the screen sent while pausing, stopping or being destroyed, before the
        // broadcasts are read.
        device.run();
        List<String> seen = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (intent.getAction().startsWith(BROADCAST)) {
                seen.add(intent.getAction().substring(BROADCAST.length()));
            }
        }
        return seen;
    }

    @Test
    public void firstStartBuildsAndSavesNextStartLoads() {
        List<String> first = openAndClose();
        assertTrue(first.toString(), first.contains("PLAYLIST_NOT_LOADED"));
        assertTrue(first.toString(), first.contains("PLAYLIST_EXPANDED"));
        // The save file exists after the first start, so the next start has something to load.
        assertTrue(app.getFileStreamPath("Radio57106_playlist.json").exists());

        List<String> next = openAndClose();
        assertTrue(next.toString(), next.contains("PLAYLIST_LOADED"));
        // A loaded playlist must not be rebuilt from the resource arrays.
        assertTrue(next.toString(), !next.contains("PLAYLIST_EXPANDED"));
    }

    @Test
    public void expiredPlaylistIsRebuilt() throws Exception {
        openAndClose();
        File file = app.getFileStreamPath("Radio57106_playlist.json");
        JSONObject saved = new JSONObject(new String(Files.readAllBytes(file.toPath()),
                StandardCharsets.UTF_8));
        // 2 × 86400000 ms = 172800000 ms, which dates the save two days back.
        saved.put("savedTime", System.currentTimeMillis() - 2 * 86400000L);
        Files.write(file.toPath(), saved.toString().getBytes(StandardCharsets.UTF_8));

        List<String> next = openAndClose();
        assertTrue(next.toString(), next.contains("PLAYLIST_NOT_LOADED"));
        assertTrue(next.toString(), next.contains("PLAYLIST_EXPANDED"));
        // A savedTime within the last 60000 ms shows the file was written again during this start,
        // not kept from before.
        assertTrue(new JSONObject(new String(Files.readAllBytes(file.toPath()),
                StandardCharsets.UTF_8)).getLong("savedTime") > System.currentTimeMillis() - 60000);
    }
}
