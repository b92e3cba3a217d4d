package com.mivorio.dev315366.app339868;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads FROM_URI into the file TO_PATH, one request after another, sending the request's
 * ACCEPT_HEADER and refusing answers whose type is in UNACCEPTABLE_MIME_TYPES. Broadcasts
 * DOWNLOADING, then DOWNLOADED (with AUTOPLAY), CANCELLED or ERROR (with ERROR_MESSAGE); the file
 * is removed unless the download completed. Without OVERWRITE a partial file at TO_PATH is
 * resumed. CANCEL with FROM_URI stops the running download of that URI.
 */
public class FileDownloader extends IntentService {
    static final String ACTION_CANCEL = "com.mivorio.dev315366.app339868.FileDownloader.action.CANCEL";
    private static final String BROADCAST = "com.mivorio.dev315366.app339868.FileDownloader.broadcast.";
    private static final String EXTRA = "com.mivorio.dev315366.app339868.extra.";
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    /** Sinks of the running download by URI, so that a cancel can reach it. */
    private final ConcurrentHashMap<String, FileDownloadSink> running = new ConcurrentHashMap<String, FileDownloadSink>();

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * Asks for the app's external cache folder, which makes the system create it: from Android 11
     * an app cannot create its own folder under Android/data itself.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        getExternalCacheDir();
    }

    /** A cancel is applied here, because queued behind the download it would come too late. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            String fromUri = intent.getStringExtra(EXTRA + "FROM_URI");
            FileDownloadSink sink = fromUri != null ? running.get(fromUri) : null;
            if (sink != null) {
                sink.cancelled = true;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || ACTION_CANCEL.equals(intent.getAction())) {
            return; // a cancel was applied in onStartCommand
        }
        String fromUri = intent.getStringExtra(EXTRA + "FROM_URI");
        String toPath = intent.getStringExtra(EXTRA + "TO_PATH");
        if (fromUri == null || toPath == null) {
            broadcastError(fromUri, "FROM_URI and TO_PATH are required");
            return;
        }
        File file = new File(toPath);
        FileDownloadSink sink = new FileDownloadSink(this, fromUri);
        running.put(fromUri, sink);
        try {
            Intent downloading = result("DOWNLOADING", fromUri);
            downloading.putExtra(EXTRA + "TO_PATH", toPath);
            sendBroadcast(downloading);
            String error;
            try {
                error = download(intent, fromUri, file, sink);
            } catch (IOException e) {
                error = e.toString();
            }
            if (error != null) {
                file.delete();
                broadcastError(fromUri, error);
            } else if (sink.cancelled) {
                file.delete();
                sendBroadcast(result("CANCELLED", fromUri));
            } else {
                Intent downloaded = result("DOWNLOADED", fromUri);
                downloaded.putExtra(EXTRA + "TO_PATH", toPath);
                downloaded.putExtra(EXTRA + "AUTOPLAY", intent.getBooleanExtra(EXTRA + "AUTOPLAY", false));
                sendBroadcast(downloaded);
            }
        } finally {
            running.remove(fromUri);
        }
    }

    /**
     * Copies the answer into file until it ends or the sink asks to stop. Returns null, or why the
     * answer was refused.
     */
    private String download(Intent intent, String fromUri, File file, FileDownloadSink sink) throws IOException {
        long existing = intent.getBooleanExtra(EXTRA + "OVERWRITE", false) ? 0 : file.length();
        URLConnection connection = new URL(fromUri).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
        connection.setReadTimeout(READ_TIMEOUT_MS);
        String accept = intent.getStringExtra(EXTRA + "ACCEPT_HEADER");
        if (accept != null) {
            connection.setRequestProperty("Accept", accept);
        }
        if (existing > 0) {
            connection.setRequestProperty("Range", "bytes=" + existing + "-");
        }
        try {
            boolean append = false;
            if (connection instanceof HttpURLConnection) {
                int code = ((HttpURLConnection) connection).getResponseCode();
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    return "HTTP " + code + " for " + fromUri;
                }
                // Only a partial answer continues the file; a full one replaces it.
                append = code == HttpURLConnection.HTTP_PARTIAL;
            }
            String type = connection.getContentType();
            ArrayList<String> refused = intent.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
            if (type != null && refused != null) {
                String mimeType = type.split(";", 2)[0].trim();
                for (String r : refused) {
                    if (r.equalsIgnoreCase(mimeType)) {
                        return "Unacceptable content type " + type + " for " + fromUri;
                    }
                }
            }
            long total = connection.getContentLength();
            if (append) {
                sink.addBytes(existing);
                total = total < 0 ? total : total + existing;
            }
            file.getParentFile().mkdirs();
            InputStream in = connection.getInputStream();
            try {
                OutputStream out = new FileOutputStream(file, append);
                try {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                        sink.addBytes(count);
                        if (sink.isComplete(total)) {
                            break;
                        }
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            return null;
        } finally {
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
    }

    /** Progress of a running download; total is -1 when the server did not say. */
    void onProgress(String fileName, long total, long bytesRead) {
        Log.v("FileDownloader", fileName + ": " + bytesRead + " of " + total + " bytes");
    }

    private Intent result(String name, String fromUri) {
        Intent intent = new Intent(BROADCAST + name);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(getPackageName());
        intent.putExtra(EXTRA + "FROM_URI", fromUri);
        return intent;
    }

    private void broadcastError(String fromUri, String message) {
        Intent error = result("ERROR", fromUri);
        error.putExtra(EXTRA + "ERROR_MESSAGE", message);
        sendBroadcast(error);
    }
}
