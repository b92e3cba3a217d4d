package com.mivorio.dev315366.app339868;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start screen's controls, through the screen as a user works it: rows and buttons act on
 * AudioService, the modes are stored and change what the service does next, the time ticks, and
 * the screen survives being recreated.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenTest {
    private static final String EPISODE = "http://localhost:8000/Radio57106/episode.mp3";

    private Device device;
    private ActivityController<Radio57106> controller;
    private Radio57106 screen;
    private AudioService service;

    @Before
    public void setUp() throws Exception {
        device = new Device();
        device.knowTracks("Radio57106", 120000);
        service = device.service(AudioService.class);
    }

    private void open() {
        controller = Robolectric.buildActivity(Radio57106.class).setup();
        screen = controller.get();
        device.run();
    }

    private void tapRow(int position) {
        ListView list = screen.getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        device.run();
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        device.run();
    }

    private void selectMenuItem(int id) {
        MenuBuilder menu = new MenuBuilder(screen);
        screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
        device.run();
    }

    private boolean shown(int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private String stored(String key) {
        SharedPreferences prefs = screen.getSharedPreferences(
                "com.mivorio.dev315366.app339868.AudioActivity", 0);
        return prefs.getString(key, null);
    }

    @Test
    public void rowAndButtonsDrivePlayback() {
        open();
        tapRow(1);
        assertTrue(service.isPlaying());
        assertEquals(EPISODE, service.getCurrentItem().getUri());
        assertTrue(shown(R.id.pause));
        assertFalse(shown(R.id.play));
        assertEquals("Radio57106 Episode", text(R.id.track_title));

        click(R.id.pause);
        assertTrue(service.isPaused());
        assertTrue(shown(R.id.play));
        assertFalse(shown(R.id.pause));

        click(R.id.play);
        assertTrue(service.isPlaying());

        click(R.id.stop);
        assertTrue(service.isStopped());
        assertTrue(shown(R.id.play));
        assertEquals("0:00", text(R.id.time_current));
    }

    @Test
    public void reopenedScreenShowsWhatTheServicePlays() {
        open();
        tapRow(1);
        controller.pause().stop().destroy();
        device.run();

        open();
        assertTrue(service.isPlaying());
        assertTrue(shown(R.id.pause));
        assertEquals("Radio57106 Episode", text(R.id.track_title));
    }

    @Test
    public void timeShowsMinutesAndSecondsWhilePlayingAndBlinksWhilePaused() {
        open();
        tapRow(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        assertTrue(text(R.id.time_current), text(R.id.time_current).matches("1:0[45]"));

        click(R.id.pause);
        boolean hidden = false;
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            hidden |= !shown(R.id.time_current);
        }
        assertTrue(hidden);
    }

    @Test
    public void repeatMenuItemDecidesWhatNextDoesAtTheEndAndIsStored() {
        open();
        selectMenuItem(R.id.repeat_mode_all);
        assertEquals("ALL_TRACKS", stored("REPEAT_MODE"));
        tapRow(2);
        click(R.id.next);
        assertTrue(service.isPlaying());
        assertEquals(0, service.getPlaylist().getCurrentIndex());

        selectMenuItem(R.id.repeat_mode_off);
        assertEquals("OFF", stored("REPEAT_MODE"));
        tapRow(2);
        click(R.id.next);
        assertTrue(service.isStopped());
    }

    @Test
    public void shuffleToggleIsStoredAndReachesTheService() {
        open();
        tapRow(0);
        click(R.id.indicator_shuffle_box);
        assertEquals("SHUFFLE", stored("PLAYLIST_MODE"));
        assertEquals(PlaylistMode.SHUFFLE, service.getPlaylistMode());
        assertEquals("Shuffle is on.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sourceThatFailsShowsTheServiceError() {
        open();
        ShadowMediaPlayer.addException(DataSource.toDataSource(EPISODE),
                new IOException("no route"));
        tapRow(1);
        assertTrue(service.isStopped());
        assertEquals("Unable to play Radio57106 Episode.", text(R.id.track_title));
    }

    @Test
    public void recreatedScreenKeepsTitleAndListPosition() throws Exception {
        // A saved playlist long enough to scroll.
        List<AudioItem> items = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            items.add(new AudioItem("Track " + i, "", "jingle.wav", SourceType.ASSET));
        }
        new PlaylistFile(new Playlist("Radio57106/radio_playlist_339868_315366_57106", null, items,
                null)).save(RuntimeEnvironment.getApplication(), "Radio57106_playlist.json");
        open();
        tapRow(1);
        screen.getListView().setSelection(30);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30, screen.getListView().getFirstVisiblePosition());

        controller.recreate();
        device.run();
        Radio57106 recreated = controller.get();
        assertEquals("Track 1", ((TextView) recreated.findViewById(R.id.track_title)).getText()
                .toString());
        assertEquals(30, recreated.getListView().getFirstVisiblePosition());
    }
}
