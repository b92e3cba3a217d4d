package com.mivorio.dev315366.app339868;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Builds a Playlist from a station's four track arrays (files, titles, descriptions, types; the
 * types are SourceType names). A screen uses it as
 * {@code new PlaylistExpander(activity).setPath("RadioNNNNN/radio_playlist_...")
 * .setResources(ctx, files, titles, descriptions, types).setLoadMode(..).setPlaylistMode(..)
 * .setRepeatMode(..).setOwner(..).build()}; a playlist manager as
 * {@code new PlaylistExpander(id, name)} with the old playlist's metadata, the four arrays as
 * String[] and {@code build()}. Without arrays the playlist is empty. The setters return this.
 *
 * <p>build() runs on a manager's worker thread while the main thread may call cancel(), so the
 * state is held atomically: once cancelled it stays CANCELLED, and a cancelled build returns null.
 */
public class PlaylistExpander {
    private final AtomicReference<TaskState> state =
            new AtomicReference<TaskState>(TaskState.PENDING);

    private String id;
    private String name;
    private String owner;
    private PlaylistLoadMode loadMode;
    private PlaylistMode playlistMode;
    private RepeatMode repeatMode;
    private final Map<String, String> meta = new HashMap<String, String>();
    /** How many positional values with(String) has taken. */
    private int withCount;
    /** Tracks carried over from an earlier playlist; the arrays' tracks come after them. */
    private final List<AudioItem> baseTracks = new ArrayList<AudioItem>();
    private String[] files;
    private String[] titles;
    private String[] descriptions;
    private String[] types;
    /** Set when the track arrays could not be read, which makes build() fail. */
    private boolean missingResources;

    /** The screen's form; the owner defaults to the context's class name. */
    public PlaylistExpander(Context context) {
        this.owner = context != null ? context.getClass().getName() : null;
    }

    /** The manager's form, for the playlist with this id and name. */
    public PlaylistExpander(String id, String name) {
        this.id = id;
        this.name = name;
    }

    // Id: the file name the station gives its playlist ("RadioNNNNN/radio_playlist_...").

    public PlaylistExpander setPath(String path) {
        this.id = path;
        return this;
    }

    // Owner: the class name of the screen the playlist belongs to.

    public PlaylistExpander setOwner(String owner) {
        this.owner = owner;
        return this;
    }

    // Modes.

    public PlaylistExpander setLoadMode(PlaylistLoadMode loadMode) {
        this.loadMode = loadMode;
        return this;
    }

    public PlaylistExpander setPlaylistMode(PlaylistMode playlistMode) {
        this.playlistMode = playlistMode;
        return this;
    }

    public PlaylistExpander setPlaybackOrder(PlaybackOrder order) {
        return setPlaylistMode(order != null ? order.toPlaylistMode() : null);
    }

    public PlaylistExpander setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    // Track arrays, from resources (files, titles, descriptions, types) or as String[].

    /**
     * Reads the four string arrays. A missing array makes build() fail.
     */
    public PlaylistExpander setResources(Context context, int filesId, int titlesId,
            int descriptionsId, int typesId) {
        try {
            Resources res = context.getResources();
            return setResources(res.getStringArray(filesId), res.getStringArray(titlesId),
                    res.getStringArray(descriptionsId), res.getStringArray(typesId));
        }
        catch (Resources.NotFoundException e) {
            missingResources = true;
            return this;
        }
    }

    /** The four arrays, item i of each describing track i. */
    public PlaylistExpander setResources(String[] files, String[] titles, String[] descriptions,
            String[] types) {
        this.files = files;
        this.titles = titles;
        this.descriptions = descriptions;
        this.types = types;
        return this;
    }

    /**
     * Tracks of an earlier playlist. They come first; an array track whose uri is among them is
     * not added again.
     */
    public PlaylistExpander setTracks(List<AudioItem> tracks) {
        baseTracks.clear();
        if (tracks != null) {
            baseTracks.addAll(tracks);
        }
        return this;
    }

    // Metadata copied from an earlier playlist, under the keys Playlist's getters read.

    private PlaylistExpander putMeta(String key, String value) {
        if (value != null) {
            meta.put(key, value);
        }
        else {
            meta.remove(key);
        }
        return this;
    }

    public PlaylistExpander setDescription(String description) {
        return putMeta("description", description);
    }

    public PlaylistExpander setAuthor(String author) {
        return putMeta("author", author);
    }

