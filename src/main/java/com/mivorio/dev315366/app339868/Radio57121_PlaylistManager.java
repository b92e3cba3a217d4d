/*
 * Runs playlist load, expand and save jobs as a background service. Each start intent is handled
 * one at a time on a worker thread and routed by its action string. A load reads a stored playlist
 * through PlaylistStorage and turns it down when it is older than a maximum age. An expand
 * rebuilds the current playlist with PlaylistBuilder from four string-array resources, and a save
 * writes the current playlist back through PlaylistStorage. Successful loads and expands publish
 * their playlist in a static field, each status change is persisted to private preferences for the
 * static query methods, and a cancel intent is caught in onStartCommand so it can flag the job in
 * flight.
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
 * onHandleIntent runs on the IntentService worker thread, while onStartCommand and onDestroy run
 * on the main thread. The volatile fields below carry state between those threads.
 */
public class Radio57121_PlaylistManager extends IntentService {

    /**
     * onHandleIntent compares the intent's action against these strings, so an intent with an
     * unknown action does nothing. CANCEL is also intercepted in onStartCommand before the intent
     * is queued.
     */
    private static final String ACTION_LOAD_PLAYLIST = "com.mivorio.dev315366.app339868.Radio57121.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE_PLAYLIST = "com.mivorio.dev315366.app339868.Radio57121.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND_PLAYLIST = "com.mivorio.dev315366.app339868.Radio57121.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL_PLAYLIST = "com.mivorio.dev315366.app339868.Radio57121.PlaylistManager.action.CANCEL";

    /**
     * The preferences file that readStatus and setStatus both use, together with
     * PREFERENCES_KEY_STATUS, to hold the latest status.
     */
    private static final String PREFERENCES_FILENAME = "com.mivorio.dev315366.app339868.Radio57121.PlaylistManager";
    private static final String PREFERENCES_KEY_STATUS = "STATUS";

    /**
     * The most recent status passed to setStatus. It feeds the STATUS extra of error and
     * not-loaded broadcasts and the SAVING check in onDestroy.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static, so it is shared by all instances and by package callers of getCurrentPlaylist. Load
     * and expand replace it on success, and expand and save use it as their input.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Fields rather than locals so that the main-thread callbacks can cancel whatever the worker
     * is running. volatile publishes the worker's assignments to them.
     */
    private volatile PlaylistStorage playlistFile = null;
    private volatile PlaylistBuilder expander = null;
    /**
     * Once a cancel intent sets this flag, nothing in this class resets it, so any later load or
     * expand on this instance ends as cancelled.
     */
    private volatile boolean cancelled = false;

    static Playlist getCurrentPlaylist() { return currentPlaylist; }

    /**
     * The string passed to IntentService becomes the name of the worker thread.
     */
    public Radio57121_PlaylistManager() {
        super("Radio57121_PlaylistManager");
    }

