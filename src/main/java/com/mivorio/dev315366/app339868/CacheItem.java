package com.mivorio.dev315366.app339868;

/**
 * A copy of one audio cache entry, as AudioCacheMap.getItem hands it out: its state and whether
 * its cached file may be played. The map keeps the file path and stored progress as well.
 */
public final class CacheItem {
    CacheState state = CacheState.NONE;
    String filePath = "";
    int progress;
    boolean playable;

    CacheItem() {
    }

    CacheItem(CacheItem other) {
        state = other.state;
        filePath = other.filePath;
        progress = other.progress;
        playable = other.playable;
    }

    /** The item for a URI the cache does not hold: state NONE, no file, not playable. */
    public static CacheItem empty() {
        return new CacheItem();
    }

    public CacheState getState() {
        return state;
    }

    public CacheState getStatus() {
        return state;
    }

    /** Whether the cached file may be played; the sync tasks clear it once the file is gone. */
    public boolean isPlayable() {
        return playable;
    }

    public boolean isCached() {
        return playable;
    }

    public boolean isFlagged() {
        return playable;
    }

    public boolean isProtected() {
        return playable;
    }
}
