/*
 * Runs on the IntentService's worker thread and saves the parcelled map in two steps: writeTo
 * fills FILENAME plus ".tmp", then a rename replaces the real file. saved turns true only when
 * that rename succeeds, and it alone picks SAVED or ERROR.
 */
package com.mivorio.dev315366.app339868;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the AudioCacheMap in AUDIO_CACHE to the app file FILENAME, through a temp file so that a
 * failed save leaves the old file. Broadcasts SAVED or ERROR with FILENAME.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String fileName = intent.getStringExtra("com.mivorio.dev315366.app339868.extra.FILENAME");
        AudioCacheMap map = intent.getParcelableExtra("com.mivorio.dev315366.app339868.extra.AUDIO_CACHE");
        boolean saved = false;
        // A blank name or a missing map skips the write, and ERROR is broadcast.
        if (fileName != null && fileName.length() > 0 && map != null) {
            try {
                File file = getFileStreamPath(fileName);
                // The temp file sits in the same folder, so renameTo is a move within one file
                // system. For "Radio57118_cache.dat" it is "Radio57118_cache.dat.tmp".
                File temp = getFileStreamPath(fileName + ".tmp");
                DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(temp)));
                try {
                    map.writeTo(out);
                } finally {
                    // Closing before the rename flushes the buffered bytes, so the renamed file is
                    // complete.
                    out.close();
                }
                // renameTo reports failure by returning false rather than throwing, which leaves
                // the old file and sends ERROR.
                saved = temp.renameTo(file);
            } catch (IOException | IllegalArgumentException e) {
                Log.w("AudioCacheSaver", "Unable to save " + fileName, e);
            }
        }
        Intent result = new Intent(saved ? "com.mivorio.dev315366.app339868.AudioCacheSaver.broadcast.SAVED"
                : "com.mivorio.dev315366.app339868.AudioCacheSaver.broadcast.ERROR");
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.setPackage(getPackageName());
        // Echoing FILENAME lets receivers tell saves of different screens' files apart; it may be
        // null.
        result.putExtra("com.mivorio.dev315366.app339868.extra.FILENAME", fileName);
        sendBroadcast(result);
    }
}
