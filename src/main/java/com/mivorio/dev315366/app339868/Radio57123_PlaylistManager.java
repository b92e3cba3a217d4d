/*
 * Carries out playlist load, expand and save requests, one per queued intent, on the IntentService
 * worker thread, and announces each result with a broadcast. The playlist that a LOAD or EXPAND
 * produces is stored in a static field, which getCurrentPlaylist exposes and which EXPAND and SAVE
 * use as their input. Because of this, a LOAD or a setCurrentPlaylist call has to come before
 * either of them. Every step writes a status to a volatile field and to this class's private
 * preference file, which readStatus and the is* helpers read from any context. CANCEL is handled
 * in onStartCommand, ahead of the queue, by raising flags that the worker checks after loading and
 * before expanding.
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
 * Keeps the state of the current request in instance fields, and one static playlist shared by all
 * instances of this class in the process.
 */
public class Radio57123_PlaylistManager extends IntentService {
    
    /**
     * Preference key that setStatus writes and readStatus reads.
     */
    private static final String STATUS_SHARED_PREF_KEY = "STATUS";
    
    /**
     * Static, so it survives between service instances while the process lives; LOAD and EXPAND
     * overwrite it, and SAVE reads it.
     */
    private static Playlist currentPlaylist = null;
    
    /**
     * Volatile because the worker thread writes it and onDestroy reads it on the main thread;
     * setStatus keeps the stored copy in step with it.
     */
    private volatile PlaylistManagerStatus status = PlaylistManagerStatus.UNKNOWN; 
    
    /**
     * File object of the latest load or save, kept so the main thread can mark it CANCELLED while
     * the worker is still using it.
     */
    private volatile PlaylistFile playlistFile = null;
    
    /**
     * Builder of the latest EXPAND in this instance; it is never cleared, so its cancelled state
     * also affects the cancel check of a later LOAD.
     */
    private volatile PlaylistBuilder playlistExpander = null;
    
    /**
     * Raised by CANCEL and never lowered, so every later LOAD or EXPAND in this instance ends as a
     * cancellation.
     */
    private volatile boolean cancelled = false;
    
    public Radio57123_PlaylistManager() {
        // IntentService names its worker thread after this string.
        super(Radio57123_PlaylistManager.class.getSimpleName());
    }
    
    static Playlist getCurrentPlaylist() {
        // Null until a LOAD or EXPAND succeeds or setCurrentPlaylist supplies a playlist.
        return currentPlaylist;
    }
    
