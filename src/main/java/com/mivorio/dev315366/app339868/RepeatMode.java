package com.mivorio.dev315366.app339868;

/** What happens at the end of a track. Stored by name under REPEAT_MODE. */
public enum RepeatMode {
    OFF, ONE_TRACK, ALL_TRACKS
}
