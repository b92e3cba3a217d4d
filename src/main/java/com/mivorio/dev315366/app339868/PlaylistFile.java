package com.mivorio.dev315366.app339868;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * A playlist saved as JSON in the app's private files:
 * {@code {"savedTime": ms, "playlist": {"id", "name", "owner", "loadMode", "playlistMode",
 * "repeatMode", "meta": {...}, "tracks": [{"title", "description", "uri", "type", "artist",
 * "album", "year"}]}}}.
 *
 * <p>A manager saves with {@code new PlaylistFile(playlist).save(ctx, name)}, and loads with
 * {@code load(ctx, name)}, which fills the timestamp fields with the save time so that the manager
 * can judge the file's age, then {@code readPlaylist(ctx)}. The manager cancels from the main
 * thread by setting the public {@code state} to TaskState.CANCELLED (or {@code status} to
 * PlaylistFileStatus.CANCELLED); a load that sees it fills nothing. A save always runs to its end.
 */
public class PlaylistFile {
    private static final String KEY_SAVED_TIME = "savedTime";
    private static final String KEY_PLAYLIST = "playlist";

    private static final AtomicReferenceFieldUpdater<PlaylistFile, TaskState> STATE =
            AtomicReferenceFieldUpdater.newUpdater(PlaylistFile.class, TaskState.class, "state");
    private static final AtomicReferenceFieldUpdater<PlaylistFile, PlaylistFileStatus> STATUS =
            AtomicReferenceFieldUpdater.newUpdater(PlaylistFile.class, PlaylistFileStatus.class,
                    "status");

    /** Where the load or save is in its life: PENDING, RUNNING, FINISHED, FAILED or CANCELLED. */
    public volatile TaskState state = TaskState.PENDING;

    /** What the store is doing: IDLE, READING or WRITING, or CANCELLED. */
    public volatile PlaylistFileStatus status = PlaylistFileStatus.IDLE;

    /** When the loaded or saved file was written (ms since the epoch); the same value twice. */
    public long timestamp;
    public long timestampMillis;

    private final Playlist playlist;
    /** The "playlist" object of the loaded file. */
    private JSONObject loaded;

    /** A store to load a playlist with. */
    public PlaylistFile() {
        this(null);
    }

