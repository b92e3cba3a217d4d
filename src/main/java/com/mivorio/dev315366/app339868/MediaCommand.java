package com.mivorio.dev315366.app339868;

/** Operations a loaded track may or may not allow; asked through AudioPlayer.supports. */
enum MediaCommand {
    /** Moving to a position: only within a prepared track that has an end (not a live stream). */
    SEEK_TO
}
