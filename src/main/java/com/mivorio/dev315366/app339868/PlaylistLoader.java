package com.mivorio.dev315366.app339868;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Remote ASX playlists (.asx, .wax, .wvx).
 * IcyMetadataTask reads the content types to tell a playlist URL from an audio stream.
 */
final class PlaylistLoader {
    /** The content types a server sends for this format. */
    static final Collection<String> contentTypes = Collections.unmodifiableList(Arrays.asList(
            "video/x-ms-asf", "audio/x-ms-wax", "video/x-ms-wvx"));

    private PlaylistLoader() {
    }
}
