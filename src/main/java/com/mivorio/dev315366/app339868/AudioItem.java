package com.mivorio.dev315366.app339868;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: its title, description and uri from the station's arrays, and its
 * SourceType. For an ASSET the uri is a file name under the playlist's asset folder; otherwise it
 * is a URL, which is also the track's key in AudioCacheService. It travels in intents and saved
 * instance state as a Parcelable.
 */
public final class AudioItem implements Parcelable {
    private static final AudioItem EMPTY = new AudioItem("", "", "", SourceType.STREAM);

    private final String title;
    private final String description;
    private final String uri;
    private final SourceType sourceType;
    private final String artist;
    private final String album;
    private final String year;

    public AudioItem(String title, String description, String uri, SourceType sourceType) {
        this(title, description, uri, sourceType, "", "", "");
    }

    public AudioItem(String title, String description, String uri, SourceType sourceType,
            String artist, String album, String year) {
        this.title = title != null ? title : "";
        this.description = description != null ? description : "";
        this.uri = uri != null ? uri : "";
        this.sourceType = sourceType != null ? sourceType : SourceType.STREAM;
        this.artist = artist != null ? artist : "";
        this.album = album != null ? album : "";
        this.year = year != null ? year : "";
    }

    /** The one empty item; callers compare with it by reference. */
    public static AudioItem empty() {
        return EMPTY;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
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

    /** No genre, composer or track number comes with a station's tracks. */
    public String getGenre() {
        return "";
    }

    public String getComposer() {
        return "";
    }

    public String getTrackNumber() {
        return "";
    }

    public String getUri() {
        return uri;
    }

    public SourceType getSourceType() {
        return sourceType;
    }

    /** Bundled with the app: opened from the assets as folder/uri. */
    public boolean isAsset() {
        return sourceType == SourceType.ASSET;
    }

    public boolean isRemote() {
        return !isAsset();
    }

    /** A remote file, which AudioCacheService can download; neither an asset nor a live stream. */
    public boolean isDownloadable() {
        return sourceType == SourceType.STREAM || sourceType == SourceType.DOWNLOAD;
    }

    /** Whether the uri means something outside the app, so share text and labels show it. */
    public boolean isUriShown() {
        return !isAsset() && uri.length() > 0;
    }

    /** The same track: same uri and title. False for null. */
    public boolean isSameAs(AudioItem other) {
        return other != null && uri.equals(other.uri) && title.equals(other.title);
    }

    /** Null-safe: two nulls are the same, one null is not. */
    public static boolean isSame(AudioItem a, AudioItem b) {
        return a == null ? b == null : a.isSameAs(b);
    }

    @Override
    public String toString() {
        return title.length() > 0 ? title : uri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(uri);
        dest.writeString(sourceType.name());
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(year);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem(in.readString(), in.readString(), in.readString(),
                    SourceType.valueOf(in.readString()), in.readString(), in.readString(),
                    in.readString());
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
