/*
 * Opens station screens under Robolectric, long-presses a list row through the screen's own
 * context-menu callbacks and checks what Share and Track info do. A Device instance binds the
 * app's services and delivers the started intents after each step, so the screens behave as they
 * would on a device. Track info is asynchronous: dialogText waits on the screen's TrackInfoTask,
 * then idles the main looper and reads one field of the latest dialog. Tests supply data in three
 * ways: metadata registered with the shadow MediaMetadataRetriever, a local HttpServer serving a
 * status page, and playlist files saved before a screen opens.
 */
package com.mivorio.dev315366.app339868;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.app.ListActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** A row's context menu: Share sends the row's text, Track info looks the row up. */
@RunWith(RobolectricTestRunner.class)
public class ContextMenuTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created for each test instance, so each test gets its own bound services.
     */
    private final Device device = new Device();
    /**
     * Only the live-stream test starts a server; otherwise this stays null.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        // Clears the descriptor transform and the registered data sources, so keys set in one test
        // cannot match in the next.
        DataSource.reset();
        if (server != null) {
            server.stop(0);
        }
    }

    private <T extends Activity> T open(Class<T> type) {
        // setup takes the activity through to resumed and visible before the device delivers what
        // the screen asked of the services.
        T screen = Robolectric.buildActivity(type).setup().get();
        device.run();
        return screen;
    }

    /** Long-presses the row and picks the context menu entry with that text. */
    private void choose(ListActivity screen, int position, int text) {
        ListView list = screen.getListView();
        // The screen's onCreateContextMenu fills a real menu builder, given menu info whose
        // position and id both equal the row position, as a long-press would give.
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        screen.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(
                list.getAdapter().getView(position, null, list), position, position));
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Entries are matched by title against the given string resource; the first match is
            // selected and the services are then run.
            if (screen.getString(text).equals(item.getTitle().toString())) {
                screen.onContextItemSelected(item);
                device.run();
                return;
            }
        }
        throw new AssertionError("no menu entry " + screen.getString(text));
    }

    /** Waits for the screen's track-info lookup and shows its result. */
    private String dialogText(Activity screen, TrackInfoTask task, int id) throws Exception {
        // Only the first read of a dialog passes the task, and the wait is bounded at 20 seconds;
        // later reads of the same dialog pass null and only read its views.
        if (task != null) {
            ((AsyncTask<?, ?, ?>) task).get(20, TimeUnit.SECONDS);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the most recently shown dialog, so that dialog must be the track-info one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Saves the station's playlist with these tracks, as the manager would. */
    private void savePlaylist(String station, AudioItem... items) throws Exception {
        // The playlist name is the station, the fixed infix and the station name without its first
        // five characters: Radio57127 gives Radio57127/radio_playlist_339868_315366_57127, saved
        // as Radio57127_playlist.json.
        new PlaylistFile(new Playlist(station + "/radio_playlist_339868_315366_"
                + station.substring(5), null, Arrays.asList(items), null))
                .save(app, station + "_playlist.json");
    }

    @Test
    public void shareSendsTheRowsText() {
        Radio57106 screen = open(Radio57106.class);
        // Row 1 is the remote episode; the shared text is "Listening to" followed by its title and
        // its URL.
        choose(screen, 1, R.string.audio_context_menu_share);
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertEquals("Listening to Radio57106 Episode http://localhost:8000/Radio57106/episode.mp3",
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void trackInfoOfAnAssetShowsItsTags() throws Exception {
        // Turns any file descriptor into asset@ plus its offset, so the key the retriever sees for
        // the asset can be built here from the asset's start offset.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        try (AssetFileDescriptor afd = app.getAssets().openFd("Radio57106/jingle.wav")) {
            DataSource source = DataSource.toDataSource("asset@" + afd.getStartOffset());
            ShadowMediaMetadataRetriever.addMetadata(source,
                    MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Band");
            ShadowMediaMetadataRetriever.addMetadata(source,
                    MediaMetadataRetriever.METADATA_KEY_ALBUM, "First Album");
            ShadowMediaMetadataRetriever.addMetadata(source,
                    MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
        }
        Radio57106 screen = open(Radio57106.class);
        choose(screen, 0, R.string.audio_context_menu_track_info);

        // Only this first read waits on the task; the reads after it look at the same dialog.
        assertEquals("The Band", dialogText(screen, screen.trackInfoTask, R.id.artist_text));
        assertEquals("First Album", dialogText(screen, null, R.id.album_text));
        assertEquals("1999", dialogText(screen, null, R.id.year_text));
        assertEquals("Radio57106 Jingle", dialogText(screen, null, R.id.title_text));
        // For the other stations only the description of row 0 is checked, with the station's name
        // as the failure message.
        for (Class<? extends ListActivity> station : Arrays.asList(Radio57107.class,
                Radio57108.class, Radio57109.class, Radio57110.class, Radio57111.class)) {
            ListActivity other = open(station);
            choose(other, 0, R.string.audio_context_menu_track_info);
            assertEquals(station.getSimpleName(), "A short clip that comes with the app.",
                    dialogText(other, trackInfoTask(other), R.id.description_text));
        }
    }

    @Test
    public void trackInfoOfALiveStreamShowsTheServersStatus() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // The comma list follows the order shown by LocalTrackInfoTaskTest's getters: current,
        // status, peak, max and unique listeners, then bitrate and song title.
        server.createContext("/7.html", exchange -> {
            byte[] page = "<html><body>12,1,30,100,9,128,Night Song</body></html>"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        for (Class<? extends ListActivity> station : Arrays.asList(Radio57106.class,
                Radio57108.class, Radio57109.class, Radio57110.class, Radio57111.class)) {
            // Each station gets a one-track playlist whose stream is on the local server, so the
            // lookup reaches /7.html on the same host and port.
            savePlaylist(station.getSimpleName(), new AudioItem("Live", "On air",
                    "http://localhost:" + server.getAddress().getPort() + "/stream",
                    SourceType.LIVE_STREAM));
            ListActivity screen = open(station);
            choose(screen, 0, R.string.audio_context_menu_track_info);

            String lines = dialogText(screen, trackInfoTask(screen), R.id.shoutcast_text);
            // The listener line pairs the first value with the fifth, 12 of 9, and the bitrate
            // comes from the sixth.
            assertEquals(Arrays.asList("Stream is online.", "Listeners: 12 of 9",
                    "Peak listeners: 30", "Max listeners: 100", "Bitrate: 128 kbps"),
                    Arrays.asList(lines.split("\n")));
            // The title field joins the item's title and the server's song title with a blank
            // line.
            assertEquals("Live\n\nNight Song", dialogText(screen, null, R.id.title_text));
            assertEquals(station.getSimpleName(), "On air",
                    dialogText(screen, null, R.id.description_text));
        }
    }

    /** The screen's running track-info lookup, whatever the screen calls its field. */
    private static TrackInfoTask trackInfoTask(Activity screen) throws Exception {
        // Matches the field's declared type exactly and returns the first field that matches.
        for (Field field : screen.getClass().getDeclaredFields()) {
            if (field.getType() == TrackInfoTask.class) {
                field.setAccessible(true);
                return (TrackInfoTask) field.get(screen);
            }
        }
        throw new AssertionError("no track-info task in " + screen);
    }

    @Test
    public void trackInfoThatCannotBeReadShowsTheErrorToast() throws Exception {
        // The asset does not exist, so reading it fails and the screen shows a toast that names
        // the track.
        savePlaylist("Radio57127", new AudioItem("Lost clip", "", "missing.wav",
                SourceType.ASSET));
        Radio57127 screen = open(Radio57127.class);
        choose(screen, 0, R.string.audio_context_menu_track_info);
        assertEquals("Failed to get info for Lost clip.", ShadowToast.getTextOfLatestToast());
    }
}
