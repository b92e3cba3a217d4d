package com.mivorio.dev315366.app339868;

/**
 * What a PlaylistFile is doing: nothing, reading a file or writing one. A manager sets CANCELLED
 * (as it sets the file's state) to stop a read in progress.
 */
public enum PlaylistFileStatus {
    IDLE, READING, WRITING, CANCELLED
}
