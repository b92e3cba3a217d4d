package com.mivorio.dev315366.app339868;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Remote PLS playlists (.pls).
 * IcyMetadataTask reads the content types to tell a playlist URL from an audio stream.
 */
final class PlaylistReader {
    /** The content types a server sends for this format. */
    static final Collection<String> contentTypes = Collections.unmodifiableList(Arrays.asList(
            "audio/x-scpls", "audio/scpls"));

    private PlaylistReader() {
    }
}
