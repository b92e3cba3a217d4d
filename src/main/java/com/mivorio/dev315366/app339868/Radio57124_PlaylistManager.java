/*
 * Runs playlist jobs on an IntentService worker thread: it loads a playlist file, expands the
 * in-memory playlist from string-array resources, saves it, and accepts a cancel request. The
 * loaded or expanded playlist is kept in a static field that other components read through
 * getCurrentPlaylist and can replace through setCurrentPlaylist. Each step records a
 * PlaylistStatus both in a volatile field and in a private SharedPreferences file, so other
 * components can poll it with readStatus and its helpers. Results are sent as broadcasts with
 * CATEGORY_DEFAULT. Cancel arrives through onStartCommand on the main thread and flags the running
 * tasks that the worker checks afterwards. An expand needs currentPlaylist to be set first.
 */
package com.mivorio.dev315366.app339868;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService handles queued intents one at a time on a single worker thread, so load, expand
 * and save never overlap within one instance.
 */
public class Radio57124_PlaylistManager extends IntentService {

    /**
     * Action, broadcast and preferences names carry this class's own segment, but the extra keys
     * do not, so the same extra keys are used with the sibling service's intents.
     */
    class Consts {
        // Action strings.
        static final String ACTION_LOAD = "com.mivorio.dev315366.app339868.Radio57124.PlaylistManager.action.LOAD";
        static final String ACTION_SAVE = "com.mivorio.dev315366.app339868.Radio57124.PlaylistManager.action.SAVE";
        static final String ACTION_EXPAND = "com.mivorio.dev315366.app339868.Radio57124.PlaylistManager.action.EXPAND";
        static final String ACTION_CANCEL = "com.mivorio.dev315366.app339868.Radio57124.PlaylistManager.action.CANCEL";
        // Intent extras.
        static final String EXTRA_FILENAME = "com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME";
        static final String EXTRA_STATUS = "com.mivorio.dev315366.app339868.PlaylistManager.extra.STATUS";
        static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app339868.PlaylistManager.extra.PLAYLIST_ID";
        static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app339868.PlaylistManager.extra.MAX_AGE_MILLISECS";
        static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app339868.PlaylistManager.extra.FILES_RES_ID";
        static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app339868.PlaylistManager.extra.TITLES_RES_ID";
        static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app339868.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
        static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app339868.PlaylistManager.extra.TRACK_TYPES_RES_ID";
        static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app339868.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
        // Broadcast action strings.
        static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev315366.app339868.Radio57124.PlaylistManager.broadcast.PLAYLIST_LOADED";
        static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app339868.Radio57124.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
        static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev315366.app339868.Radio57124.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
        static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev315366.app339868.Radio57124.PlaylistManager.broadcast.PLAYLIST_SAVED";
        // Broadcast error strings
        static final String BROADCAST_ERROR = "com.mivorio.dev315366.app339868.Radio57124.PlaylistManager.broadcast.ERROR";
        // Refresh interval (in milliseconds).
        static final int DEFAULT_REFRESH_INTERVAL = 86400000;    // 24 hours
        /**
         * setStatus writes to this preferences file and readStatus reads from it, so both must
         * keep using the same name and key.
         */
        static final String PRIVATE_PREFS_FILENAME = "com.mivorio.dev315366.app339868.Radio57124.PlaylistManager";
        static final String PRIVATE_PREFS_STATUS = "STATUS";
    }

    /**
     * Static, so the playlist outlives a single service instance and can be read without binding.
     * The worker sets it after a successful load or expand, and setCurrentPlaylist can set it from
     * elsewhere.
     */
    private static Playlist currentPlaylist;

    // Members accessed by multiple threads.
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced on every load and save. The main thread reads it in onStartCommand and onDestroy to
     * mark the task cancelled.
     */
    private volatile PlaylistFile playlistFile;
    private volatile PlaylistExpander expander;
    /**
     * Set only by a cancel intent, and nothing in this class clears it.
     */
    private volatile boolean cancelled;

    public Radio57124_PlaylistManager() {
        super("Radio57124_PlaylistManager");
    }

