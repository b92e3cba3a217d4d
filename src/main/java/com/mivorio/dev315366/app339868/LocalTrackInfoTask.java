package com.mivorio.dev315366.app339868;

import android.os.AsyncTask;
import android.text.Html;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Reads a live stream's server status for the track-info dialog: the SHOUTcast v1 status page
 * {@code http://host:port/7.html} of the server the stream URL points at, whose body is one CSV
 * line "current listeners,status,peak,max,unique listeners,bitrate,song title". Any failure gives
 * {@link StreamMetadata#empty()}. The result goes to the listener unless the task was cancelled.
 */
public class LocalTrackInfoTask extends AsyncTask<String, Void, StreamMetadata> implements MetadataSource {
    private static final String STATUS_PAGE = "/7.html";
    // SHOUTcast v1 serves the status page only to browsers; other clients get the stream.
    private static final String USER_AGENT =
            "Mozilla/5.0 (Linux; Android) AppleWebKit/537.36 (KHTML, like Gecko) Mobile Safari/537.36";
    private static final int CONNECT_TIMEOUT_MILLIS = 10000;
    private static final int READ_TIMEOUT_MILLIS = 10000;
    // The page is one short line; more than this is not a status page.
    private static final int MAX_PAGE_BYTES = 16384;

    private MetadataListener2 listener;

    public LocalTrackInfoTask(MetadataListener2 listener) {
        this.listener = listener;
    }

    @Override
    protected StreamMetadata doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            URL stream = new URL(urls[0]);
            URL statusPage = new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), STATUS_PAGE);
            connection = (HttpURLConnection) statusPage.openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
            connection.setReadTimeout(READ_TIMEOUT_MILLIS);
            connection.setRequestProperty("User-Agent", USER_AGENT);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return StreamMetadata.empty();
            }
            return parseStatusPage(readPage(connection.getInputStream()));
        } catch (IOException | RuntimeException e) {
            // Bad URL, no server, timeout, not HTTP, or a page that is not a status line.
            e.printStackTrace();
            return StreamMetadata.empty();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String readPage(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream page = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) != -1 && page.size() < MAX_PAGE_BYTES) {
                page.write(buffer, 0, count);
            }
            return page.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Parses the CSV inside {@code <body>} (the whole page when there is no body tag). The song
     * title is the rest of the line, so it may hold commas; HTML entities in it are decoded.
     * Throws NumberFormatException or ArrayIndexOutOfBoundsException on a page of another kind.
     */
    private static StreamMetadata parseStatusPage(String page) {
        String lower = page.toLowerCase(Locale.US);
        int start = lower.indexOf("<body>");
        start = start < 0 ? 0 : start + "<body>".length();
        int end = lower.indexOf("</body>", start);
        String[] values = page.substring(start, end < 0 ? page.length() : end).split(",", 7);
        String song = values.length > 6 ? Html.fromHtml(values[6]).toString().trim() : "";
        return new StreamMetadata(parseCount(values[0]), parseCount(values[1]), parseCount(values[2]),
                parseCount(values[3]), parseCount(values[4]), parseCount(values[5]), song);
    }

    private static int parseCount(String value) {
        return Integer.parseInt(value.trim());
    }

    @Override
    protected void onCancelled() {
        this.listener = null;
    }

    @Override
    protected void onPostExecute(StreamMetadata metadata) {
        if (!isCancelled() && this.listener != null) {
            this.listener.onMetadata(metadata);
        }
    }
}
