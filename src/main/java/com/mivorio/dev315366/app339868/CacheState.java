package com.mivorio.dev315366.app339868;

/**
 * State of one audio cache entry: its download (QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED,
 * ERROR), its playback as the sync tasks see it (PLAYING, STREAMING, PAUSED, STOPPED), READY when
 * idle, NONE for a URI the cache does not hold. Stored and broadcast by name().
 */
public enum CacheState {
    NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
}
