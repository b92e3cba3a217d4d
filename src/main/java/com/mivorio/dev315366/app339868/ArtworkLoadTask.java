package com.mivorio.dev315366.app339868;

/**
 * The audio cache map's operations, keyed by the track URI (the name is historical). Implemented
 * by AudioCacheMap and by AudioCacheService, which forwards them to its map. Setters add an entry
 * for a URI the map does not hold yet.
 */
public interface ArtworkLoadTask {
    /** A copy of the entry, or CacheItem.empty() for a URI the map does not hold. */
    CacheItem getItem(String fileUri);

    boolean hasItem(String fileUri);

    /** Where the entry's file is (during a download, its temp path), or "". */
    String getFilePath(String fileUri);

    /** Name of the entry's file in the cache folder. */
    String getFileName(String fileUri);

    CacheState getStatus(String fileUri);

    /** Path a download of the entry is written to before it is moved to its own name. */
    String getTempPath(String fileUri);

    void setListener(CacheListener listener);

    /** Stores the track's playback progress. */
    void setProgress(String fileUri, int progress);

    void setProgressStatus(String fileUri, int progress, CacheState status);

    void setStatus(String fileUri, CacheState status);

    /** The cache folder on external storage. */
    String getAudioCacheDir();

    void setFilePath(String fileUri, String filePath);

    /** Marks whether the entry's cached file may be played. */
    void setPlayable(String fileUri, boolean playable);

    /** Whether the entry has a playable cached file. */
    boolean isCached(String fileUri);

    /**
     * Screens keep a map in a task field that they cancel on destroy; a map has no work running,
     * so nothing is cancelled.
     */
    default boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }
}
