/*
 * Runs LocalTrackInfoTask against a local HTTP status page and against a port with nothing
 * listening, and collects what it reports through its MetadataListener2. lookUp waits for the task
 * and then idles the main looper, so onMetadata has run before the assertions count the results.
 */
package com.mivorio.dev315366.app339868;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalTrackInfoTaskTest {
    /**
     * Filled by the listener on the main looper; each test expects exactly one entry.
     */
    private final List<StreamMetadata> received = new ArrayList<StreamMetadata>();
    /**
     * Filled on the server's thread with each request's User-Agent header.
     */
    private final List<String> userAgents = new ArrayList<String>();

    /** Runs the task on its background thread, then delivers onPostExecute on the main looper. */
    private void lookUp(String streamUrl) throws Exception {
        LocalTrackInfoTask task = new LocalTrackInfoTask(new MetadataListener2() {
            @Override
            public void onMetadata(StreamMetadata metadata) {
                received.add(metadata);
            }
        });
        task.execute(streamUrl);
        // A bounded wait, so a hung connection fails the test instead of blocking it.
        task.get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void parsesTheServersStatusPage() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), 0), 0);
        // The stream URL's path is /;stream.mp3, yet the page is served from /7.html on the same
        // host, which is where the task has to ask.
        server.createContext("/7.html", exchange -> {
            userAgents.add(exchange.getRequestHeaders().getFirst("User-Agent"));
            // The task must take the comma list from the body, decode &amp; and keep the comma
            // inside the title, which is the last field.
            byte[] page = ("<HTML><meta http-equiv=\"Pragma\" content=\"no-cache\"></head><body>"
                    + "12,1,40,100,9,128,Simon &amp; Garfunkel - Mrs. Robinson, Live</body></html>")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        try {
            lookUp("http://localhost:" + server.getAddress().getPort() + "/;stream.mp3");
        } finally {
            server.stop(0);
        }

        assertEquals(1, received.size());
        StreamMetadata metadata = received.get(0);
        assertEquals(12, metadata.getCurrentListeners());
        assertEquals(1, metadata.getStatus());
        assertEquals(40, metadata.getPeakListeners());
        assertEquals(100, metadata.getMaxListeners());
        assertEquals(9, metadata.getUniqueListeners());
        assertEquals(128, metadata.getBitrate());
        assertEquals("Simon & Garfunkel - Mrs. Robinson, Live", metadata.getSongTitle());
        assertTrue(userAgents.get(0).startsWith("Mozilla/"));
    }

    @Test
    public void reportsEmptyMetadataWhenNothingAnswers() throws Exception {
        int closedPort;
        // Binding to port 0 and closing the socket at once leaves a port number with nothing
        // listening on it.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("localhost"))) {
            closedPort = socket.getLocalPort();
        }

        lookUp("http://localhost:" + closedPort + "/stream");

        assertEquals(1, received.size());
        // A failed connection must deliver the shared empty instance itself, checked by identity
        // rather than by equal content.
        assertSame(StreamMetadata.empty(), received.get(0));
    }
}
