package com.mivorio.dev315366.app339868;

/**
 * Where a track's audio comes from, read from the RadioNNNNN_track_types arrays by name. ASSET is
 * a clip bundled under the playlist's asset folder, STREAM and DOWNLOAD a remote file (streamed,
 * or fetched first), LIVE_STREAM a live radio stream. STREAM and DOWNLOAD are also the values of
 * the DEFAULT_PLAY_MODE preference.
 */
public enum SourceType {
    ASSET, STREAM, DOWNLOAD, LIVE_STREAM;

    /** A live stream: it has no end, can't be cached and can't be a ringtone. */
    public boolean isLive() {
        return this == LIVE_STREAM;
    }

    /** Local audio, which needs no download. */
    public boolean isLocal() {
        return this == ASSET;
    }
}
