package com.mivorio.dev315366.app339868;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache: entries keyed by track URI. Thread-safe, since the sync tasks use it from
 * background threads. The listener hears of state changes, outside the map's lock. It travels to
 * AudioCacheSaver and back from AudioCacheLoader as a parcel and is stored with writeTo/readFrom.
 */
public class AudioCacheMap implements ArtworkLoadTask, Parcelable {
    /** Stands for "no map"; AudioCacheService replaces it with a new map. */
    public static final AudioCacheMap EMPTY = new AudioCacheMap();

    /** Version of the format written by writeTo. */
    private static final int FORMAT = 1;
    private static final String CACHE_DIR = "Android/data/com.mivorio.dev315366.app339868/cache/audio";

    private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
    private CacheListener listener;

    public AudioCacheMap() {
    }

    /** The entry for fileUri, added if missing. Callers hold the lock. */
    private CacheItem entry(String fileUri) {
        CacheItem item = items.get(fileUri);
        if (item == null) {
            item = new CacheItem();
            items.put(fileUri, item);
        }
        return item;
    }

    @Override
    public synchronized CacheItem getItem(String fileUri) {
        CacheItem item = items.get(fileUri);
        return item != null ? new CacheItem(item) : CacheItem.empty();
    }

    @Override
    public synchronized boolean hasItem(String fileUri) {
        return items.containsKey(fileUri);
    }

    @Override
    public synchronized String getFilePath(String fileUri) {
        CacheItem item = items.get(fileUri);
        return item != null ? item.filePath : "";
    }

    /**
     * The last segment of the URI's path with characters other than letters, digits, '.', '_' and
     * '-' replaced by '_', after the URI's hash, so that equal names from different URIs differ.
     */
    @Override
    public String getFileName(String fileUri) {
        String path = fileUri.split("[?#]", 2)[0];
        String name = path.substring(path.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        return Integer.toHexString(fileUri.hashCode()) + "_" + name;
    }

    @Override
    public synchronized CacheState getStatus(String fileUri) {
        CacheItem item = items.get(fileUri);
        return item != null ? item.state : CacheState.NONE;
    }

    @Override
    public String getTempPath(String fileUri) {
        return new File(getAudioCacheDir(), getFileName(fileUri) + ".part").getPath();
    }

    @Override
    public synchronized void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized void setProgress(String fileUri, int progress) {
        entry(fileUri).progress = progress;
    }

    @Override
    public void setProgressStatus(String fileUri, int progress, CacheState status) {
        synchronized (this) {
            entry(fileUri).progress = progress;
        }
        setStatus(fileUri, status);
    }

    /** The listener is told only when the state actually changes. */
    @Override
    public void setStatus(String fileUri, CacheState status) {
        CacheListener changeListener = null;
        synchronized (this) {
            CacheItem item = entry(fileUri);
            if (item.state != status) {
                item.state = status;
                changeListener = listener;
            }
        }
        if (changeListener != null) {
            changeListener.onStatusChanged(fileUri, status);
        }
    }

    /** The app's cache folder on external storage, subfolder "audio". */
    @Override
    public String getAudioCacheDir() {
        return new File(Environment.getExternalStorageDirectory(), CACHE_DIR).getPath();
    }

    @Override
    public synchronized void setFilePath(String fileUri, String filePath) {
        entry(fileUri).filePath = filePath != null ? filePath : "";
    }

    @Override
    public synchronized void setPlayable(String fileUri, boolean playable) {
        entry(fileUri).playable = playable;
    }

    @Override
    public synchronized boolean isCached(String fileUri) {
        CacheItem item = items.get(fileUri);
        return item != null && item.playable;
    }

    /** Writes every entry: URI, state name, file path, progress, playable. */
    public synchronized void writeTo(DataOutputStream out) throws IOException {
        out.writeInt(FORMAT);
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> e : items.entrySet()) {
            CacheItem item = e.getValue();
            out.writeUTF(e.getKey());
            out.writeUTF(item.state.name());
            out.writeUTF(item.filePath);
            out.writeInt(item.progress);
            out.writeBoolean(item.playable);
        }
    }

    /** Reads what writeTo wrote; an unknown format or state name throws IOException. */
    public static AudioCacheMap readFrom(DataInputStream in) throws IOException {
        int format = in.readInt();
        if (format != FORMAT) {
            throw new IOException("Unknown audio cache format " + format);
        }
        AudioCacheMap map = new AudioCacheMap();
        for (int i = in.readInt(); i > 0; i--) {
            String fileUri = in.readUTF();
            CacheItem item = map.entry(fileUri);
            try {
                item.state = CacheState.valueOf(in.readUTF());
            } catch (IllegalArgumentException e) {
                throw new IOException("Unknown cache state for " + fileUri, e);
            }
            item.filePath = in.readUTF();
            item.progress = in.readInt();
            item.playable = in.readBoolean();
        }
        return map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public synchronized void writeToParcel(Parcel out, int flags) {
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> e : items.entrySet()) {
            CacheItem item = e.getValue();
            out.writeString(e.getKey());
            out.writeString(item.state.name());
            out.writeString(item.filePath);
            out.writeInt(item.progress);
            out.writeInt(item.playable ? 1 : 0);
        }
    }

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel in) {
            AudioCacheMap map = new AudioCacheMap();
            for (int i = in.readInt(); i > 0; i--) {
                CacheItem item = map.entry(in.readString());
                item.state = CacheState.valueOf(in.readString());
                item.filePath = in.readString();
                item.progress = in.readInt();
                item.playable = in.readInt() != 0;
            }
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
