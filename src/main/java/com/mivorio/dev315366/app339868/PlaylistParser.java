package com.mivorio.dev315366.app339868;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Remote M3U playlists (.m3u, .m3u8).
 * IcyMetadataTask reads the content types to tell a playlist URL from an audio stream.
 */
final class PlaylistParser {
    /** The content types a server sends for this format. */
    static final Collection<String> contentTypes = Collections.unmodifiableList(Arrays.asList(
            "audio/x-mpegurl", "audio/mpegurl", "application/x-mpegurl",
            "application/vnd.apple.mpegurl"));

    private PlaylistParser() {
    }
}
