package com.mivorio.dev315366.app339868;

/**
 * The stream server's status for a live item: the seven values of a SHOUTcast v1 status page
 * (current listeners, status, peak, max, unique listeners, bitrate, song title). Immutable.
 * {@link #empty()} is the shared instance reported when the server could not be read; the
 * callbacks compare against it by identity.
 */
public final class StreamMetadata {
    private static final StreamMetadata EMPTY = new StreamMetadata(0, 0, 0, 0, 0, 0, "");

    private final int currentListeners;
    private final int status;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    public StreamMetadata(int currentListeners, int status, int peakListeners, int maxListeners,
            int uniqueListeners, int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        // Callers call length() on the song title, so it is never null.
        this.songTitle = songTitle != null ? songTitle : "";
    }

    public static StreamMetadata empty() {
        return EMPTY;
    }

    /** Same as {@link #empty()}. */
    public static StreamMetadata emptyMetadata() {
        return EMPTY;
    }

    /** Nonzero when the server reports the source as online. */
    public int getStatus() {
        return status;
    }

    /** Same as {@link #getStatus()}. */
    public int getOnlineStatus() {
        return status;
    }

    public int getCurrentListeners() {
        return currentListeners;
    }

    public int getPeakListeners() {
        return peakListeners;
    }

    public int getMaxListeners() {
        return maxListeners;
    }

    public int getUniqueListeners() {
        return uniqueListeners;
    }

    /** Same as {@link #getUniqueListeners()}. */
    public int getListenerCapacity() {
        return uniqueListeners;
    }

    /** Bitrate in kbit/s. */
    public int getBitrate() {
        return bitrate;
    }

    /** The song now playing, or "". */
    public String getSongTitle() {
        return songTitle;
    }

    /** Same as {@link #getSongTitle()}. */
    public String getCurrentSong() {
        return songTitle;
    }

    /** Same as {@link #getSongTitle()}. */
    public String getCurrentTrack() {
        return songTitle;
    }

    /** Same as {@link #getSongTitle()}. */
    public String getStreamTitle() {
        return songTitle;
    }

    /** Same as {@link #getSongTitle()}. */
    public String getDescription() {
        return songTitle;
    }
}
