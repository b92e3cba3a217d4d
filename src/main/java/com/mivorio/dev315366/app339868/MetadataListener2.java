package com.mivorio.dev315366.app339868;

/**
 * Receives a live stream's server status from {@link LocalTrackInfoTask} on the main thread. A
 * failed read arrives as {@link StreamMetadata#empty()}.
 */
public interface MetadataListener2 {
    void onMetadata(StreamMetadata metadata);
}
