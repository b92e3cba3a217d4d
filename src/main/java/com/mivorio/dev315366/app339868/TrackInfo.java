package com.mivorio.dev315366.app339868;

/**
 * Tags of one track as read by the track-info tasks. Immutable; a missing tag reads as "", never
 * null. {@link #empty()} is the shared instance the tasks report when nothing could be read.
 */
public final class TrackInfo {
    private static final TrackInfo EMPTY = new TrackInfoBuilder().build();

    private final String title;
    private final String artist;
    private final String album;
    private final String year;
    private final String duration;
    private final String genre;

    TrackInfo(String title, String artist, String album, String year, String duration, String genre) {
        this.title = orEmpty(title);
        this.artist = orEmpty(artist);
        this.album = orEmpty(album);
        this.year = orEmpty(year);
        this.duration = orEmpty(duration);
        this.genre = orEmpty(genre);
    }

    private static String orEmpty(String value) {
        return value != null ? value : "";
    }

    /** The shared "nothing found" instance; callers may compare it by identity. */
    public static TrackInfo empty() {
        return EMPTY;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }

    /** Duration in milliseconds as the retriever gives it (text), or "". */
    public String getDuration() {
        return duration;
    }

    public String getGenre() {
        return genre;
    }
}
