/*
 * Runs playlist load, expand and save jobs as a queued background service and reports each outcome
 * by broadcast. onHandleIntent takes LOAD, EXPAND and SAVE intents one at a time, calling
 * loadPlaylist or savePlaylist, or building a new playlist from string-array resources through a
 * PlaylistExpander. The last good playlist sits in a static field, so a LOAD or a
 * setCurrentPlaylist call must come first for EXPAND or SAVE to have input. Each step records its
 * PlaylistStatus in a field and in SharedPreferences, which the static readStatus helpers poll.
 * CANCEL is caught in onStartCommand and flags running work through volatile fields.
 */
package com.mivorio.dev315366.app339868;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio57108_PlaylistManager extends IntentService {
    /**
     * Static, so it is shared by every instance and outlives a single one; it changes only on a
     * successful LOAD or EXPAND, or through setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    /**
     * In-memory copy of the latest status; broadcastError and the PLAYLIST_NOT_LOADED intent read
     * it for their STATUS extra, so setStatus must run before they are sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * The PlaylistFile of the latest load or save, volatile because onStartCommand and onDestroy
     * touch it on the main thread while onHandleIntent runs on the worker thread.
     */
    private volatile PlaylistFile storage;
    /**
     * Builder of the latest EXPAND, kept in a field so CANCEL or onDestroy can cancel it
     * mid-build; it stays set afterwards, so the LOAD branch's cancellation check also looks at
     * it.
     */
    private volatile PlaylistExpander expander;
    /**
     * Set by a CANCEL intent and never cleared here, so once true, later LOAD and EXPAND jobs in
     * this instance that pass their input checks are reported as cancelled.
     */
    private volatile boolean cancelled;

    public Radio57108_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Radio57108_PlaylistManager");
    }

    /**
     * Returns the Playlist that has most recently successfully been loaded or expanded. Before the
     * first playlist has been loaded or expanded, this will be null.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Loads a Playlist from a file.
     *
     * @param filename     - the name of the file
     * @param maxAgeMillis the maximum age of the loaded file
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        storage = new PlaylistFile();
        if (storage != null) {
            try {
                // The clock is read before load, so time spent reading the file does not count
                // toward its age.
                long now = System.currentTimeMillis();
                storage.load(this, filename);
                // A cancelled or failed load leaves playlist null and does not touch the status
                // here, so onHandleIntent reports it as cancelled or as PLAYLIST_NOT_LOADED with
                // status LOADING.
                if ((!storage.isCancelled()) && (!storage.hasError())) {
                    long elapsed = now - storage.timestamp;
                    // A maxAgeMillis of zero or less turns the age check off; otherwise a
                    // timestamp in the future (negative elapsed) also counts as stale. Example:
                    // now 1,000,000 and timestamp 900,000 give elapsed 100,000, stale with a max
                    // age of 50,000 and fresh with 200,000. A stale file is never read, so the
                    // caller gets null.
                    if (maxAgeMillis > 0 && (elapsed < 0 || elapsed > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = storage.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is an IOException, so it has to be caught first to yield
                // NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        // Null on every outcome except a FRESH read; callers tell the cases apart through the
        // status.
        return playlist;
    }

    /**
     * Returns the status of the most recently run task to load, expand or save a playlist. The
     * status is kept in SharedPreferences so that it is shared across instances of this class.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Same preferences file and key that setStatus writes, so any component with a context
        // sees the status left by the most recent instance; a missing key yields UNKNOWN.
        SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev315366.app339868.Radio57108.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains("STATUS")) {
                // valueOf throws IllegalArgumentException for text that is not a PlaylistStatus
                // name; setStatus only ever writes name() values.
                status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    /**
     * Sets the Playlist that has most recently been loaded or expanded.
     *
     * @param currentPlaylist - The Playlist
     */
    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Radio57108_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * Saves a playlist into a file.
     *
     * @param pl       - The Playlist to be saved.
     * @param filename - the filename to be used
     */
    private void savePlaylist(Playlist pl, String filename) {
        // A null or empty filename, or no playlist (such as SAVE before any LOAD), fails at once
        // with ERROR_SAVING and an ERROR broadcast that carries the filename only if it is not
        // null.
        if (pl == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            // SAVING is set again here because EXPAND reaches this method with status EXPANDED,
            // and onDestroy looks for SAVING to leave a write alone.
            setStatus(PlaylistStatus.SAVING);
            storage = new PlaylistFile(pl);
            if (storage != null) {
                try {
                    storage.save(this, filename);
                    // Status becomes SAVED before the broadcast, so receivers that poll readStatus
                    // see the finished state.
                    setStatus(PlaylistStatus.SAVED);
                    Intent out = new Intent();
                    out.setAction("com.mivorio.dev315366.app339868.Radio57108.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    out.addCategory(Intent.CATEGORY_DEFAULT);
                    out.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", filename);
                    this.sendBroadcast(out);
                } catch (IOException e) {
                    // Any IOException during the write ends with ERROR_SAVING and an ERROR
                    // broadcast; there is no retry.
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }

    }

    /**
     * Sets the status of the most recently run task to load, expand or save a playlist. The status
     * is also stored in SharedPreferences so that it is shared across instances of this class.
     */
    private void setStatus(PlaylistStatus status) {
        // Field first, then storage; commit() writes synchronously on the calling thread, so
        // readStatus calls made after this returns see the new value.
        this.status = status;
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339868.Radio57108.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Broadcasts an error message.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent out = new Intent();
        out.setAction("com.mivorio.dev315366.app339868.Radio57108.PlaylistManager.broadcast.ERROR");
        out.addCategory(Intent.CATEGORY_DEFAULT);
        // STATUS is taken from the field, so it reflects the setStatus call that precedes every
        // call to this method.
        out.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.STATUS", status.name());
        // A null filename or id just omits that extra, so receivers must allow for missing keys.
        if (filename != null) {
            out.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            out.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.sendBroadcast(out);
    }

    /**
     * Returns true if the stored status says a playlist is being expanded.
     */
    static boolean isExpanding(ContextWrapper context) {
        // Reads the persisted value rather than the field, so it works from any ContextWrapper
        // without a handle on a service instance.
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns true if the stored status says a playlist is being loaded or expanded.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns true if the stored status says a playlist is being saved or expanded.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish; only a pending or running load is marked
        // cancelled, by writing its state field directly.
        if (status != PlaylistStatus.SAVING) {
            if (storage != null) {
                if (storage.isPending() || storage.isRunning()) {
                    storage.state = TaskState.CANCELLED;
                }
            }
        }
        // The expander is cancelled whatever the status, since status stays EXPANDING for the
        // whole build.
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread, one intent at a time in arrival order, so LOAD,
        // EXPAND and SAVE never overlap within an instance.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev315366.app339868.Radio57108.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME");
                // When the extra is missing the maximum age is 86,400,000 ms, which is 24 hours;
                // passing 0 or less accepts any age.
                long maxAge = intent.getLongExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                Playlist playlist = null;
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    playlist = loadPlaylist(filename, maxAge);
                    // Cancellation is checked before the result, so a playlist that did load is
                    // dropped and the shared one kept if a CANCEL arrived meanwhile.
                    if (cancelled || ((storage != null) && (storage.isCancelled())) || ((expander != null) && (expander.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent out = new Intent();
                            out.setAction("com.mivorio.dev315366.app339868.Radio57108.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            out.addCategory(Intent.CATEGORY_DEFAULT);
                            // Only a fresh load replaces the shared playlist; stale, missing or
                            // failed loads keep the previous one.
                            currentPlaylist = playlist;
                            out.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", filename);
                            this.sendBroadcast(out);
                        }
                    } else {
                        // Reached whenever no playlist came back and nothing was cancelled; the
                        // STATUS extra carries the reason, such as STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        Intent out = new Intent();
                        out.setAction("com.mivorio.dev315366.app339868.Radio57108.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        out.addCategory(Intent.CATEGORY_DEFAULT);
                        out.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.STATUS", status.name());
                        out.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", filename);
                        this.sendBroadcast(out);
                    }
                }
            } else if ("com.mivorio.dev315366.app339868.Radio57108.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND works on the shared playlist from an earlier LOAD; without one it fails
                // with ERROR_EXPANDING and an ERROR broadcast whose only extra is STATUS.
                Playlist original = Radio57108_PlaylistManager.currentPlaylist;
                Playlist expanded = null;
                String originalId = null;
                if (original == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    originalId = original.getId();
                    // All four ids are passed to getStringArray, so each must name a string-array
                    // resource.
                    int filesResId = intent.getIntExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME");
                    boolean saveIt = false;
                    // Only an explicit empty filename blocks the save flag; a null filename lets
                    // it through, and savePlaylist then reports ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveIt = intent.getBooleanExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }
                    // The flag is read once: if already set, the build is skipped and cancellation
                    // reported here, and the final chain below skips its own report; a CANCEL
                    // during the build shows up through expander.isCancelled instead.
                    boolean cancelledEarly = cancelled;
                    if (cancelledEarly) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, original.getId());
                    } else if (original != null) {
                        Resources resources = this.getResources();
                        if (resources != null) {
                            expander = new PlaylistExpander(original.getId(), original.getName());
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // The new playlist copies the original's id, name, description,
                                // options, metadata and properties and takes its track data from
                                // the four resource arrays.
                                expanded = expander.setDescription(original.getDescription()).setOptions(original.getOptions()).setMetadata(original.getMetadata()).setProperties(original.getProperties()).setResources(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    if (cancelledEarly) {
                        // Cancellation has already been reported above.
                    } else if ((expander != null) && (expander.isCancelled())) {
                        // A cancelled build is reported even if build() returned a playlist, which
                        // is then discarded.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, originalId);
                    } else if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expanded != null) {
                            Intent out = new Intent();
                            out.setAction("com.mivorio.dev315366.app339868.Radio57108.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            out.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the shared one, so a later SAVE
                            // writes the expanded form.
                            currentPlaylist = expanded;
                            out.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.PLAYLIST_ID", expanded.getId());
                            this.sendBroadcast(out);
                        }
                        if (saveIt) {
                            // Saving runs inline on this worker thread after the EXPANDED
                            // broadcast, so receivers see EXPANDED first and then SAVED or an
                            // ERROR.
                            savePlaylist(expanded, filename);
                        }
                    } else {
                        // Reached when getResources() gave null or build() returned null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, originalId);
                    }
                }
            } else if ("com.mivorio.dev315366.app339868.Radio57108.PlaylistManager.action.SAVE".equals(action)) {
                // SAVE writes the shared playlist, so with none loaded it ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist pl = Radio57108_PlaylistManager.currentPlaylist;
                String filename = intent.getStringExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME");
                savePlaylist(pl, filename);
            } else if ("com.mivorio.dev315366.app339868.Radio57108.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancelling is handled in onStartCommand(), before the intent reaches this queue
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as each intent arrives, before it is queued, so CANCEL can reach
        // the job the worker thread is busy with instead of waiting behind it.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev315366.app339868.Radio57108.PlaylistManager.action.CANCEL".equals(action)) {
                // The storage state is written directly whichever job it belongs to, so unlike
                // onDestroy this also marks a save in progress as cancelled.
                cancelled = true;
                if (storage != null) {
                    storage.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf asks the service to stop, after which onDestroy runs its own
                // cancellation pass.
                stopSelf();
            }
        }
        // Every intent, CANCEL included, is still handed to IntentService and queued, so
        // onHandleIntent later receives CANCEL and ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
