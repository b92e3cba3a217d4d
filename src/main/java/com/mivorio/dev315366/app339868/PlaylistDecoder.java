package com.mivorio.dev315366.app339868;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Remote XSPF playlists (.xspf).
 * IcyMetadataTask reads the content types to tell a playlist URL from an audio stream.
 */
final class PlaylistDecoder {
    /** The content types a server sends for this format. */
    static final Collection<String> contentTypes = Collections.unmodifiableList(Arrays.asList(
            "application/xspf+xml"));

    private PlaylistDecoder() {
    }
}
