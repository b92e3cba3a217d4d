package com.mivorio.dev315366.app339868;

/**
 * Told by an AudioCacheMap when an entry's state changes. It may be called on any thread that
 * changes the map, the sync tasks' background threads included.
 */
public interface CacheListener {
    void onStatusChanged(String fileUri, CacheState state);
}
