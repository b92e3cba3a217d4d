package com.mivorio.dev315366.app339868;

/** PlaylistMode under the name Radio57107 uses; the constants match PlaylistMode's by name. */
public enum PlaybackOrder {
    SEQUENTIAL, SHUFFLE;

    PlaylistMode toPlaylistMode() {
        return PlaylistMode.valueOf(name());
    }

    static PlaybackOrder of(PlaylistMode mode) {
        return mode == null ? null : valueOf(mode.name());
    }
}
