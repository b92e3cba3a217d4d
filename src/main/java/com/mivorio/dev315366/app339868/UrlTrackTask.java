package com.mivorio.dev315366.app339868;

/**
 * The name some screens use for {@link LocalTrackInfoTask}: a live stream's server status.
 */
public final class UrlTrackTask extends LocalTrackInfoTask {
    public UrlTrackTask(MetadataListener2 listener) {
        super(listener);
    }
}
