/*
 * Drives AudioService directly through onStartCommand under Robolectric and checks its state, the
 * playlist's state and the intents it broadcasts. setUp builds a two-track playlist from the
 * Radio57106 resource arrays, registers media info for both sources with the shadow MediaPlayer
 * and hands the playlist to a newly created service. Each test sends actions through send, which
 * idles the main looper so that posted callbacks and broadcasts arrive before the assertions run.
 * Results are read back with lastBroadcast. The live-stream test runs a local socket server that
 * answers with an ICY response, so the service's reading of stream titles is checked end to end.
 */
package com.mivorio.dev315366.app339868;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    private Application app;
    private AudioService service;
    /**
     * Shared with the service, so tests read its current index and player state to see what the
     * service did to it.
     */
    private Playlist playlist;
    /**
     * The second track's remote URL, kept so a test can register failing media info for the same
     * source.
     */
    private String url;

    /** A playlist of Radio57106's first two tracks (the asset jingle and a remote file). */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Resources res = app.getResources();
        // The three arrays are read in parallel: index i of each describes the same track.
        String[] titles = res.getStringArray(R.array.Radio57106_track_titles);
        String[] files = res.getStringArray(R.array.Radio57106_track_files);
        String[] types = res.getStringArray(R.array.Radio57106_track_types);
        List<AudioItem> items = new ArrayList<AudioItem>();
        // Only the first two tracks are used; files[0] is opened as an asset below and files[1] is
        // used as a URL.
        for (int i = 0; i < 2; i++) {
            items.add(new AudioItem(titles[i], "", files[i], SourceType.valueOf(types[i])));
        }
        playlist = new Playlist("Radio57106/radio_playlist", null, items, null);
        url = files[1];
        // The shadow player matches sources by data source, so the asset is registered from an
        // opened AssetFileDescriptor; both sources get a 5000 ms duration and no preparation
        // delay.
        try (AssetFileDescriptor afd = app.getAssets().openFd("Radio57106/" + files[0])) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(afd),
                    new ShadowMediaPlayer.MediaInfo(5000, 0));
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        // Built through Robolectric so onCreate has run before the playlist is set.
        service = Robolectric.buildService(AudioService.class).create().get();
        service.setPlaylist(playlist);
    }

    /**
     * Sends an action to the service as a start intent. A trackIndex of -2 sends no extras at all;
     * any other value, -1 included, goes in together with player type 3, which the state broadcast
     * is expected to echo. onStartCommand is called directly and the main looper is then idled, so
     * work the service posts is finished before the caller checks anything.
     */
    private void send(String action, int trackIndex) {
        Intent intent = new Intent(action, null, app, AudioService.class);
        if (trackIndex != -2) {
            intent.putExtra(AudioService.EXTRA_TRACK_INDEX, trackIndex);
            intent.putExtra(AudioService.EXTRA_PLAYER_TYPE, 3);
        }
        service.onStartCommand(intent, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the most recent broadcast with this action, or null if none was sent; each later
     * match replaces the earlier one as the loop runs.
     */
    private Intent lastBroadcast(String action) {
        Intent last = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                last = intent;
            }
        }
        return last;
    }

    @Test
    public void playPauseResumeStop() {
        // Index 0 is the asset jingle, whose title becomes the now-playing text.
        send(service.getPlayAction(), 0);

        assertEquals(PlayerState.Playing, service.getState());
        assertEquals(PlayerState.Playing, playlist.getPlayerState());
        assertEquals("Radio57106 Jingle", service.getNowPlayingText());
        Intent state = lastBroadcast(AudioService.BROADCAST_STATE_CHANGED);
        assertEquals("Playing", state.getStringExtra(AudioService.EXTRA_STATE));
        assertEquals(3, state.getIntExtra(AudioService.EXTRA_PLAYER_TYPE, 0));
        assertTrue(state.hasCategory(Intent.CATEGORY_DEFAULT));

        send(service.getPauseAction(), -2);
        assertEquals(PlayerState.Paused, service.getState());
        assertEquals("Paused", lastBroadcast(AudioService.BROADCAST_STATE_CHANGED)
                .getStringExtra(AudioService.EXTRA_STATE));

        // PLAY without a track index resumes the paused track.
        send(service.getPlayAction(), -1);
        assertTrue(service.isPlaying());
        assertEquals(0, playlist.getCurrentIndex());

        // Stop clears the current track: the position then reads -1 and the playlist records
        // Stopped.
        send(service.getStopAction(), -2);
        assertTrue(service.isIdle());
        assertFalse(service.hasCurrentTrack());
        assertEquals(-1, service.getPosition());
        assertEquals(PlayerState.Stopped, playlist.getPlayerState());
        assertEquals("Stopped", lastBroadcast(AudioService.BROADCAST_STATE_CHANGED)
                .getStringExtra(AudioService.EXTRA_STATE));
    }

    @Test
    public void nextAfterTheLastTrackFollowsTheRepeatMode() {
        // Index 1 is the remote file, so the service reports that it is streaming.
        send(service.getPlayAction(), 1);
        assertTrue(service.isStreaming());

        // Under the default repeat mode, skipping past the last of the two tracks stops playback
        // and resets the playlist index to -1.
        send(service.getSkipAction(), -2);
        assertTrue(service.isStopped());
        assertEquals(-1, playlist.getCurrentIndex());

        // Under ALL_TRACKS the same skip wraps around to index 0 and playback continues.
        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        send(service.getPlayAction(), 1);
        send(service.getSkipAction(), -2);
        assertTrue(service.isPlaying());
        assertEquals(0, playlist.getCurrentIndex());
        assertEquals(playlist.getItem(0), service.getCurrentItem());
    }

    @Test
    public void unplayableSourcesBroadcastError() {
        // A missing asset: openFd fails.
        List<AudioItem> items = new ArrayList<AudioItem>();
        items.add(new AudioItem("Missing", "", "missing.wav", SourceType.ASSET));
        service.setPlaylist(new Playlist("Radio57106/missing", null, items, null));
        // The error message must name the track's title, and the service must end up stopped.
        send(service.getPlayAction(), 0);
        Intent error = lastBroadcast(AudioService.BROADCAST_ERROR);
        assertNotNull(error);
        assertTrue(error.getStringExtra(AudioService.EXTRA_ERROR_MESSAGE).contains("Missing"));
        assertTrue(service.isStopped());

        // A remote file the player fails on once it plays.
        ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(5000, 0);
        // Playback is made to fail 100 ms in, with the given codes passed to the shadow player's
        // error report.
        failing.scheduleErrorAtOffset(100, 1, -1004);
        // Registering again under the same URL replaces the info from setUp for the rest of this
        // test.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), failing);
        // Cleared so that lastBroadcast cannot return the asset's earlier error.
        shadowOf(app).clearBroadcastIntents();
        service.setPlaylist(playlist);
        send(service.getPlayAction(), 1);
        // Advancing 500 ms of looper time lets the error scheduled at 100 ms fire.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        error = lastBroadcast(AudioService.BROADCAST_ERROR);
        assertTrue(error.getStringExtra(AudioService.EXTRA_ERROR_MESSAGE)
                .contains("Radio57106 Episode"));
        assertEquals(PlayerState.Stopped, playlist.getPlayerState());
    }

    /**
     * A live stream whose server sends ICY metadata: a stream title that exactly fills its block
     * (32 bytes, length byte 2, no padding) becomes the now-playing text. The title is asked
     * again when the stream resumes after a pause.
     */
    @Test
    public void liveStreamTitleFillingItsBlockBecomesNowPlaying() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("localhost"))) {
            // The server thread answers two connections in turn, one for the first play and one
            // for the resume, with the titles numbered 1 and then 2.
            Thread answer = new Thread(() -> {
                for (int block = 1; block <= 2; block++) {
                    try (Socket client = server.accept();
                            OutputStream out = client.getOutputStream()) {
                        BufferedReader request = new BufferedReader(
                                new InputStreamReader(client.getInputStream()));
                        while (!request.readLine().isEmpty()) {
                            // the request's headers, up to the blank line
                        }
                        // icy-metaint 16 means that 16 audio bytes come before each metadata
                        // block.
                        out.write(("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\n"
                                + "icy-name: Radio57106 FM\r\nicy-metaint: 16\r\n\r\n")
                                .getBytes(StandardCharsets.ISO_8859_1));
                        out.write(new byte[16]);
                        // The length byte counts 16-byte units, so 2 means 32 bytes: StreamTitle=
                        // is 12 characters, the 17-character title with its two quotes is 19, and
                        // the semicolon is 1, which fills the block exactly with no padding.
                        out.write(2);
                        out.write(("StreamTitle='Song Fills Block" + block + "';")
                                .getBytes(StandardCharsets.ISO_8859_1));
                    }
                    catch (IOException e) {
                        // Wrapped in an unchecked exception because the lambda cannot throw
                        // IOException.
                        throw new IllegalStateException(e);
                    }
                }
            });
            answer.start();
            String live = "http://localhost:" + server.getLocalPort() + "/Radio57106/live";
            // The shadow player also needs info for the stream URL, even though the title comes
            // from the socket.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(live),
                    new ShadowMediaPlayer.MediaInfo(5000, 0));
            List<AudioItem> items = new ArrayList<AudioItem>();
            items.add(new AudioItem("Radio57106 Live", "", live, SourceType.LIVE_STREAM));
            service.setPlaylist(new Playlist("Radio57106/live", null, items, null));
            // Makes AsyncTasks run on the calling thread, so a metadata read started by play has
            // finished by the time send returns.
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

            send(service.getPlayAction(), 0);
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals("Song Fills Block1", service.getNowPlayingText());
            assertEquals("Song Fills Block1",
                    lastBroadcast(AudioService.BROADCAST_NOW_PLAYING_TEXT_CHANGED)
                            .getStringExtra(AudioService.EXTRA_NOW_PLAYING_TEXT));

            // After a pause and a minute of looper time, PLAY with -1 resumes, which opens the
            // second connection and reads block 2.
            send(service.getPauseAction(), -2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
            send(service.getPlayAction(), -1);
            // Waits up to 5 seconds for the server thread to write its second answer before the
            // looper delivers the result.
            answer.join(5000);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Song Fills Block2", service.getNowPlayingText());
        }
    }
}
