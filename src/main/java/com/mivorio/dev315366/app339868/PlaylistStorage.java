package com.mivorio.dev315366.app339868;

import android.content.Context;

import java.io.IOException;

/**
 * PlaylistFile under the name used by the Radio57114-57121 managers, with their names for its
 * operations and for the save time of the loaded or saved file (savedTimeMillis, lastModified,
 * timestamp and timestampMillis all hold the same value).
 */
public class PlaylistStorage extends PlaylistFile {
    public long savedTimeMillis;
    public long lastModified;

    public PlaylistStorage() {
        super();
    }

    public PlaylistStorage(Playlist playlist) {
        super(playlist);
    }

    @Override
    void setTimestamp(long time) {
        super.setTimestamp(time);
        savedTimeMillis = time;
        lastModified = time;
    }

    public void readHeader(Context context, String fileName) throws IOException {
        load(context, fileName);
    }

    public Playlist read(Context context) throws IOException {
        return readPlaylist(context);
    }

    public Playlist createPlaylist(Context context) throws IOException {
        return readPlaylist(context);
    }

    public void writePlaylist(Context context, String fileName) throws IOException {
        save(context, fileName);
    }

    /** A load or save has not finished yet. */
    public boolean isBusy() {
        return isPending() || isRunning();
    }
}
