package com.mivorio.dev315366.app339868;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one media item's artist, album, title and path, plus a list of extras. The constructor
 * starts every text field as an empty string and extras as an empty list.
 */
final class MediaEntry {
    String artist;
    String album;
    String title;
    String path;
    List extras;
    final MediaSource owner;

    private MediaEntry(MediaSource source) {
        this.owner = source;
        this.title = "";
        this.artist = "";
        this.album = "";
        this.path = "";
        this.extras = new ArrayList();
    }

    // Package-level entry to the private constructor.
    MediaEntry(MediaSource source, byte unused) {
        this(source);
    }
}