    /**
     * Returns null until a load or expand succeeds or setCurrentPlaylist is called.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the parsed playlist only when the file loads without cancel or error and is fresh
     * enough. Otherwise it returns null, with status NOT_FOUND, STALE or ERROR_LOADING, or still
     * LOADING if the file task was cancelled or reported an error.
     */
    private Playlist loadPlaylist(String fileName, long maxAge) {
        Playlist playlist = null;
        playlistFile = new PlaylistFile();
        if (playlistFile != null) {
            try {
                // The clock is read before loading, so the time spent loading does not add to the
                // file's age.
                long now = System.currentTimeMillis();
                // playlistFile was assigned before this call, so a cancel that arrives mid-load
                // can reach it.
                playlistFile.load(this, fileName);
                if (!playlistFile.isCancelled() && !playlistFile.hasError()) {
                    // Example with the default maxAge of 86400000: a timestamp 10 hours old gives
                    // age 36000000, which is within the limit, so the file is FRESH. One 30 hours
                    // old gives 108000000 and is STALE. A maxAge of 0 or less skips the check, and
                    // a future timestamp makes age negative, which counts as stale.
                    long age = now - playlistFile.timestamp;
                    if ((maxAge <= 0) || ((age >= 0) && (age <= maxAge))) {
                        playlist = playlistFile.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        // Playlist file is stale, don't load it into memory.
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException fnfe) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to be told apart from other read failures.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ie) {
                ie.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    @Override
    public void onCreate() {
        // Create the Radio57124_PlaylistManager Service.
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A file task is left alone while status is SAVING, so destroying the service does not
        // interrupt a save. A pending or running expander is always cancelled.
        if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
            playlistFile.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        // Destroy the Radio57124_PlaylistManager Service.
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The system may deliver a null intent, and it is ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if (Consts.ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra(Consts.EXTRA_FILENAME);
                // The int default widens to long. A caller that wants no age limit passes 0 or a
                // negative value.
                final long maxAge = intent.getLongExtra(Consts.EXTRA_MAX_AGE_MILLISECS, Consts.DEFAULT_REFRESH_INTERVAL);
                // A null file name adds no filename extra to the error broadcast, while an empty
                // name does.
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                } else {
                    Playlist playlist = loadPlaylist(fileName, maxAge);
                    // Cancellation wins even if a playlist was read, and currentPlaylist is then
                    // left unchanged. The expander test also covers an expander kept from an
                    // earlier cancelled expand.
                    if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent playlistLoadedIntent = new Intent();
                            playlistLoadedIntent.setAction(Consts.BROADCAST_PLAYLIST_LOADED);
                            playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Published before the broadcast, so receivers can call
                            // getCurrentPlaylist at once. Status stays FRESH.
                            currentPlaylist = playlist;
                            playlistLoadedIntent.putExtra(Consts.EXTRA_FILENAME, fileName);
                            this.sendBroadcast(playlistLoadedIntent);
                        }
                    } else {
                        // The status extra lets receivers tell STALE, NOT_FOUND and ERROR_LOADING
                        // apart, or see LOADING when the file task stopped without an exception.
                        Intent playlistNotLoadedIntent = new Intent();
                        playlistNotLoadedIntent.setAction(Consts.BROADCAST_PLAYLIST_NOT_LOADED);
                        playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        playlistNotLoadedIntent.putExtra(Consts.EXTRA_STATUS, status.name());
                        playlistNotLoadedIntent.putExtra(Consts.EXTRA_FILENAME, fileName);
                        this.sendBroadcast(playlistNotLoadedIntent);
                    }
                }
            } else if (Consts.ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                boolean shouldSave = false;
                // A local copy, so a concurrent setCurrentPlaylist cannot swap the template
                // partway through the expand.
                Playlist templatePlaylist = currentPlaylist;
                if (templatePlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    String playlistId = templatePlaylist.getId();
                    // All four IDs must be valid string-array resources. A missing extra gives 0,
                    // which is not a valid resource ID.
                    int filesResId = intent.getIntExtra(Consts.EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(Consts.EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(Consts.EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(Consts.EXTRA_TRACK_TYPES_RES_ID, 0);
                    String fileName = intent.getStringExtra(Consts.EXTRA_FILENAME);
                    // A null file name passes this test. savePlaylist then rejects it and reports
                    // ERROR_SAVING.
                    if (!"".equals(fileName)) {
                        shouldSave = intent.getBooleanExtra(Consts.EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                    Playlist playlist = null;
                    // A cancel received before this point skips building entirely. It is reported
                    // here with the template's id.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, templatePlaylist.getId());
                    } else if (templatePlaylist != null) {
                        Resources resources = this.getResources();
                        if (resources != null) {
                            // Stored in the field before build, so onStartCommand can cancel it
                            // while build runs.
                            expander = new PlaylistExpander(templatePlaylist.getId(), templatePlaylist.getName());
                            if (expander != null) {
                                // Get the string arrays needed for the expand call.
                                String[] fileArray = resources.getStringArray(filesResId);
                                String[] titlesArray = resources.getStringArray(titlesResId);
                                String[] descriptionsArray = resources.getStringArray(descriptionsResId);
                                String[] trackTypesArray = resources.getStringArray(trackTypesResId);
                                // The expanded playlist takes the template's id, name and
                                // metadata, plus tracks built from the four arrays.
                                playlist = expander.setDescription(templatePlaylist.getDescription())
                                        .setCategory(templatePlaylist.getCategory())
                                        .setDate(templatePlaylist.getDate())
                                        .setImage(templatePlaylist.getImage())
                                        .setResources(fileArray, titlesArray, descriptionsArray, trackTypesArray).build();
                            }
                        }
                    }
                    // The checks are ordered so that each outcome is broadcast once: an early
                    // cancel, then an expander cancel (even if build returned a playlist), then a
                    // null result as an error.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // The cancellation has already been reported above.
                    } else if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent playlistExpandedIntent = new Intent();
                            playlistExpandedIntent.setAction(Consts.BROADCAST_PLAYLIST_EXPANDED);
                            playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the template before the broadcast, so
                            // receivers see it.
                            currentPlaylist = playlist;
                            playlistExpandedIntent.putExtra(Consts.EXTRA_PLAYLIST_ID, playlist.getId());
                            this.sendBroadcast(playlistExpandedIntent);
                        }
                        // The save runs after the expanded broadcast, so status moves from
                        // EXPANDED to SAVING and then SAVED or ERROR_SAVING, and a second
                        // broadcast follows.
                        if (shouldSave) {
                            savePlaylist(playlist, fileName);
                        }
                    }
                }
            } else if (Consts.ACTION_SAVE.equals(action)) {
                // With no current playlist or no file name, this ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(Consts.EXTRA_FILENAME));
            } else if (Consts.ACTION_CANCEL.equals(action)) {
                // Handled by the onStartCommand method.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a cancel takes effect while the
        // worker is busy. The cancel intent is still queued by super and does nothing when it
        // reaches onHandleIntent.
        if (intent != null && Consts.ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (playlistFile != null) {
                playlistFile.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // Stopping leads to onDestroy, which repeats the cancel checks for tasks still pending
            // or running.
            this.stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * A null playlist or a null or empty file name skips straight to ERROR_SAVING. An IOException
     * also falls through to that path after logging.
     */
    private void savePlaylist(Playlist playlist, String file) {
        if (playlist != null && file != null && !"".equals(file)) {
            setStatus(PlaylistStatus.SAVING);
            // onDestroy sees this new task but leaves it alone, because status is SAVING.
            playlistFile = new PlaylistFile(playlist);
            if (playlistFile == null) {
                return;
            }
            try {
                playlistFile.save(this, file);
                setStatus(PlaylistStatus.SAVED);
                Intent playlistSavedIntent = new Intent();
                playlistSavedIntent.setAction(Consts.BROADCAST_PLAYLIST_SAVED);
                playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                playlistSavedIntent.putExtra(Consts.EXTRA_FILENAME, file);
                this.sendBroadcast(playlistSavedIntent);
                // The return skips the error status and broadcast below.
                return;
            } catch (IOException ie) {
                ie.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(file, null);
    }

    /**
     * The field is set first because broadcastError reads it. commit writes synchronously, so
     * readStatus in another component sees the new value once this returns. Every caller runs on
     * the worker thread.
     */
    private void setStatus(PlaylistStatus stat) {
        status = stat;
        SharedPreferences prefs = this.getSharedPreferences(Consts.PRIVATE_PREFS_FILENAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(Consts.PRIVATE_PREFS_STATUS, stat.name());
                editor.commit();
            }
        }
    }

    /**
     * Broadcasts information about a playlist error.
     *
     * @param fileName   the fileName of the playlist that caused the error (if known or
     *                   applicable).
     * @param playlistId the id of the playlist that caused the error, or null. Only passed
     *                   when an error occurs during the playlist expansion task.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent playlistExpandingErrorIntent = new Intent();
        playlistExpandingErrorIntent.setAction(Consts.BROADCAST_ERROR);
        playlistExpandingErrorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        playlistExpandingErrorIntent.putExtra(Consts.EXTRA_STATUS, status.name());
        // Extras are added only when known, so receivers must allow both to be absent.
        if (fileName != null) {
            playlistExpandingErrorIntent.putExtra(Consts.EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            playlistExpandingErrorIntent.putExtra(Consts.EXTRA_PLAYLIST_ID, playlistId);
        }
        this.sendBroadcast(playlistExpandingErrorIntent);
    }

    /**
     * Returns UNKNOWN when no status was ever written. The stored text is always a PlaylistStatus
     * name written by setStatus, which valueOf needs. The status persists in the file after the
     * service stops.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(Consts.PRIVATE_PREFS_FILENAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains(Consts.PRIVATE_PREFS_STATUS)) {
            String statusString = prefs.getString(Consts.PRIVATE_PREFS_STATUS, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusString);
        }
        return status;
    }

    /**
     * Lets another component supply the template that a later expand uses.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * These helpers read the persisted status, so they work from any component whether or not the
     * service is running.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
}
