/*
 * Handles playlist load, expand and save requests in turn on an IntentService worker thread and
 * announces every outcome with a broadcast Intent in category DEFAULT. The status field tracks
 * progress and is also written to a private SharedPreferences entry under the key STATUS, which
 * readStatus and the isLoading, isSaving and isExpanding helpers read from other components. A
 * successful LOAD or EXPAND stores its result in the static currentPlaylist. A later EXPAND reads
 * that playlist as its input and a later SAVE writes it out, so both depend on a prior LOAD or
 * setCurrentPlaylist. CANCEL is handled in onStartCommand on the main thread.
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

/**
 * A Service that handles asynchronous requests to load, expand and save the playlist.
 * Broadcast intents:
 *  com.mivorio.dev315366.app339868.Radio57113.PlaylistManager.broadcast.PLAYLIST_LOADED
 *  com.mivorio.dev315366.app339868.Radio57113.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED
 *  com.mivorio.dev315366.app339868.Radio57113.PlaylistManager.broadcast.PLAYLIST_SAVED
 *  com.mivorio.dev315366.app339868.Radio57113.PlaylistManager.broadcast.PLAYLIST_EXPANDED
 *  com.mivorio.dev315366.app339868.Radio57113.PlaylistManager.broadcast.ERROR
 *
 * Extras sent on broadcast Intents:
 * - String com.mivorio.dev315366.app339868.PlaylistManager.extra.STATUS
 * - String com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME
 * - String com.mivorio.dev315366.app339868.PlaylistManager.extra.PLAYLIST_ID
 */
public class Radio57113_PlaylistManager extends IntentService {

    /**
     * The worker writes it via setStatus while onDestroy on the main thread reads it to spot a
     * running save, which is why it is volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Every loadPlaylist and savePlaylist call replaces it, and it stays set afterwards, so the
     * main thread can flag the latest file task as cancelled.
     */
    private volatile PlaylistFile storage;
    /**
     * Still holds the last EXPAND's expander after it completes, so a later LOAD also checks
     * whether it was cancelled.
     */
    private volatile PlaylistExpander expander;
    /**
     * Only onStartCommand sets it and this class never resets it, so after a CANCEL every LOAD or
     * EXPAND in this service instance is reported as cancelled.
     */
    private volatile boolean cancelRequested;

    /**
     * Being static, it survives the service instance and is shared with getCurrentPlaylist and
     * setCurrentPlaylist callers; on the worker only a successful LOAD or EXPAND replaces it.
     */
    private static Playlist currentPlaylist;

