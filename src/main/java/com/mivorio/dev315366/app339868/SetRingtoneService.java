package com.mivorio.dev315366.app339868;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Makes a playlist item the phone's ringtone, notification sound or alarm sound. The screens'
 * setAsRingtone starts it with the item, its playlist's asset folder and the RingtoneManager type.
 * The item's audio (the asset folder/uri, or the remote file at its URL) is copied into the public
 * Ringtones, Notifications or Alarms folder and entered in the MediaStore as that kind of sound
 * (through the MediaStore from Android 10 on), and made the default. RINGTONE_SET is broadcast when that worked, ERROR otherwise (live streams,
 * missing or unreadable audio, no storage, no permission to change settings).
 */
public class SetRingtoneService extends IntentService {
    static final String EXTRA_AUDIO_ITEM = "com.mivorio.dev315366.app339868.SetRingtoneService.AUDIO_ITEM";
    static final String EXTRA_AUDIO_FOLDER = "com.mivorio.dev315366.app339868.SetRingtoneService.AUDIO_FOLDER";
    static final String EXTRA_RINGTONE_TYPE = "com.mivorio.dev315366.app339868.SetRingtoneService.RINGTONE_TYPE";
    static final String ACTION_RINGTONE_SET = "com.mivorio.dev315366.app339868.SetRingtoneService.RINGTONE_SET";
    static final String ACTION_ERROR = "com.mivorio.dev315366.app339868.SetRingtoneService.ERROR";

    private static final int TIMEOUT_MILLIS = 15000;

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        boolean done = false;

        if (intent != null) {
            AudioItem item = (AudioItem) intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
            String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
            int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);

            if (item != null && !item.getSourceType().isLive()) {
                try {
                    done = setAsDefault(item, folder, type);
                }
                catch (IOException e) {
                    done = false;
                }
                catch (SecurityException e) {
                    // WRITE_SETTINGS (or the media write) was not granted.
                    done = false;
                }
            }
        }

        Intent result = new Intent(done ? ACTION_RINGTONE_SET : ACTION_ERROR);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.setPackage(getPackageName());
        sendBroadcast(result);
    }

    /**
     * Copies, registers and selects the sound; false when a step can't be done or the system did
     * not take the new default.
     */
    private boolean setAsDefault(AudioItem item, String folder, int type) throws IOException {
        String directory = publicDirectoryFor(type);
        if (directory == null) {
            return false;
        }

        String name = fileNameFor(item, folder);
        InputStream in = openAudio(item, folder);
        Uri uri;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                uri = saveThroughMediaStore(in, directory, name, item, type);
            }
            else {
                uri = saveToPublicFolder(in, directory, name, item, type);
            }
        }
        finally {
            in.close();
        }

        if (uri == null) {
            return false;
        }

        RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
        return uri.equals(RingtoneManager.getActualDefaultRingtoneUri(this, type));
    }

    /**
     * Android 10 on: the MediaStore creates the file in the public folder (RELATIVE_PATH) and
     * hands out a stream to fill it. An earlier copy of the same name from this app is replaced.
     */
    private Uri saveThroughMediaStore(InputStream in, String directory, String name, AudioItem item,
            int type) throws IOException {
        ContentResolver resolver = getContentResolver();
        Uri table = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        String relativePath = directory + "/";

        try {
            resolver.delete(table, MediaStore.MediaColumns.DISPLAY_NAME + "=? AND "
                    + MediaStore.MediaColumns.RELATIVE_PATH + "=?",
                    new String[] { name, relativePath });
        }
        catch (SecurityException e) {
            // Another install's copy: the new entry gets a name of its own.
        }

        ContentValues values = soundValues(name, item, type);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);

        Uri uri = resolver.insert(table, values);
        if (uri != null) {
            boolean copied = false;
            try {
                OutputStream out = resolver.openOutputStream(uri);
                if (out == null) {
                    throw new IOException("No stream for " + uri);
                }
                copy(in, out);
                copied = true;
            }
            finally {
                if (!copied) {
                    resolver.delete(uri, null, null);
                }
            }

            ContentValues published = new ContentValues();
            published.put(MediaStore.MediaColumns.IS_PENDING, 0);
            resolver.update(uri, published, null, null);
        }
        return uri;
    }

    /**
     * Before Android 10: the file is written to Environment.getExternalStoragePublicDirectory and
     * entered in the MediaStore by its path, replacing an earlier entry for the same file.
     */
    private Uri saveToPublicFolder(InputStream in, String directory, String name, AudioItem item,
            int type) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(directory);
        if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
            return null;
        }

        File file = new File(dir, name);
        boolean copied = false;
        try {
            copy(in, new FileOutputStream(file));
            copied = true;
        }
        finally {
            if (!copied) {
                file.delete();
            }
        }

        String path = file.getAbsolutePath();
        ContentValues values = soundValues(name, item, type);
        values.put(MediaStore.MediaColumns.DATA, path);

        Uri table = MediaStore.Audio.Media.getContentUriForPath(path);
        ContentResolver resolver = getContentResolver();
        resolver.delete(table, MediaStore.MediaColumns.DATA + "=?", new String[] { path });
        return resolver.insert(table, values);
    }

    private static String publicDirectoryFor(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return Environment.DIRECTORY_RINGTONES;
            case RingtoneManager.TYPE_NOTIFICATION:
                return Environment.DIRECTORY_NOTIFICATIONS;
            case RingtoneManager.TYPE_ALARM:
                return Environment.DIRECTORY_ALARMS;
            default:
                return null;
        }
    }

    /**
     * The last part of the item's uri, after its folder so clips of the same name from different
     * stations don't overwrite each other: "Radio57106_jingle.wav".
     */
    private static String fileNameFor(AudioItem item, String folder) {
        String uri = item.getUri();
        String name = uri.substring(uri.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        if (folder != null && folder.length() > 0) {
            name = folder + "_" + name;
        }
        name = name.replaceAll("[^A-Za-z0-9._-]", "_");
        return name.length() > 0 ? name : "sound";
    }

    /** Copies in to out and closes out; in is left to the caller. */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        }
        finally {
            out.close();
        }
    }

    /** An asset is read from folder/uri in the app's assets, any other item from its URL. */
    private InputStream openAudio(AudioItem item, String folder) throws IOException {
        if (item.isAsset()) {
            String path = (folder != null && folder.length() > 0)
                    ? folder + "/" + item.getUri() : item.getUri();
            return getAssets().open(path);
        }

        URLConnection connection = new URL(item.getUri()).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        return connection.getInputStream();
    }

    /** The MediaStore columns of a sound of the given type only (not music). */
    private static ContentValues soundValues(String name, AudioItem item, int type) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE,
                item.getTitle().length() > 0 ? item.getTitle() : name);

        String mimeType = mimeTypeOf(name);
        if (mimeType != null) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        }

        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        return values;
    }

    private static String mimeTypeOf(String fileName) {
        int dot = fileName.lastIndexOf('.');
        String mimeType = null;

        if (dot >= 0) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    fileName.substring(dot + 1).toLowerCase(java.util.Locale.US));
        }
        if (mimeType == null) {
            mimeType = URLConnection.guessContentTypeFromName(fileName);
        }
        return mimeType;
    }
}
