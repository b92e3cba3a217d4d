package com.mivorio.dev315366.app339868;

/**
 * Receives the tags a track-info task read ({@link MetadataTask}, {@link DownloadInfoTask}) on the
 * main thread. A failed read arrives as {@link TrackInfo#empty()}.
 */
public interface InfoListener {
    void onTrackInfo(TrackInfo trackInfo);
}
