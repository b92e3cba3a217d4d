package com.mivorio.dev315366.app339868;

/**
 * The remote playlist (an M3U, PLS, ASX or XSPF file, see PlaylistParser and its siblings) that a
 * MediaEntry was read from. MediaEntry only keeps it as its owner; nothing in the app reads more
 * of it.
 */
final class MediaSource {
}
