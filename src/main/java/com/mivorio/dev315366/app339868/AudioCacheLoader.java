/*
 * Handles one intent at a time on the IntentService's worker thread, turning the FILENAME extra
 * into a parsed AudioCacheMap and reporting the outcome by a broadcast that only this app
 * receives. The variable map doubles as the success flag: it is non-null exactly when the action
 * is LOADED.
 */
package com.mivorio.dev315366.app339868;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads the AudioCacheMap stored in the app file FILENAME. Broadcasts LOADED with FILENAME and
 * the map in AUDIO_CACHE (an empty map when nothing was saved under that name yet), or ERROR
 * with FILENAME.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // With a null intent there is no file name to report, so nothing is broadcast at all.
        if (intent == null) {
            return;
        }
        String fileName = intent.getStringExtra("com.mivorio.dev315366.app339868.extra.FILENAME");
        AudioCacheMap map = null;
        if (fileName != null && fileName.length() > 0) {
            try {
                File file = getFileStreamPath(fileName);
                // A file that does not exist yet counts as a first run, so the result is an empty
                // map and LOADED, not ERROR.
                if (file.exists()) {
                    DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
                    try {
                        map = AudioCacheMap.readFrom(in);
                    } finally {
                        // Closing in finally releases the file even when readFrom throws on an
                        // unknown format or state.
                        in.close();
                    }
                } else {
                    map = new AudioCacheMap();
                }
            } catch (IOException | IllegalArgumentException e) {
                // Any failure leaves map null, so ERROR is sent; IllegalArgumentException covers a
                // name with a path separator, which getFileStreamPath rejects.
                Log.w("AudioCacheLoader", "Unable to load " + fileName, e);
            }
        }
        Intent result = new Intent(map != null ? "com.mivorio.dev315366.app339868.AudioCacheLoader.broadcast.LOADED"
                : "com.mivorio.dev315366.app339868.AudioCacheLoader.broadcast.ERROR");
        result.addCategory(Intent.CATEGORY_DEFAULT);
        // Restricting the broadcast to this package keeps the map from reaching other apps'
        // receivers.
        result.setPackage(getPackageName());
        result.putExtra("com.mivorio.dev315366.app339868.extra.FILENAME", fileName);
        if (map != null) {
            result.putExtra("com.mivorio.dev315366.app339868.extra.AUDIO_CACHE", map);
        }
        sendBroadcast(result);
    }
}
