package com.mivorio.dev315366.app339868;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * A station's tracks with a current index (-1 for none), the order and repeat modes that advance
 * it, and the player state shown for it. The id is the file name the station gives its builder
 * ("RadioNNNNN/radio_playlist_..."); the part before the slash is the asset folder.
 */
public class Playlist {
    private final String id;
    private final String name;
    private String owner;
    private PlaylistLoadMode loadMode = PlaylistLoadMode.AUTOMATIC;
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private PlayerState playerState = PlayerState.Stopped;
    private int currentIndex = -1;
    private final List<AudioItem> items;
    private final Map<String, String> meta;
    /** Shuffle order: a permutation of the indexes, drawn again when it runs out. */
    private List<Integer> shuffleOrder;
    private final Random random = new Random();

    public Playlist(String id, String name, List<AudioItem> items, Map<String, String> meta) {
        this.id = id != null ? id : "";
        this.name = name;
        this.items = items != null ? new ArrayList<AudioItem>(items) : new ArrayList<AudioItem>();
        this.meta = meta != null ? new HashMap<String, String>(meta) : new HashMap<String, String>();
    }

    /**
     * True when the station has its track arrays: both resource ids name arrays with items.
     */
    public static boolean hasResources(Context context, int typesResId, int filesResId) {
        if (context == null || typesResId == 0 || filesResId == 0) {
            return false;
        }
        try {
            Resources res = context.getResources();
            return res.getStringArray(typesResId).length > 0
                    && res.getStringArray(filesResId).length > 0;
        }
        catch (Resources.NotFoundException e) {
            return false;
        }
    }

    // Identity and metadata.

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The asset folder: the part of the id before the first slash, or the whole id. */
    public String getFolder() {
        int slash = id.indexOf('/');
        return slash >= 0 ? id.substring(0, slash) : id;
    }

    public String getOwner() {
        return owner;
    }

    void setOwner(String owner) {
        this.owner = owner;
    }

    public PlaylistLoadMode getLoadMode() {
        return loadMode;
    }

    void setLoadMode(PlaylistLoadMode loadMode) {
        if (loadMode != null) {
            this.loadMode = loadMode;
        }
    }

    /** Free-form values copied from one build to the next (description, author, image, ...). */
    Map<String, String> getMeta() {
        return Collections.unmodifiableMap(meta);
    }

    public String getMeta(String key) {
        return meta.get(key);
    }

    public String getDescription() {
        return meta.get("description");
    }

    public String getAuthor() {
        return meta.get("author");
    }

    public String getArtist() {
        return meta.get("artist");
    }

    public String getImage() {
        return meta.get("image");
    }

    public String getImageUrl() {
        return meta.get("imageUrl");
    }

    public String getIcon() {
        return meta.get("icon");
    }

    public String getAlbumArt() {
        return meta.get("albumArt");
    }

    public String getLink() {
        return meta.get("link");
    }

    public String getCategory() {
        return meta.get("category");
    }

    public String getDate() {
        return meta.get("date");
    }

    public String getTags() {
        return meta.get("tags");
    }

    public String getSuffix() {
        return meta.get("suffix");
    }

    public String getFilesRoot() {
        return meta.get("filesRoot");
    }

    public String getTitleRoot() {
        return meta.get("titleRoot");
    }

    public String getDescriptionRoot() {
        return meta.get("descriptionRoot");
    }

    public String getSource() {
        return meta.get("source");
    }

    public String getExtras() {
        return meta.get("extras");
    }

    public String getOptions() {
        return meta.get("options");
    }

    public String getMetadata() {
        return meta.get("metadata");
    }

    public String getProperties() {
        return meta.get("properties");
    }

    // Items.

    public List<AudioItem> getTracks() {
        return Collections.unmodifiableList(items);
    }

