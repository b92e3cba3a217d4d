package com.mivorio.dev315366.app339868;

/**
 * PlaylistFile under the name used by the Radio57114-57121 managers, with their names for the
 * save time of the loaded or saved file (savedTimeMillis, lastModified, timestamp and
 * timestampMillis all hold the same value).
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

    /** A load or save has not finished yet. */
    public boolean isBusy() {
        return isPending() || isRunning();
    }
}
