package com.mivorio.dev315366.app339868;

/** How a playlist was put together: AUTOMATIC when built from the station's arrays. */
public enum PlaylistLoadMode {
    AUTOMATIC, MANUAL
}