    public int size() {
        return items.size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    /** The item at index, or null for an invalid index. */
    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    /** The uri of the item at index (its key in AudioCacheService), or null. */
    public String getItemUri(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.getUri() : null;
    }

    /** Index of the same track (AudioItem.isSameAs), or -1. */
    public int indexOf(AudioItem item) {
        for (int i = 0; item != null && i < items.size(); i++) {
            if (items.get(i).isSameAs(item)) {
                return i;
            }
        }
        return -1;
    }

    /** Index of the first item with this uri, or -1. */
    public int indexOf(String uri) {
        for (int i = 0; uri != null && i < items.size(); i++) {
            if (uri.equals(items.get(i).getUri())) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfTitle(String title) {
        for (int i = 0; title != null && i < items.size(); i++) {
            if (title.equals(items.get(i).getTitle())) {
                return i;
            }
        }
        return -1;
    }

    // Current index.

    public int getCurrentIndex() {
        return currentIndex;
    }

    /** Sets the current index; anything that is not a valid index means none (-1). */
    public void setCurrentIndex(int index) {
        currentIndex = isValidIndex(index) ? index : -1;
    }

    public boolean isCurrentIndex(int index) {
        return index != -1 && index == currentIndex;
    }

    // Navigation.

    /**
     * Moves to the next item in the playlist mode's order and returns whether there is one.
     * RepeatMode OFF stops (-1) after the last item, ALL_TRACKS wraps to the first, ONE_TRACK
     * keeps the current item when a track ends (COMPLETED) and moves on when asked (MANUAL).
     */
    public boolean advance(AdvanceReason reason) {
        if (items.isEmpty()) {
            currentIndex = -1;
            return false;
        }
        if (repeatMode == RepeatMode.ONE_TRACK && reason != AdvanceReason.MANUAL
                && isValidIndex(currentIndex)) {
            return true;
        }
        boolean wrap = repeatMode != RepeatMode.OFF;
        int next;
        if (playlistMode == PlaylistMode.SHUFFLE) {
            List<Integer> order = getShuffleOrder();
            int position = order.indexOf(currentIndex) + 1;
            if (position >= order.size()) {
                if (!wrap) {
                    currentIndex = -1;
                    return false;
                }
                shuffleOrder = null;
                order = getShuffleOrder();
                position = order.size() > 1 ? 1 : 0;
            }
            next = order.get(position);
        }
        else {
            next = currentIndex + 1;
            if (next >= items.size()) {
                if (!wrap) {
                    currentIndex = -1;
                    return false;
                }
                next = 0;
            }
        }
        currentIndex = next;
        return true;
    }

    /**
     * Moves to the previous item in the playlist mode's order. Before the first item it wraps to
     * the last with a repeat mode, and stays on the first without one.
     */
    public boolean moveToPrevious() {
        if (items.isEmpty()) {
            currentIndex = -1;
            return false;
        }
        if (playlistMode == PlaylistMode.SHUFFLE) {
            List<Integer> order = getShuffleOrder();
            int position = order.indexOf(currentIndex) - 1;
            if (position < 0) {
                position = repeatMode != RepeatMode.OFF ? order.size() - 1 : 0;
            }
            currentIndex = order.get(position);
        }
        else if (currentIndex > 0) {
            currentIndex--;
        }
        else {
            currentIndex = repeatMode != RepeatMode.OFF ? items.size() - 1 : 0;
        }
        return true;
    }

    private List<Integer> getShuffleOrder() {
        if (shuffleOrder == null || shuffleOrder.size() != items.size()) {
            shuffleOrder = new ArrayList<Integer>();
            for (int i = 0; i < items.size(); i++) {
                shuffleOrder.add(i);
            }
            Collections.shuffle(shuffleOrder, random);
            // The order starts at the current item, so every other item comes once after it.
            if (isValidIndex(currentIndex)) {
                shuffleOrder.remove(Integer.valueOf(currentIndex));
                shuffleOrder.add(0, currentIndex);
            }
        }
        return shuffleOrder;
    }

    // Modes and state.

    public PlaylistMode getPlaylistMode() {
        return playlistMode;
    }

    public void setPlaylistMode(PlaylistMode mode) {
        if (mode != null && mode != playlistMode) {
            playlistMode = mode;
            shuffleOrder = null;
        }
    }

    public PlaybackOrder getPlaybackOrder() {
        return PlaybackOrder.of(playlistMode);
    }

    public void setPlaybackOrder(PlaybackOrder order) {
        if (order != null) {
            setPlaylistMode(order.toPlaylistMode());
        }
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode mode) {
        if (mode != null) {
            repeatMode = mode;
        }
    }

    public PlayerState getPlayerState() {
        return playerState;
    }

    public void setPlayerState(PlayerState state) {
        if (state != null) {
            playerState = state;
        }
    }

    // Comparisons.

    /** The same station's playlist: the same id. False for null. */
    public boolean matches(Playlist other) {
        return other != null && id.equals(other.id);
    }

    /**
     * The same object, or the same station's playlist with the same tracks in the same order and
     * the same current index, so that nothing needs carrying over from one to the other.
     */
    public boolean contentEquals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof Playlist)) {
            return false;
        }
        Playlist playlist = (Playlist) other;
        if (!matches(playlist) || playlist.items.size() != items.size()
                || playlist.currentIndex != currentIndex) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isSameAs(playlist.items.get(i))) {
                return false;
            }
        }
        return true;
    }

    /** Another copy of the same station's playlist that differs from this one. */
    public boolean differsFrom(Playlist other) {
        return matches(other) && !contentEquals(other);
    }
}
