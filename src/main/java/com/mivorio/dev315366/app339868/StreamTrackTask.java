package com.mivorio.dev315366.app339868;

/**
 * The name some screens use for {@link DownloadInfoTask}: the tags of a non-asset track.
 */
public final class StreamTrackTask extends DownloadInfoTask {
    public StreamTrackTask(InfoListener listener) {
        super(listener);
    }
}
