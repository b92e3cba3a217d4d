/*
 * Runs playlist LOAD, EXPAND and SAVE requests one intent at a time on the IntentService worker
 * thread. They all act on one shared in-memory playlist held in a static field. Each step records
 * a PlaylistStatus in a volatile field and in SharedPreferences, so other components can poll
 * progress through readStatus and the isLoading, isSaving and isExpanding helpers without binding.
 * Results go out as PLAYLIST_LOADED, PLAYLIST_NOT_LOADED, PLAYLIST_EXPANDED, PLAYLIST_SAVED or
 * ERROR broadcasts, carrying the filename, playlist ID or status name as extras. EXPAND and SAVE
 * work on whatever LOAD, a previous EXPAND or setCurrentPlaylist left in currentPlaylist. CANCEL
 * is caught in onStartCommand on the main thread, which flags the running task and stops the
 * service.
 */
package com.mivorio.dev315366.app339868;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} that loads, expands and saves playlists on a separate handler thread.
 */
public class Radio57128_PlaylistManager extends IntentService {

    /**
     * Written by setStatus on the worker thread and read by onDestroy on the main thread, hence
     * volatile. broadcastError and the NOT_LOADED broadcast copy its name into the intent, so it
     * must be set before they are sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL intent in onStartCommand and not cleared anywhere here, so it stays
     * true for the rest of this instance's life.
     */
    private volatile boolean cancelled;
    /**
     * The file task of the current load or save, kept in a field so onStartCommand and onDestroy
     * can mark it cancelled from the main thread.
     */
    private volatile PlaylistFile playlistFile;
    private volatile PlaylistExpander playlistExpander;

    /**
     * Static, so it outlives any one service instance for as long as the process runs.
     */
    private static Playlist currentPlaylist;

    public Radio57128_PlaylistManager() {
        super("Radio57128_PlaylistManager");
    }

    /**
     * Lets receivers of PLAYLIST_LOADED or PLAYLIST_EXPANDED use the playlist without loading it
     * again.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns a playlist only when the file loads without cancellation or error and is young
     * enough. Otherwise it returns null and leaves STALE, NOT_FOUND or ERROR_LOADING, or leaves
     * LOADING unchanged when the file reports cancellation or an error without throwing. Example:
     * with the default maxAgeMillis of 86,400,000 and a file saved 172,800,000 ms ago, the age
     * exceeds the limit, so the status is STALE and null is returned.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {

        Playlist playlist = null;

        // Check if there's a playlist file saved with this name
        playlistFile = new PlaylistFile();

        if (playlistFile != null) {

            try {

                // Taken before the load, so the time spent reading does not count towards the
                // file's age.
                long now = System.currentTimeMillis();

                // Load the playlist file
                playlistFile.load(this, filename);

                if (!playlistFile.isCancelled() && !playlistFile.hasError()) {

                    long ageMillis = now - playlistFile.timestamp;
                    // A maxAgeMillis of zero or less turns the age check off. A negative age, from
                    // a timestamp later than now, counts as stale.
                    if ((maxAgeMillis <= 0) || (ageMillis >= 0 && ageMillis <= maxAgeMillis)) {

                        playlist = playlistFile.readPlaylist(this);

                        setStatus(PlaylistStatus.FRESH);

                    } else {

                        setStatus(PlaylistStatus.STALE);
                    }

                }

            } catch (FileNotFoundException e) {

                // Marked As Not Found
                setStatus(PlaylistStatus.NOT_FOUND);

            } catch (IOException e) {

                e.printStackTrace();

                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * A missing key gives UNKNOWN. Enum valueOf throws IllegalArgumentException if the stored
     * string is not a PlaylistStatus constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {

        // Default value...
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // The status is stored in SharedPreferences
        SharedPreferences prefs = context
                .getSharedPreferences("com.mivorio.dev315366.app339868.Radio57128.PlaylistManager",
                        MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {

            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * Replaces the playlist that later EXPAND and SAVE intents act on.
     */
    static void setCurrentPlaylist(Playlist playlist) {

        Radio57128_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty filename, gives ERROR_SAVING and an error broadcast
     * without touching storage. A successful save gives SAVED and a PLAYLIST_SAVED broadcast
     * carrying the filename. An IOException falls through to ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        if (playlist == null || filename == null || "".equals(filename)) {

            setStatus(PlaylistStatus.ERROR_SAVING);

            broadcastError(filename, null);

            return;
        }

        // onDestroy skips cancelling playlistFile while the status is SAVING, so this is set
        // before the file task is created.
        setStatus(PlaylistStatus.SAVING);

        playlistFile = new PlaylistFile(playlist);

        if (playlistFile != null) {

            try {

                // Save the playlist file
                playlistFile.save(this, filename);

                // Set before the broadcast, so a receiver that calls readStatus sees SAVED.
                setStatus(PlaylistStatus.SAVED);

                // Finally broadcast saved intent
                Intent savedIntent = new Intent();
                savedIntent.setAction("com.mivorio.dev315366.app339868.Radio57128.PlaylistManager" +
                        ".broadcast.PLAYLIST_SAVED");
                savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                savedIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager" +
                        ".extra.FILENAME", filename);

                sendBroadcast(savedIntent);

                // Skips the error path below, which is reached only after an IOException.
                return;

            } catch (IOException e) {

                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);

        broadcastError(filename, null);
    }

