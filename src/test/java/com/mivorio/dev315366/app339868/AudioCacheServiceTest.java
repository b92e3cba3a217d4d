/*
 * Robolectric tests that drive AudioCacheService through onStartCommand and check its cache map,
 * its files and the broadcasts it sends. A local HTTP server answers one path with audio bytes and
 * another with an HTML page, so both a good download and a rejected one can be tried. AsyncTasks
 * run synchronously, and runStartedServices plays the part of the device by running each helper
 * IntentService the service started, then idling the main looper so broadcasts are delivered.
 * lastBroadcast then finds the newest broadcast with a given action.
 */
package com.mivorio.dev315366.app339868;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

/** Issue 8: AudioCacheService downloads, deletes, saves and loads through its helper services. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Action and extra names are this prefix plus a short suffix, for example PKG +
     * "extra.FROM_URI".
     */
    private static final String PKG = "com.mivorio.dev315366.app339868.";
    /**
     * Only the bytes matter; the download test compares the saved file with them byte for byte.
     */
    private static final byte[] SONG = "ID3 not really an mp3, but bytes all the same".getBytes();

    private HttpServer server;
    private String baseUrl;
    /**
     * Set by the /song.mp3 handler so a test can check the Accept header the download sent.
     */
    private String acceptHeader;
    private Application app;
    private AudioCacheService service;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and baseUrl is built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/song.mp3", exchange -> {
            acceptHeader = exchange.getRequestHeaders().getFirst("Accept");
            exchange.getResponseHeaders().add("Content-Type", "audio/mpeg");
            exchange.sendResponseHeaders(200, SONG.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(SONG);
            }
        });
        // Answers 200 with an HTML body, so the status code alone does not fail the request; the
        // test expects an error that names text/html.
        server.createContext("/portal.mp3", exchange -> {
            byte[] page = "<html>log in first</html>".getBytes();
            exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
        server.start();
        baseUrl = "http://localhost:" + server.getAddress().getPort();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // AsyncTasks run at once on the calling thread, so their work is done when the call that
        // starts them returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(AudioCacheService.class).create().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void downloadMovesTheFileToTheEntryPathAndBroadcastsDownloaded() throws Exception {
        String uri = download("/song.mp3");

        assertEquals("audio/*", acceptHeader);
        assertEquals(CacheState.DOWNLOADED, service.getStatus(uri));
        assertTrue(service.isCached(uri));
        String path = service.getFilePath(uri);
        // The file is moved away from the temporary path, so the entry path must differ from it.
        assertNotEquals(service.getTempPath(uri), path);
        assertArrayEquals(SONG, Files.readAllBytes(new File(path).toPath()));
        Intent downloaded = lastBroadcast("AudioCache.broadcast.DOWNLOADED");
        assertEquals(path, downloaded.getStringExtra(PKG + "extra.TO_PATH"));
        // The AUTOPLAY extra given to the DOWNLOAD intent comes back in the DOWNLOADED broadcast.
        assertTrue(downloaded.getBooleanExtra(PKG + "extra.AUTOPLAY", false));
    }

    @Test
    public void anHtmlAnswerEndsInErrorWithoutAFile() {
        String uri = download("/portal.mp3");

        assertEquals(CacheState.ERROR, service.getStatus(uri));
        assertFalse(service.isCached(uri));
        assertFalse(new File(service.getFilePath(uri)).exists());
        Intent error = lastBroadcast("AudioCache.broadcast.ERROR");
        assertEquals(uri, error.getStringExtra(PKG + "extra.FILE"));
        assertTrue(error.getStringExtra(PKG + "extra.ERROR_MESSAGE").contains("text/html"));
    }

    @Test
    public void deleteRemovesTheFileAndBroadcastsDeleted() {
        String uri = download("/song.mp3");
        File file = new File(service.getFilePath(uri));

        // Start id 2 follows the id 1 used by download.
        service.onStartCommand(new Intent(PKG + "AudioCache.action.DELETE")
                .putExtra(PKG + "extra.FROM_URI", uri), 0, 2);
        // Runs the work left on the main looper, including delivery of the DELETED broadcast.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(file.exists());
        assertFalse(service.isCached(uri));
        assertEquals(uri, lastBroadcast("AudioCache.broadcast.DELETED").getStringExtra(PKG + "extra.FROM_URI"));
    }

    @Test
    public void aSavedMapLoadsBackWithTheSameEntries() {
        // Entry a gets status, path and playable flag; b gets only progress; c is never set.
        service.setStatus("http://localhost:8000/a.mp3", CacheState.DOWNLOADED);
        service.setFilePath("http://localhost:8000/a.mp3", "/sdcard/a.mp3");
        service.setPlayable("http://localhost:8000/a.mp3", true);
        service.setProgress("http://localhost:8000/b.mp3", 4200);
        service.onStartCommand(new Intent(PKG + "AudioCache.action.SAVE_CACHE")
                .putExtra(PKG + "extra.FILENAME", "test_cache.dat"), 0, 1);
        runStartedServices();
        assertEquals("test_cache.dat", lastBroadcast("AudioCache.broadcast.SAVED").getStringExtra(PKG + "extra.FILENAME"));

        // A fresh instance, so anything it reports after loading can only come from the saved
        // file.
        AudioCacheService other = Robolectric.buildService(AudioCacheService.class).create().get();
        other.onStartCommand(new Intent(PKG + "AudioCache.action.LOAD_CACHE")
                .putExtra(PKG + "extra.FILENAME", "test_cache.dat"), 0, 1);
        runStartedServices();

        assertEquals(CacheState.DOWNLOADED, other.getStatus("http://localhost:8000/a.mp3"));
        assertEquals("/sdcard/a.mp3", other.getFilePath("http://localhost:8000/a.mp3"));
        assertTrue(other.isCached("http://localhost:8000/a.mp3"));
        assertTrue(other.hasItem("http://localhost:8000/b.mp3"));
        assertFalse(other.hasItem("http://localhost:8000/c.mp3"));
        assertEquals("test_cache.dat", lastBroadcast("AudioCache.broadcast.LOADED").getStringExtra(PKG + "extra.FILENAME"));
    }

    /** Starts a DOWNLOAD of baseUrl + path with AUTOPLAY and runs it to its end. */
    private String download(String path) {
        String uri = baseUrl + path;
        service.onStartCommand(new Intent(PKG + "AudioCache.action.DOWNLOAD")
                .putExtra(PKG + "extra.FROM_URI", uri)
                .putExtra(PKG + "extra.AUTOPLAY", true), 0, 1);
        runStartedServices();
        return uri;
    }

    /** The device's part: hands each started intent to its IntentService, then delivers the broadcasts. */
    private void runStartedServices() {
        Intent intent;
        // Started intents are taken one at a time until none are left; any class other than the
        // three helpers is dropped without running.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (name.equals(FileDownloader.class.getName())) {
                // onHandleIntent is called directly on the test thread instead of the
                // IntentService's worker thread.
                Robolectric.buildService(FileDownloader.class, intent).create().get().onHandleIntent(intent);
            } else if (name.equals(AudioCacheSaver.class.getName())) {
                Robolectric.buildService(AudioCacheSaver.class, intent).create().get().onHandleIntent(intent);
            } else if (name.equals(AudioCacheLoader.class.getName())) {
                Robolectric.buildService(AudioCacheLoader.class, intent).create().get().onHandleIntent(intent);
            }
            // Idling after each helper delivers its broadcasts before the next started intent is
            // handled.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Searches from the newest broadcast back, so when an action was sent more than once the
        // latest wins.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ((PKG + action).equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        // No broadcast with that action fails the test.
        throw new AssertionError("no broadcast " + action);
    }
}
