package com.mivorio.dev315366.app339868;

/** Order in which a playlist advances. Stored by name under PLAYLIST_MODE. */
public enum PlaylistMode {
    SEQUENTIAL, SHUFFLE
}