    /**
     * Get the Playlist currently loaded/expanded.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Load a playlist from the specified file.
     * @param filename Name of file to load from.
     * @param maxAge Maximum age of cached file in millisecs (0=any)
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        long now;
        long playlistAge;
        try {
            storage = new PlaylistFile();
            if (storage != null) {
                // Taking the time before load means the time spent reading the file is not added
                // to the playlist's age.
                now = System.currentTimeMillis();
                storage.load(this, filename);

                // On cancellation or error nothing is parsed, null is returned and status remains
                // LOADING from onHandleIntent.
                if (storage.isCancelled() || storage.hasError()) {
                    // nothing loaded
                } else {
                    // Example: maxAge 86,400,000 and a file stamped two hours ago give an age of
                    // 7,200,000, inside the limit, so the playlist is read and marked FRESH.
                    playlistAge = now - storage.timestamp;

                    // maxAge at or below zero means any age is fine; otherwise age must be within
                    // 0..maxAge, so a timestamp in the future also yields STALE, and a STALE file
                    // is not parsed and null is returned.
                    if ((maxAge <= 0) ||
                        ((playlistAge >= 0) && (playlistAge <= maxAge))) {

                        playlist = storage.readPlaylist(this);

                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }

                }
            }
        } catch (FileNotFoundException fnfe) {
            // A missing file is reported as NOT_FOUND; this catch must come before the IOException
            // catch because FileNotFoundException extends it.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }

    /**
     * Return the PlaylistStatus currently stored in SharedPreferences.
     * @return Current playlist status, or UNKNOWN if nothing is stored.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
       // Shares the preferences name and key with setStatus; valueOf converts the stored constant
       // name back.
       PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(
            "com.mivorio.dev315366.app339868.Radio57113.PlaylistManager",
            Context.MODE_PRIVATE);
        if ((prefs != null) && (prefs.contains("STATUS"))) {
            status = PlaylistStatus.valueOf(
                prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Set the Playlist used for currentPlaylist but does not broadcast anything.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Save a playlist to the specified file. On success, broadcasts a
     * PLAYLIST_SAVED intent. On failure, broadcasts an ERROR intent.
     * @param playlist A (hopefully) fully expanded playlist.
     * @param filename Name of file to save to.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        IOException ioe = null;

        // Fails at once with ERROR_SAVING when there is no playlist (for example SAVE before any
        // LOAD) or the filename is null or empty; FILENAME goes into the error broadcast only when
        // not null.
        if ((playlist == null) || (filename == null) || ("".equals(filename))) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Storage is swapped for the saving task before writing, so a CANCEL now targets this
            // save.
            storage = new PlaylistFile(playlist);
            if (storage != null) {
                try {
                    storage.save(this, filename);
                    // Only a save that returns normally reaches SAVED and the PLAYLIST_SAVED
                    // broadcast.
                    setStatus(PlaylistStatus.SAVED);

                    Intent broadcast = new Intent();
                    broadcast.setAction("com.mivorio.dev315366.app339868.Radio57113.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcast);
                } catch (IOException ioeCaptured) {
                    // Holding the exception lets the error status and broadcast be set in one
                    // place after the try.
                    ioe = ioeCaptured;
                }
            }
            if (ioe != null) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Set and save the PlaylistStatus to SharedPreferences.
     */
    private void setStatus(PlaylistStatus newStatus) {
        // broadcastError reads this field, so setting it first makes an error broadcast carry the
        // new status.
        status = newStatus;
        SharedPreferences prefs = getSharedPreferences(
            "com.mivorio.dev315366.app339868.Radio57113.PlaylistManager",
            Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                // commit is synchronous, so readStatus elsewhere sees the value as soon as
                // setStatus returns.
                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra, taken from the current status, is what lets receivers distinguish load,
     * save, expand and cancel failures; null filename or playlistId leaves that extra out.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.mivorio.dev315366.app339868.Radio57113.PlaylistManager.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcast.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            broadcast.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcast);
    }

    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        // EXPANDING makes both this helper and isSaving return true while an expansion is in
        // progress.
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    public Radio57113_PlaylistManager() {
        // IntentService gives its worker thread this name.
        super("Radio57113_PlaylistManager");
    }

    /**
     * Called when the service is created but is NOT executed in
     * the service worker thread.
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Called when the service is destroyed.
     */
    @Override
    public void onDestroy() {
        // Cancel any running file access unless we are saving,
        // and cancel any running expansion.

        if ((status != PlaylistStatus.SAVING) &&
            (storage != null) &&
            (storage.isReading() || storage.isWriting())) {
            // A save in progress is spared so its file write can complete; any other active read
            // or write is flagged cancelled.
            storage.state = TaskState.CANCELLED;
        }

        if ((expander != null) && (expander.isStarted() || expander.isRunning())) {
            expander.cancel();
        }

        // The IntentService onDestroy quits the worker's looper, so any intents still waiting are
        // never handled.
        super.onDestroy();
    }