    /**
     * Yields a playlist only if load finished without cancellation or error and the file's age is
     * within maxPlaylistAgeMillis. Otherwise it returns null with status STALE, NOT_FOUND or
     * ERROR_LOADING, or with the caller's status left in place when storage flags cancellation or
     * an error.
     */
    private Playlist loadPlaylist(String filename,
                                  long maxPlaylistAgeMillis) {

        Playlist loaded = null;
        this.playlistFile = new PlaylistStorage();
        if(this.playlistFile != null) {
            try {
                // Captured before the load, so the time spent reading does not make the file look
                // older.
                long now = System.currentTimeMillis();
                this.playlistFile.load(this, filename);
                if(!this.playlistFile.isCancelled() &&
                   !this.playlistFile.hasError()) {
                    // A maximum of 0 or below skips the age test, and a negative age (a timestamp
                    // ahead of now) is also stale. For example, with the one-day default of
                    // 86,400,000 ms, a file stamped 90,000,000 ms before now is STALE and
                    // readPlaylist is never called.
                    long age = now - this.playlistFile.timestamp;
                    if(maxPlaylistAgeMillis > 0 &&
                      (age < 0 || age > maxPlaylistAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        // FRESH is written only after readPlaylist returns, so an IOException
                        // thrown there leaves ERROR_LOADING instead.
                        loaded = this.playlistFile.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            }
            catch(FileNotFoundException ex) {
                // ignore: error will be reported
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch(IOException ex) {
                // Handles I/O failures other than a missing file. FileNotFoundException is a
                // subclass of IOException and its handler is listed first, so it never reaches
                // this one.
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return loaded;
    }

    /**
     * Lets code outside the service read the persisted status, returning UNKNOWN if setStatus has
     * never written one. The context must share the app's preferences with the service.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus checkStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences statusPrefs = contextWrapper.getSharedPreferences(PREFERENCES_FILENAME, ContextWrapper.MODE_PRIVATE);
        if(statusPrefs != null &&
           statusPrefs.contains(PREFERENCES_KEY_STATUS)) {
            String statusName = statusPrefs.getString(PREFERENCES_KEY_STATUS, PlaylistStatus.UNKNOWN.name());
            // valueOf reverses the newStatus.name() string that setStatus stores.
            checkStatus = PlaylistStatus.valueOf(statusName);
        }
        return checkStatus;
    }

    /**
     * The load and expand branches call this before broadcasting, so receivers that then read
     * getCurrentPlaylist see the new playlist.
     */
    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Radio57121_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * Creates a new PlaylistStorage for the playlist and assigns it to playlistFile, so cancel and
     * onDestroy act on this save. A null playlist, a null or empty name, or an IOException leads
     * to ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        if(playlist != null &&
           filename != null &&
           !"".equals(filename)) {

            // Needed because the expand branch enters here without first setting SAVING. While the
            // status is SAVING, onDestroy leaves the storage task alone.
            setStatus(PlaylistStatus.SAVING);
            this.playlistFile = new PlaylistStorage(playlist);
            if (this.playlistFile != null) {
                try {
                    this.playlistFile.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent intent = new Intent();
                    intent.setAction("com.mivorio.dev315366.app339868.Radio57121.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(intent);

                    // The early return on success skips the error path below, which every other
                    // outcome reaches.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // either playlist or filename is missing, or writing failed
        setStatus(PlaylistStatus.ERROR_SAVING);
        // If filename is null, the error broadcast is sent without a FILENAME extra.
        broadcastError(filename, null);
    }

    /**
     * Stores the enum name with commit, which writes synchronously before returning, so a
     * readStatus caller sees each step as soon as the worker enters it.
     */
    private void setStatus(PlaylistStatus newStatus) {
        this.status = newStatus;

        SharedPreferences statusPrefs = getSharedPreferences(PREFERENCES_FILENAME, MODE_PRIVATE);
        if(statusPrefs != null) {
            SharedPreferences.Editor editor = statusPrefs.edit();
            if(editor != null) {
                editor.putString(PREFERENCES_KEY_STATUS, newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends one ERROR broadcast whose STATUS extra is the current status, so callers set the
     * status first. FILENAME and PLAYLIST_ID are added only when non-null: load and save failures
     * pass a file name, and expand failures pass a playlist id.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev315366.app339868.Radio57121.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.STATUS", this.status.name());
        if(filename != null) {
            intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", filename);
        }
        if(playlistId != null) {
            intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(intent);
    }

    /**
     * True only for a persisted EXPANDING status. Every finished or failed state, and UNKNOWN,
     * return false.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus checkStatus = readStatus(contextWrapper);
        return ((checkStatus == PlaylistStatus.EXPANDING)
                ? true
                : false
        );
    }

    /**
     * Also counts LOADING as busy, using the same persisted value.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus checkStatus = readStatus(contextWrapper);
        return ((checkStatus == PlaylistStatus.LOADING ||
                checkStatus == PlaylistStatus.EXPANDING)
                ? true
                : false
        );
    }

    /**
     * Also counts SAVING as busy. A SAVE intent writes SAVING before it validates anything, so
     * even a save that fails at once shows here briefly.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus checkStatus = readStatus(contextWrapper);
        return ((checkStatus == PlaylistStatus.SAVING ||
                checkStatus == PlaylistStatus.EXPANDING)
                ? true
                : false
        );
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * If the storage task is still pending or running and the status is not SAVING, it is marked
     * CANCELLED. A builder that is still pending or running is cancelled through its cancel
     * method.
     */
    @Override
    public void onDestroy() {

        if(this.status != PlaylistStatus.SAVING &&
           this.playlistFile != null &&
          (this.playlistFile.isPending() ||
           this.playlistFile.isRunning())) {
            // The storage task is cancelled by writing its state field directly, whereas the
            // builder provides a cancel method.
            this.playlistFile.state = TaskState.CANCELLED;
        }

        if(this.expander != null &&
          (this.expander.isPending() ||
           this.expander.isRunning())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Intents arrive here one at a time on the worker thread, so jobs within one instance never
     * run together. Each working branch starts by setting an in-progress status and ends with a
     * final status and a broadcast; an expand followed by a save also sends the save's broadcast.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {

            final String action = intent.getAction();

            if (ACTION_LOAD_PLAYLIST.equals(action)) {

                // Written before the filename check, so isLoadingOrExpanding reports true for a
                // moment even when no filename was given.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME");
                // If the intent gives no maximum age, it is 24*60*60*1000 = 86,400,000 ms, one
                // day. A value of 0 or less accepts a file of any age.
                final long maxAge = intent.getLongExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000L);

                if (filename != null && !"".equals(filename)) {

                    final Playlist loadedPlaylist = loadPlaylist(filename, maxAge);
                    // Cancellation is tested before the result, so a playlist that finished
                    // loading as a cancel came in is thrown away. A builder still cancelled from
                    // an earlier expand on this instance also makes this test true.
                    if(this.cancelled ||
                       (this.playlistFile != null &&
                        this.playlistFile.isCancelled()) ||
                       (this.expander != null &&
                        this.expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if(loadedPlaylist != null) {
                        if(loadedPlaylist != null) {
                            Intent playlistLoaded = new Intent();
                            playlistLoaded.setAction("com.mivorio.dev315366.app339868.Radio57121.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            playlistLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                            // Published before the intent is sent, because receivers read the
                            // playlist through getCurrentPlaylist and not from an extra. The
                            // status remains FRESH from loadPlaylist.
                            setCurrentPlaylist(loadedPlaylist);
                            playlistLoaded.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(playlistLoaded);
                        }
                    }
                    else {
                        // Reached when the load returned null without any cancellation. The STATUS
                        // extra gives the reason: STALE, NOT_FOUND, ERROR_LOADING, or still
                        // LOADING when storage reported an error.
                        Intent playlistNotLoaded = new Intent();
                        playlistNotLoaded.setAction("com.mivorio.dev315366.app339868.Radio57121.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        playlistNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                        playlistNotLoaded.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.STATUS", this.status.name());
                        playlistNotLoaded.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(playlistNotLoaded);
                    }
                }
                else {
                    // no filename was given
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }

            }
            else if(ACTION_EXPAND_PLAYLIST.equals(action)) {

                // Written before checking for a current playlist, so an expand with no playlist
                // still shows EXPANDING briefly.
                setStatus(PlaylistStatus.EXPANDING);

                // The input is whatever the most recent successful load or expand left in the
                // static field.
                Playlist playlist = getCurrentPlaylist();
                Playlist expandedPlaylist = null;
                if(playlist != null) {
                    final String playlistId = playlist.getId();
                    // A missing extra yields resource id 0. Each id must refer to a string-array
                    // resource for getStringArray.
                    final int filesId = intent.getIntExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesId = intent.getIntExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsId = intent.getIntExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesId = intent.getIntExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String playlistOutputName = intent.getStringExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME");
                    // Saving afterwards requires SAVE_AFTER_EXPANDING to be true and a name other
                    // than the empty string. A null name passes this test, but savePlaylist then
                    // rejects it with ERROR_SAVING.
                    final boolean savePlaylistExpanded = (!"".equals(playlistOutputName) &&
                            intent.getBooleanExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                                   false));
                    // Returns before a builder is created, so nothing is built once a cancel has
                    // been seen.
                    if(this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    }
                    else if(playlist != null) {
                        Resources resources = getResources();
                        if(resources != null) {
                            // Stored in the field before build is called, so onStartCommand can
                            // cancel it while it runs.
                            this.expander = new PlaylistBuilder(playlist.getId(), playlist.getName());
                            if(this.expander != null) {
                                final String[] streamUrls = resources.getStringArray(filesId);
                                final String[] titles = resources.getStringArray(titlesId);
                                final String[] descriptions = resources.getStringArray(descriptionsId);
                                final String[] trackTypes = resources.getStringArray(trackTypesId);
                                // The new playlist takes the source's id and name, copies its
                                // description, image URL, category and tracks, and then has the
                                // four resource arrays applied before build.
                                expandedPlaylist = this.expander.setDescription(playlist.getDescription())
                                                                .setImageUrl(playlist.getImageUrl())
                                                                .setCategory(playlist.getCategory())
                                                                .setTracks(playlist.getTracks())
                                                                .setResources(streamUrls, titles, descriptions, trackTypes)
                                                                .build();
                            }
                        }
                    }

                    // A cancelled builder overrides any playlist it returned, which is then
                    // discarded while the current playlist is left unchanged.
                    if(this.expander != null &&
                       this.expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if(expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if(expandedPlaylist != null) {
                            Intent playlistExpanded = new Intent();
                            playlistExpanded.setAction("com.mivorio.dev315366.app339868.Radio57121.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            playlistExpanded.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before the broadcast, and before the optional save, so
                            // receivers and the saved file both see the expanded playlist.
                            setCurrentPlaylist(expandedPlaylist);
                            playlistExpanded.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(playlistExpanded);
                        }
                        // The save runs inline on the worker, so its status and broadcast arrive
                        // after PLAYLIST_EXPANDED.
                        if(savePlaylistExpanded) {
                            savePlaylist(expandedPlaylist, playlistOutputName);
                        }
                    }
                    else {
                        // expanding produced no playlist
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else {
                    // no playlist has been loaded that could be expanded
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            }
            else if(ACTION_SAVE_PLAYLIST.equals(action)) {

                // Saves the current static playlist. A null playlist or a missing name ends in
                // ERROR_SAVING through savePlaylist.
                setStatus(PlaylistStatus.SAVING);

                final String filename = intent.getStringExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME");
                savePlaylist(getCurrentPlaylist(), filename);

            }
            else if (ACTION_CANCEL_PLAYLIST.equals(action)) {
                // cancellation is handled in onStartCommand
            }

        }
    }

    /**
     * Runs on the main thread before the intent is queued, which is why a cancel can reach the
     * storage task or builder while the worker is blocked in a call. It sets the flag, cancels
     * both jobs, and stops the service, then passes the intent on to super, where it is queued and
     * ignored by onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null &&
           ACTION_CANCEL_PLAYLIST.equals(intent.getAction())) {

            this.cancelled = true;

            if(this.playlistFile != null) {
                this.playlistFile.state = TaskState.CANCELLED;
            }

            if(this.expander != null) {
                this.expander.cancel();
            }

            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

}