    /**
     * commit writes synchronously before returning, so the stored status is already written when
     * any broadcast that follows is sent.
     */
    private void setStatus(PlaylistStatus status) {

        this.status = status;

        // Store the status in SharedPreferences so that it can be read elsewhere
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339868.Radio57128" +
                ".PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {

            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {

                prefsEditor.putString("STATUS", status.name());
                prefsEditor.commit();
            }
        }
    }

    /**
     * The STATUS extra comes from the current status field, so every caller sets the status first.
     * FILENAME and PLAYLIST_ID are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {

        Intent errorIntent = new Intent();
        errorIntent.setAction("com.mivorio.dev315366.app339868.Radio57128.PlaylistManager" +
                ".broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager" +
                ".extra.STATUS", status.name());
        if (filename != null)
            errorIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager" +
                    ".extra.FILENAME", filename);
        if (playlistId != null)
            errorIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager" +
                    ".extra.PLAYLIST_ID", playlistId);
        sendBroadcast(errorIntent);
    }

    static boolean isExpanding(ContextWrapper context) {

        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING also counts as loading here.
     */
    static boolean isLoading(ContextWrapper context) {

        PlaylistStatus status = readStatus(context);

        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING also counts as saving. With SAVE_AFTER_EXPANDING set, the status runs EXPANDING,
     * EXPANDED, SAVING, then SAVED or ERROR_SAVING.
     */
    static boolean isSaving(ContextWrapper context) {

        PlaylistStatus status = readStatus(context);

        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * The file task is left alone while the status is SAVING. The expander is cancelled whatever
     * the status.
     */
    @Override
    public void onDestroy() {

        // Stop running tasks, unless a save is in progress
        if (status != PlaylistStatus.SAVING) {

            if (playlistFile != null &&
                    (playlistFile.isPending() || playlistFile.isRunning())) {

                playlistFile.state = TaskState.CANCELLED;
            }
        }

        if (playlistExpander != null &&
                (playlistExpander.isPending() || playlistExpander.isRunning())) {

            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // A null intent is ignored
        if (intent != null) {

            final String action = intent.getAction();

            if ("com.mivorio.dev315366.app339868.Radio57128.PlaylistManager.action.LOAD".equals(action)) {

                // Set before the filename is checked, so isLoading reports true briefly even for
                // an intent that fails at once.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra("com.mivorio.dev315366" +
                        ".app339868.PlaylistManager.extra.FILENAME");
                // Without the extra, the maximum age is one day.
                long maxAgeMillis = intent.getLongExtra("com.mivorio.dev315366" +
                        ".app339868.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);

                if (filename == null || "".equals(filename)) {

                    setStatus(PlaylistStatus.ERROR_LOADING);

                    broadcastError(filename, null);

                    return;
                }

                Playlist playlist = loadPlaylist(filename, maxAgeMillis);

                // Check if load interrupted
                if (cancelled ||
                        (playlistFile != null && playlistFile.isCancelled()) ||
                        (playlistExpander != null && playlistExpander.isCancelled())) {

                    // Any cancellation outranks a successful read, so a playlist loaded before
                    // CANCEL arrived is dropped and currentPlaylist stays as it was.
                    setStatus(PlaylistStatus.CANCELLED_LOADING);

                    broadcastError(filename, null);

                } else {

                    // The status stays FRESH from loadPlaylist. currentPlaylist is replaced before
                    // the broadcast so receivers can fetch it.
                    if (playlist != null) {

                        if (playlist != null) {

                            // Broadcast message summarizing what was loaded
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction("com.mivorio.dev315366.app339868" +
                                    ".Radio57128.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Keep the loaded playlist so those listening can use it without loading again
                            currentPlaylist = playlist;

                            // Put filename in intent
                            loadedIntent.putExtra("com.mivorio.dev315366" +
                                    ".app339868.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(loadedIntent);
                        }

                    } else {

                        // Broadcast that the playlist was not loaded
                        Intent loadedIntent = new Intent();
                        // The STATUS extra tells why nothing was loaded: STALE, NOT_FOUND,
                        // ERROR_LOADING, or still LOADING when the file reported an error without
                        // throwing.
                        loadedIntent.setAction("com.mivorio.dev315366" +
                                ".app339868.Radio57128.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");

                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        loadedIntent.putExtra("com.mivorio.dev315366.app339868" +
                                ".PlaylistManager.extra.STATUS", status.name());
                        loadedIntent.putExtra("com.mivorio.dev315366" +
                                ".app339868.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(loadedIntent);
                    }
                }

            } else if (("com.mivorio.dev315366.app339868.Radio57128.PlaylistManager" +
                    ".action.EXPAND").equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);

                String playlistId = null;

                // Always expand the playlist that is currently loaded
                Playlist playlist = currentPlaylist;
                if (playlist != null) {

                    // Note playlist ID
                    playlistId = playlist.getId();

                    // Each of the four resource-ID extras must name a string-array resource. When
                    // an extra is absent its ID is 0, which getStringArray cannot resolve.
                    int filesResId = intent.getIntExtra(
                            "com.mivorio.dev315366.app339868.PlaylistManager.extra.FILES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra(
                            "com.mivorio.dev315366.app339868.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int titlesResId = intent.getIntExtra(
                            "com.mivorio.dev315366.app339868.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra(
                            "com.mivorio.dev315366.app339868.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.mivorio.dev315366" +
                            ".app339868.PlaylistManager.extra.FILENAME");
                    boolean saveAfterExpanding = intent.getBooleanExtra("com.mivorio.dev315366" +
                            ".app339868.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // A save needs both the flag and a filename that is not empty. Example: with
                    // the flag true and filename "", saveAfterExpanding becomes false. A null
                    // filename passes this check and savePlaylist then reports ERROR_SAVING.
                    saveAfterExpanding = !"".equals(filename) && saveAfterExpanding;

                    // Check if expansion interrupted
                    if (cancelled) {

                        // The cancellation is reported here, and the status check below then stops
                        // it from being reported a second time.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null, playlist.getId());

                        playlist = null;

                    } else {

                        // Expand the playlist from the resource arrays given in the intent
                        if (playlist != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                // Stored in the field before building, so a CANCEL handled in
                                // onStartCommand can reach it mid-build.
                                playlistExpander = new PlaylistExpander(playlist.getId(), playlist.getName());
                                if (playlistExpander != null) {

                                    // The arrays are passed to setResources by position, in the
                                    // order files, titles, descriptions, track types.
                                    String[] files = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] descriptions = resources.getStringArray(descriptionsResId);
                                    String[] trackTypes = resources.getStringArray(trackTypesResId);

                                    // Expand the playlist
                                    playlist = playlistExpander
                                            .setDescription(playlist.getDescription())
                                            .setAuthor(playlist.getAuthor())
                                            .setImageUrl(playlist.getImageUrl())
                                            .setTracks(playlist.getTracks())
                                            .setResources(files, titles, descriptions, trackTypes).build();

                                } else {

                                    playlist = null;
                                }
                            } else {

                                playlist = null;
                            }
                        }
                    }

                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {

                        // The cancellation has already been reported above.

                    } else if (playlistExpander != null && playlistExpander.isCancelled()) {

                        // A cancel during the build discards the result even if build returned a
                        // playlist.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null, playlistId);

                    } else if (playlist != null) {

                        // The status and currentPlaylist are updated before the broadcast, which
                        // carries the expanded playlist's ID.
                        setStatus(PlaylistStatus.EXPANDED);

                        if (playlist != null) {

                            // Broadcast message summarizing what was expanded
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction("com.mivorio.dev315366.app339868" +
                                    ".Radio57128.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Keep the newly expanded playlist
                            currentPlaylist = playlist;

                            // Put the expanded playlist's ID in the intent
                            expandedIntent.putExtra("com.mivorio.dev315366" +
                                    ".app339868.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(expandedIntent);
                        }

                        // Runs after the EXPANDED broadcast, so the status moves on to SAVING,
                        // then SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }

                    } else {

                        // Reached when the build or getResources gives no playlist.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);

                        broadcastError(null, playlistId);
                    }

                } else {

                    // With no current playlist there is neither a filename nor an ID to report.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);

                    broadcastError(null, null);
                }

            } else if ("com.mivorio.dev315366.app339868.Radio57128.PlaylistManager.action.SAVE".equals(action)) {

                // savePlaylist sets SAVING again unless its inputs are invalid.
                setStatus(PlaylistStatus.SAVING);

                // Always save the playlist that is currently loaded
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra("com.mivorio.dev315366" +
                        ".app339868.PlaylistManager.extra.FILENAME");

                savePlaylist(playlist, filename);

            } else if ("com.mivorio.dev315366.app339868.Radio57128.PlaylistManager.action.CANCEL".equals(action)) {

                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so CANCEL reaches tasks while
     * onHandleIntent is still busy with an earlier intent. The CANCEL intent is still passed to
     * super, so it is queued and later ignored by onHandleIntent. stopSelf leads to onDestroy,
     * which applies its own SAVING check.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A cancel request stops the running tasks and the service straight away
        if (intent != null && ("com.mivorio.dev315366.app339868.Radio57128" +
                ".PlaylistManager.action.CANCEL").equals(intent.getAction())) {

            cancelled = true;

            if (playlistFile != null) {
                playlistFile.state = TaskState.CANCELLED;
            }

            if (playlistExpander != null) {
                playlistExpander.cancel();
            }

            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