    /**
     * Returns a playlist only for a file that loaded and is fresh. Otherwise it returns null, with
     * status set to STALE, NOT_FOUND or ERROR_LOADING. A load that was cancelled, or that reported
     * an error without throwing, also returns null but leaves status as it was. The time is taken
     * before load, so loading time does not add to the age. Example with a limit of 86400000 ms:
     * now = 50000000 and timestamp = 60000000 give an age of -10000000, a future date, so the
     * result is STALE. A limit of 0 or less turns the age test off.
     */
    private Playlist loadPlaylist(String filename, long oldestAllowedAge) {
        Playlist playlist = null;
        // Stored in the field, not a local, so a CANCEL on the main thread can mark this load
        // cancelled.
        playlistFile = new PlaylistFile();
        if (playlistFile != null) {
            try {
                long now = System.currentTimeMillis();
                playlistFile.load(this, filename);
                if (!playlistFile.isCancelled() && !playlistFile.hasError()) {
                    long fileAge = now - playlistFile.timestamp;
                    // a file older than the allowed age, or dated in the future, is stale
                    if (oldestAllowedAge > 0 && (fileAge < 0 || fileAge > oldestAllowedAge)) {
                        setStatus(PlaylistManagerStatus.STALE);
                    } else {
                        playlist = playlistFile.readPlaylist(this);
                        setStatus(PlaylistManagerStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // A missing file is reported apart from other read failures, so
                // PLAYLIST_NOT_LOADED receivers can tell the cases apart.
                setStatus(PlaylistManagerStatus.NOT_FOUND);
            } catch (IOException e) {
                // Other I/O failures are logged and reported as ERROR_LOADING.
                e.printStackTrace();
                setStatus(PlaylistManagerStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }
    
    /**
     * Returns the status that setStatus last committed, or UNKNOWN when none is stored. The stored
     * text is passed to valueOf, so it must be the name of a PlaylistManagerStatus constant.
     */
    static PlaylistManagerStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistManagerStatus result = PlaylistManagerStatus.UNKNOWN;
        // Must name the same preference file as setStatus, or the status written there is never
        // read here.
        SharedPreferences prefs = contextWrapper.getSharedPreferences("com.mivorio.dev315366.app339868.Radio57123.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(STATUS_SHARED_PREF_KEY)) {
                result = PlaylistManagerStatus.valueOf(
                        prefs.getString(STATUS_SHARED_PREF_KEY, PlaylistManagerStatus.UNKNOWN.name())
                );
            } 
        }
        return result;
    }
    
    /**
     * Lets a caller supply the playlist for EXPAND and SAVE without a LOAD.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Radio57123_PlaylistManager.currentPlaylist = playlist;
    }
    
    /**
     * Saves the playlist under filename and broadcasts PLAYLIST_SAVED with the filename. A null
     * playlist, a null or empty filename, or an IOException each lead to ERROR_SAVING and an error
     * broadcast, which includes the filename if it is non-null.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistManagerStatus.SAVING);
            // Kept in the field so cancellation can reach it. onDestroy does not cancel it while
            // status is SAVING, but a CANCEL through onStartCommand does.
            playlistFile = new PlaylistFile(playlist);
            if (playlistFile != null) {
                try {
                    playlistFile.save(this, filename);
                    // Committed before the broadcast, so receivers that query the status already
                    // get SAVED.
                    setStatus(PlaylistManagerStatus.SAVED);
                    Intent playlistSavedIntent = new Intent();
                    playlistSavedIntent.setAction("com.mivorio.dev315366.app339868.Radio57123.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    playlistSavedIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(playlistSavedIntent);
                    // Leaves before the shared failure handling below, which all other routes
                    // reach.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistManagerStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }
    
    /**
     * Updates the field and writes the name with commit, which stores it synchronously before
     * returning. Callers set it before broadcastError, which reads the field.
     */
    private void setStatus(PlaylistManagerStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339868.Radio57123.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(STATUS_SHARED_PREF_KEY, status.name());
                editor.commit();
            }
        }
    }
    
    /**
     * Broadcasts ERROR with the current status name, telling receivers which step failed or was
     * cancelled. The filename and playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction("com.mivorio.dev315366.app339868.Radio57123.PlaylistManager.broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            errorIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            errorIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(errorIntent);
    }

    /**
     * Uses the stored status, so no running service instance is needed to ask.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistManagerStatus.EXPANDING;
    }
    
    static boolean isLoading(ContextWrapper contextWrapper) {
        // EXPANDING is treated as loading as well.
        PlaylistManagerStatus status = readStatus(contextWrapper);
        return status == PlaylistManagerStatus.LOADING || status == PlaylistManagerStatus.EXPANDING;
    }
    
    static boolean isSaving(ContextWrapper contextWrapper) {
        // EXPANDING is treated as saving as well, so an expand makes all three is* checks true at
        // once.
        PlaylistManagerStatus status = readStatus(contextWrapper);
        return status == PlaylistManagerStatus.SAVING || status == PlaylistManagerStatus.EXPANDING;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A pending or running load is marked CANCELLED on destruction, but a save that is under
        // way is left alone.
        if (status != PlaylistManagerStatus.SAVING) {
            if (playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
                playlistFile.status = PlaylistFileStatus.CANCELLED;
            }
        }
        // Any builder that has not finished is cancelled regardless of status.
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.mivorio.dev315366.app339868.Radio57123.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is committed first so readers can see a load in progress.
                setStatus(PlaylistManagerStatus.LOADING);
                String filename = intent.getStringExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME");
                // Without this extra, a file older than 86400000 ms (one day) is stale; a value of
                // 0 or less accepts any age.
                long oldestAllowedAge = intent.getLongExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                // check the filename is set
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, oldestAllowedAge);
                    // Three signals mean cancellation: the CANCEL flag, a file marked CANCELLED
                    // during the load, or a builder still cancelled from an earlier EXPAND in this
                    // instance. Any one of them gives CANCELLED_LOADING, even when a playlist was
                    // read.
                    if (!this.cancelled && (playlistFile == null || !playlistFile.isCancelled()) && (playlistExpander == null || !playlistExpander.isCancelled())) {
                        if (playlist != null) {
                            // playlist found
                            if (playlist != null) {
                                Intent playlistLoadedIntent = new Intent();
                                playlistLoadedIntent.setAction("com.mivorio.dev315366.app339868.Radio57123.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // save in memory for others to access
                                Radio57123_PlaylistManager.currentPlaylist = playlist;
                                playlistLoadedIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(playlistLoadedIntent);
                            }
                        } else {
                            // With no playlist, the status sent is whatever loadPlaylist left:
                            // STALE, NOT_FOUND, ERROR_LOADING, or LOADING when the file reported
                            // an error without throwing.
                            Intent playlistNotLoadedIntent = new Intent();
                            playlistNotLoadedIntent.setAction("com.mivorio.dev315366.app339868.Radio57123.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            playlistNotLoadedIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.STATUS", status.name());
                            playlistNotLoadedIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(playlistNotLoadedIntent);
                        }
                    } else {
                        setStatus(PlaylistManagerStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    // A null or empty filename skips loading. The filename extra is added only
                    // when it is non-null, so an empty name is still included.
                    setStatus(PlaylistManagerStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.mivorio.dev315366.app339868.Radio57123.PlaylistManager.action.EXPAND".equals(action)) {
                // Builds a new playlist with the stored playlist's id, name, description, image,
                // category and tags, and gives the builder four string arrays whose resource ids
                // the intent supplies.
                setStatus(PlaylistManagerStatus.EXPANDING);
                Playlist expandedPlaylist = null;
                // get playlist from memory
                Playlist currentPlaylist = Radio57123_PlaylistManager.currentPlaylist;
                // check a playlist is in memory
                if (currentPlaylist != null) {
                    // Read first so the error broadcasts below can name the playlist even if
                    // nothing is built.
                    String playlistId = currentPlaylist.getId();
                    // get param from intent
                    int filesResId = intent.getIntExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String saveFilename = intent.getStringExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME");
                    // For a null filename the empty-string test passes, so the boolean extra alone
                    // decides; savePlaylist then fails the null name with ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(saveFilename) && intent.getBooleanExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
        
                    // A CANCEL that came in earlier stops the expand here, before any resources
                    // are read.
                    if (this.cancelled) {
                        setStatus(PlaylistManagerStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.getId());
                    } else if (currentPlaylist != null) {
                        // get res
                        Resources res = getResources();
                        // check resources are set
                        if (res != null) {
                            // Kept in the field so the main thread can cancel the build through
                            // onStartCommand or onDestroy.
                            playlistExpander = new PlaylistBuilder(currentPlaylist.getId(), currentPlaylist.getName());
                            if (playlistExpander != null) {
                                // get arrays
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                // load
                                expandedPlaylist = playlistExpander.setDescription(currentPlaylist.getDescription()).
                                    with(currentPlaylist.getImage()).
                                    with(currentPlaylist.getCategory()).
                                    with(currentPlaylist.getTags()).
                                    setResources(files, titles, descriptions, trackTypes).
                                    build();
                            }
                        }
                    }
                    // This order makes sure a cancellation is reported only once and takes
                    // priority over a playlist that was built anyway.
                    if (status == PlaylistManagerStatus.CANCELLED_EXPANDING) {
                        // the cancellation was already reported above
                    } else if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistManagerStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        // EXPANDED comes before the broadcast and before any save, which then
                        // moves the status on to SAVING, and then to SAVED or ERROR_SAVING.
                        setStatus(PlaylistManagerStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            // notify others
                            Intent playlistExpandedIntent = new Intent();
                            playlistExpandedIntent.setAction("com.mivorio.dev315366.app339868.Radio57123.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // save in memory for others to access
                            Radio57123_PlaylistManager.currentPlaylist = expandedPlaylist;
                            // store id for others to query
                            playlistExpandedIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(playlistExpandedIntent);
                        }
                        // By now the static field holds the expanded playlist, so a SAVE handled
                        // later writes the same one.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, saveFilename);
                        }
                    } else {
                        // Reached when getResources gave null or the builder returned no playlist.
                        setStatus(PlaylistManagerStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // Without a playlist in memory there is nothing to expand, so the error names
                    // neither a file nor a playlist.
                    setStatus(PlaylistManagerStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }	
            } else if ("com.mivorio.dev315366.app339868.Radio57123.PlaylistManager.action.SAVE".equals(action)) {
                // SAVE writes the static playlist as it stands when this intent is handled;
                // savePlaylist then sets SAVING once more.
                setStatus(PlaylistManagerStatus.SAVING);
                savePlaylist(
                        Radio57123_PlaylistManager.currentPlaylist, 
                        intent.getStringExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME")
                );
            } else if ("com.mivorio.dev315366.app339868.Radio57123.PlaylistManager.action.CANCEL".equals(action)) {
            	// do nothing, cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // Runs on the main thread before the intent joins the queue, so a CANCEL acts during
            // an earlier request instead of after it.
            if ("com.mivorio.dev315366.app339868.Radio57123.PlaylistManager.action.CANCEL".equals(action)) {
                // cancel loading or saving
                this.cancelled = true;
                if (playlistFile != null) {
                    // The worker's checks after loading see this mark; unlike in onDestroy, a file
                    // that is being saved is marked too.
                    playlistFile.status = PlaylistFileStatus.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // Stopping the service leads to onDestroy, which cancels any work still pending or
                // running.
                stopSelf();
            }
        }
        // The CANCEL intent is still queued afterwards, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
    
}