    /** A store to save this playlist with. */
    public PlaylistFile(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Reads the file from the app's private files and fills the timestamp fields. If the store is
     * cancelled meanwhile, nothing is filled and isCancelled() tells so.
     *
     * @throws java.io.FileNotFoundException when there is no such file
     * @throws IOException when it can't be read or is not a saved playlist
     */
    public void load(Context context, String fileName) throws IOException {
        if (!moveTo(TaskState.RUNNING, PlaylistFileStatus.READING)) {
            return;
        }
        try {
            InputStream in = context.openFileInput(fileName);
            String text;
            try {
                text = readText(in);
            }
            finally {
                in.close();
            }
            JSONObject root = new JSONObject(text);
            long savedTime = root.getLong(KEY_SAVED_TIME);
            JSONObject playlistJson = root.getJSONObject(KEY_PLAYLIST);
            if (isCancelled()) {
                return;
            }
            loaded = playlistJson;
            setTimestamp(savedTime);
            moveTo(TaskState.FINISHED, PlaylistFileStatus.IDLE);
        }
        catch (JSONException e) {
            moveTo(TaskState.FAILED, PlaylistFileStatus.IDLE);
            throw new IOException("Not a saved playlist: " + fileName, e);
        }
        catch (IOException e) {
            moveTo(TaskState.FAILED, PlaylistFileStatus.IDLE);
            throw e;
        }
    }

    /**
     * The playlist of the file load() read.
     *
     * @throws IOException when nothing was loaded or the file's playlist is not valid
     */
    public Playlist readPlaylist(Context context) throws IOException {
        if (loaded == null) {
            throw new IOException("No playlist has been loaded");
        }
        try {
            return fromJson(loaded);
        }
        catch (JSONException e) {
            throw new IOException("Not a valid playlist", e);
        }
        catch (IllegalArgumentException e) {
            throw new IOException("Not a valid playlist", e);
        }
    }

    /**
     * Writes the playlist with the current time to the app's private file of this name. The data
     * goes to a temporary file first, so a failed save leaves the earlier file as it was.
     *
     * @throws IOException when there is no playlist or the file can't be written
     */
    public void save(Context context, String fileName) throws IOException {
        moveTo(TaskState.RUNNING, PlaylistFileStatus.WRITING);
        try {
            if (playlist == null) {
                throw new IOException("No playlist to save");
            }
            long now = System.currentTimeMillis();
            JSONObject root = new JSONObject();
            root.put(KEY_SAVED_TIME, now);
            root.put(KEY_PLAYLIST, toJson(playlist));
            String tempName = fileName + ".tmp";
            OutputStream out = context.openFileOutput(tempName, Context.MODE_PRIVATE);
            try {
                out.write(root.toString().getBytes(StandardCharsets.UTF_8));
            }
            finally {
                out.close();
            }
            if (!context.getFileStreamPath(tempName).renameTo(context.getFileStreamPath(fileName))) {
                throw new IOException("Could not replace " + fileName);
            }
            setTimestamp(now);
            moveTo(TaskState.FINISHED, PlaylistFileStatus.IDLE);
        }
        catch (JSONException e) {
            moveTo(TaskState.FAILED, PlaylistFileStatus.IDLE);
            throw new IOException("Could not write the playlist", e);
        }
        catch (IOException e) {
            moveTo(TaskState.FAILED, PlaylistFileStatus.IDLE);
            throw e;
        }
    }

    void setTimestamp(long time) {
        timestamp = time;
        timestampMillis = time;
    }

    /** Moves on unless a manager has cancelled the store; false when cancelled. */
    private boolean moveTo(TaskState next, PlaylistFileStatus operation) {
        TaskState currentState = state;
        PlaylistFileStatus currentStatus = status;
        if (currentState == TaskState.CANCELLED || currentStatus == PlaylistFileStatus.CANCELLED) {
            return false;
        }
        if (!STATE.compareAndSet(this, currentState, next)) {
            return false;
        }
        return STATUS.compareAndSet(this, currentStatus, operation);
    }

    public boolean isCancelled() {
        return state == TaskState.CANCELLED || status == PlaylistFileStatus.CANCELLED;
    }

    /** Neither loaded nor saved yet. */
    public boolean isPending() {
        return state == TaskState.PENDING && !isCancelled();
    }

    public boolean isRunning() {
        return state == TaskState.RUNNING && !isCancelled();
    }

    public boolean isReading() {
        return status == PlaylistFileStatus.READING && !isCancelled();
    }

    public boolean isWriting() {
        return status == PlaylistFileStatus.WRITING && !isCancelled();
    }

    /** The last load or save failed. */
    public boolean hasError() {
        return state == TaskState.FAILED;
    }

    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static JSONObject toJson(Playlist playlist) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", playlist.getId());
        json.put("name", playlist.getName());
        json.put("owner", playlist.getOwner());
        json.put("loadMode", playlist.getLoadMode().name());
        json.put("playlistMode", playlist.getPlaylistMode().name());
        json.put("repeatMode", playlist.getRepeatMode().name());
        JSONObject meta = new JSONObject();
        for (Map.Entry<String, String> entry : playlist.getMeta().entrySet()) {
            meta.put(entry.getKey(), entry.getValue());
        }
        json.put("meta", meta);
        JSONArray tracks = new JSONArray();
        for (AudioItem item : playlist.getTracks()) {
            JSONObject track = new JSONObject();
            track.put("title", item.getTitle());
            track.put("description", item.getDescription());
            track.put("uri", item.getUri());
            track.put("type", item.getSourceType().name());
            track.put("artist", item.getArtist());
            track.put("album", item.getAlbum());
            track.put("year", item.getYear());
            tracks.put(track);
        }
        json.put("tracks", tracks);
        return json;
    }

    private static Playlist fromJson(JSONObject json) throws JSONException {
        List<AudioItem> items = new ArrayList<AudioItem>();
        JSONArray tracks = json.getJSONArray("tracks");
        for (int i = 0; i < tracks.length(); i++) {
            JSONObject track = tracks.getJSONObject(i);
            items.add(new AudioItem(track.optString("title"), track.optString("description"),
                    track.getString("uri"), SourceType.valueOf(track.getString("type")),
                    track.optString("artist"), track.optString("album"), track.optString("year")));
        }
        Map<String, String> meta = new HashMap<String, String>();
        JSONObject metaJson = json.optJSONObject("meta");
        if (metaJson != null) {
            Iterator<String> keys = metaJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                meta.put(key, metaJson.getString(key));
            }
        }
        Playlist playlist = new Playlist(json.getString("id"), json.optString("name", null), items,
                meta);
        playlist.setOwner(json.optString("owner", null));
        playlist.setLoadMode(PlaylistLoadMode.valueOf(json.getString("loadMode")));
        playlist.setPlaylistMode(PlaylistMode.valueOf(json.getString("playlistMode")));
        playlist.setRepeatMode(RepeatMode.valueOf(json.getString("repeatMode")));
        return playlist;
    }
}