    public PlaylistExpander setImage(String image) {
        return putMeta("image", image);
    }

    public PlaylistExpander setImageUrl(String imageUrl) {
        return putMeta("imageUrl", imageUrl);
    }

    public PlaylistExpander setIcon(String icon) {
        return putMeta("icon", icon);
    }

    public PlaylistExpander setAlbumArt(String albumArt) {
        return putMeta("albumArt", albumArt);
    }

    public PlaylistExpander setLink(String link) {
        return putMeta("link", link);
    }

    public PlaylistExpander setCategory(String category) {
        return putMeta("category", category);
    }

    public PlaylistExpander setDate(String date) {
        return putMeta("date", date);
    }

    public PlaylistExpander setOptions(String options) {
        return putMeta("options", options);
    }

    public PlaylistExpander setMetadata(String metadata) {
        return putMeta("metadata", metadata);
    }

    public PlaylistExpander setProperties(String properties) {
        return putMeta("properties", properties);
    }

    /** The source the playlist was made from. */
    public PlaylistExpander from(String source) {
        return putMeta("source", source);
    }

    /** The roots and suffix the Radio57116 manager copies (Playlist.getFilesRoot and so on). */
    public PlaylistExpander setFilesRoot(String filesRoot) {
        return putMeta("filesRoot", filesRoot);
    }

    public PlaylistExpander setTitleRoot(String titleRoot) {
        return putMeta("titleRoot", titleRoot);
    }

    public PlaylistExpander setSuffix(String suffix) {
        return putMeta("suffix", suffix);
    }

    /**
     * A free-form value kept in the playlist's meta under its position among the with(String)
     * calls ("with0", "with1", ...); the stations pass different fields in different orders.
     */
    public PlaylistExpander with(String value) {
        return putMeta("with" + withCount++, value);
    }

    // Building and its state.

    /**
     * The playlist, or null when the arrays differ in length, could not be read, hold a type that
     * is not a SourceType name, or the build was cancelled.
     */
    public Playlist build() {
        if (!moveTo(TaskState.RUNNING)) {
            return null;
        }
        List<AudioItem> items = new ArrayList<AudioItem>(baseTracks);
        if (files != null || titles != null || descriptions != null || types != null) {
            if (files == null || titles == null || descriptions == null || types == null
                    || titles.length != files.length || descriptions.length != files.length
                    || types.length != files.length) {
                return fail();
            }
            for (int i = 0; i < files.length; i++) {
                if (isCancelled()) {
                    return null;
                }
                SourceType type;
                try {
                    type = SourceType.valueOf(types[i].trim());
                }
                catch (IllegalArgumentException e) {
                    return fail();
                }
                AudioItem item = new AudioItem(titles[i], descriptions[i], files[i], type);
                if (indexOfUri(items, item.getUri()) < 0) {
                    items.add(item);
                }
            }
        }
        else if (missingResources) {
            return fail();
        }
        Playlist playlist = new Playlist(id, name != null ? name : id, items, meta);
        playlist.setOwner(owner);
        playlist.setLoadMode(loadMode);
        playlist.setPlaylistMode(playlistMode);
        playlist.setRepeatMode(repeatMode);
        return moveTo(TaskState.FINISHED) ? playlist : null;
    }

    private Playlist fail() {
        moveTo(TaskState.FAILED);
        return null;
    }

    /** Moves to the next state unless cancelled; false when cancelled. */
    private boolean moveTo(TaskState next) {
        while (true) {
            TaskState current = state.get();
            if (current == TaskState.CANCELLED) {
                return false;
            }
            if (state.compareAndSet(current, next)) {
                return true;
            }
        }
    }

    private static int indexOfUri(List<AudioItem> items, String uri) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    /** Stops a build in progress (it then returns null); callable from any thread. */
    public void cancel() {
        state.set(TaskState.CANCELLED);
    }

    public boolean isCancelled() {
        return state.get() == TaskState.CANCELLED;
    }

    /** Not started yet. */
    public boolean isPending() {
        return state.get() == TaskState.PENDING;
    }

    public boolean isRunning() {
        return state.get() == TaskState.RUNNING;
    }

    /** build() has been called, whatever its outcome. */
    public boolean isStarted() {
        return state.get() != TaskState.PENDING;
    }

    /** build() has returned a playlist. */
    public boolean isDone() {
        return state.get() == TaskState.FINISHED;
    }
}