    /**
     * Called from the service worker thread to handle an intent.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // The single worker thread processes requests one by one in arrival order; a null intent
        // is ignored.
        if (intent != null) {
            Playlist playlist = null;
            final String action = intent.getAction();
            if ("com.mivorio.dev315366.app339868.Radio57113.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is set before the filename check so isLoading covers the whole request.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME");
                // Without the extra, the limit is 24*60*60*1000 = 86,400,000 ms; a value of zero
                // or less lets a cached file of any age load.
                long maxAge = intent.getLongExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);
                if ((filename == null) || ("".equals(filename))) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                // OK, load the file.
                else {
                    playlist = loadPlaylist(filename, maxAge);
                    // Cancellation takes priority over the result, so a playlist read just before
                    // a CANCEL is discarded as CANCELLED_LOADING; the expander test sees whatever
                    // expander an earlier EXPAND left.
                    if (cancelRequested ||
                        ((storage != null) && storage.isCancelled()) ||
                        ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist == null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.mivorio.dev315366.app339868.Radio57113.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.STATUS", status.name());
                        broadcast.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcast);
                    }
                    else if (playlist != null) {
                        // Status remains FRESH from loadPlaylist; later EXPAND and SAVE requests
                        // work on this playlist.
                        currentPlaylist = playlist;

                        Intent broadcast = new Intent();
                        broadcast.setAction("com.mivorio.dev315366.app339868.Radio57113.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcast);
                    }
                }
            } else if ("com.mivorio.dev315366.app339868.Radio57113.PlaylistManager.action.EXPAND".equals(action)) {
                // Expansion builds a new currentPlaylist from string-array resources; without a
                // current playlist it ends in ERROR_EXPANDING with no playlist id in the
                // broadcast.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist oldPlaylist = currentPlaylist;
                if (oldPlaylist != null) {
                    // Taken before expansion so error broadcasts can name the playlist even when
                    // build produces nothing.
                    String playlistId = oldPlaylist.getId();

                    // Get other parameters from the intent
                    final int resIdFiles = intent.getIntExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILES_RES_ID", 0);
                    // All four resource id extras default to 0 when missing, and
                    // Resources.getStringArray throws NotFoundException for an id it cannot
                    // resolve, so callers must pass every id.
                    final int resIdTitles = intent.getIntExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int resIdDescriptions = intent.getIntExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int resIdTrackTypes = intent.getIntExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME");
                    // A null FILENAME is not equal to the empty string, so with
                    // SAVE_AFTER_EXPANDING set, savePlaylist still runs and ends in ERROR_SAVING;
                    // an empty FILENAME skips saving.
                    boolean saveAfterExpanding = ((!"".equals(filename))
                        && intent.getBooleanExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

                    // If CANCEL was handled before this point, no expander is built.
                    if (cancelRequested) {
                        // We are already cancelled or cancelling - just
                        // broadcast a failure intent.
                        playlist = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylist.getId());
                    } else {
                        // Set up the expander
                        if (oldPlaylist != null) {
                            Resources res = getResources();
                            if (res != null) {
                                // Assigning the field before build lets a CANCEL during the build
                                // reach this expander.
                                expander = new PlaylistExpander(
                                    oldPlaylist.getId(),
                                    oldPlaylist.getName());
                                if (expander != null) {
                                    final String[] resourceFiles = res.getStringArray(resIdFiles);
                                    final String[] resourceTitles = res.getStringArray(resIdTitles);
                                    final String[] resourceDescriptions = res.getStringArray(resIdDescriptions);
                                    final String[] resourceTrackTypes = res.getStringArray(resIdTrackTypes);

                                    // The new playlist carries over the old one's id, name,
                                    // description, album art, author and icon, and takes its
                                    // content from the four resource arrays.
                                    playlist = expander
                                        .setDescription(oldPlaylist.getDescription())
                                        .setAlbumArt(oldPlaylist.getAlbumArt())
                                        .setAuthor(oldPlaylist.getAuthor())
                                        .setIcon(oldPlaylist.getIcon())
                                        .setResources(resourceFiles, resourceTitles, resourceDescriptions, resourceTrackTypes)
                                        .build();
                                }
                            }
                        }
                    }

                    // The early-cancel branch already stored CANCELLED_EXPANDING and sent its
                    // error, so this check prevents a duplicate broadcast.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // The cancellation has already been reported above.
                    }
                    else if ((expander != null) && expander.isCancelled()) {
                        // A CANCEL during build overrides any playlist build returned; that result
                        // is dropped.
                        playlist = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (playlist != null) {
                        // EXPANDED is recorded before broadcasting; an optional save afterwards
                        // moves status to SAVING and then SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        currentPlaylist = playlist;

                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.mivorio.dev315366.app339868.Radio57113.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcast.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(broadcast);
                        }
                        if (saveAfterExpanding && (playlist != null)) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        // build returning null without a cancellation ends as ERROR_EXPANDING.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if ("com.mivorio.dev315366.app339868.Radio57113.PlaylistManager.action.SAVE".equals(action)) {
                // Saves whatever currentPlaylist holds, loaded or expanded; a null playlist leads
                // to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, filename);
            } else if ("com.mivorio.dev315366.app339868.Radio57113.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancelling is handled in onStartCommand().
            }
        }
    }

    /**
     * Called on the UI thread in response to a Context.startService(Intent) call.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so CANCEL acts while the worker is
        // still busy with an earlier request.
        if (intent != null) {
            final String action = intent.getAction();
            if (("com.mivorio.dev315366.app339868.Radio57113.PlaylistManager.action.CANCEL").equals(action)) {
                cancelRequested = true;
                if (storage != null) {
                    // The file task is flagged cancelled even during a save, unlike in onDestroy.
                    storage.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf asks the system to stop the service, which then calls onDestroy.
                stopSelf();
            }
        }

        // All intents, CANCEL included, are still handed to IntentService for queuing, and
        // onHandleIntent does nothing with CANCEL.
        return super.onStartCommand(intent, flags, startId);
    }
}
