/*
 * Each setter stores its tag and returns the same builder so calls chain, and build hands all six
 * fields, null where never set, to TrackInfo's constructor, which turns each null into "".
 */
package com.mivorio.dev315366.app339868;

/**
 * Collects tags one by one and builds an immutable {@link TrackInfo}. Tags never set stay "".
 */
public final class TrackInfoBuilder {
    /**
     * Fields start null; a setter called twice keeps the last value, and passing null sets the tag
     * back to "" in the built TrackInfo.
     */
    private String title;
    private String artist;
    private String album;
    private String year;
    private String duration;
    private String genre;

    public TrackInfoBuilder title(String title) {
        this.title = title;
        return this;
    }

    public TrackInfoBuilder artist(String artist) {
        this.artist = artist;
        return this;
    }

    public TrackInfoBuilder album(String album) {
        this.album = album;
        return this;
    }

    public TrackInfoBuilder year(String year) {
        this.year = year;
        return this;
    }

    public TrackInfoBuilder duration(String duration) {
        this.duration = duration;
        return this;
    }

    public TrackInfoBuilder genre(String genre) {
        this.genre = genre;
        return this;
    }

    /**
     * Each call makes a new TrackInfo from the current values, so later setter calls leave
     * instances already built unchanged.
     */
    public TrackInfo build() {
        return new TrackInfo(title, artist, album, year, duration, genre);
    }
}
