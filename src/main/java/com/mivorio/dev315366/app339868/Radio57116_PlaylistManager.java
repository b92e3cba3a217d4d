/*
 * Runs playlist work on the background thread of an IntentService. LOAD reads a playlist file
 * through PlaylistStorage and keeps it only when it is no older than a maximum age. EXPAND
 * rebuilds the current playlist with a PlaylistBuilder from four string-array resources and can
 * save it afterwards. SAVE writes the current playlist to a named file. Each step records a
 * PlaylistStatus both in a field and in private SharedPreferences, so other components can poll it
 * through the static helpers, and reports its outcome as a broadcast. A CANCEL intent is handled
 * at once on the main thread by setting flags that the worker thread checks after loading and
 * after building.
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

/** Loads, expands and saves a Playlist in the background.
 */
public class Radio57116_PlaylistManager extends IntentService
{
    /**
     * Static, so it is shared by every instance and by callers of the static accessors; LOAD and
     * EXPAND replace it on success, and EXPAND and SAVE take it as their input.
     */
    private static Playlist currentPlaylist = null;

    static Playlist getCurrentPlaylist() { return currentPlaylist; }
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Last value passed to setStatus; volatile because the worker thread writes it while onDestroy
     * reads it on the main thread, and broadcastError copies its name into every ERROR broadcast.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * The latest builder and storage objects are kept in fields so that a CANCEL in onStartCommand
     * or onDestroy, both on the main thread, can reach the work the worker thread is doing with
     * them.
     */
    private volatile PlaylistBuilder builder;
    private volatile PlaylistStorage storage;
    /**
     * Written only on the main thread when a CANCEL arrives; the worker thread reads it before an
     * expansion and after a load.
     */
    private volatile boolean cancelled;


    /**
     * Reads the status persisted by setStatus, so any component can query it without a reference
     * to the running service; returns UNKNOWN when nothing has been stored yet, and valueOf throws
     * IllegalArgumentException if the stored name is not a PlaylistStatus constant.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus retval = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences("com.mivorio.dev315366.app339868.Radio57116.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            // get the current status
            if (prefs.contains("STATUS")) {
                String strStatus = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                retval = PlaylistStatus.valueOf(strStatus);
            }
        }
        return retval;
    }


    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }


    /**
     * EXPANDING counts here as loading and in isSaving as saving, so both report true for the
     * whole expansion, including a save that may follow it.
     */
    static boolean isLoading(ContextWrapper contextWrapper) { PlaylistStatus status = getStatus(contextWrapper); return (status == PlaylistStatus.LOADING)  ||  (status == PlaylistStatus.EXPANDING); }


    static boolean isSaving(ContextWrapper contextWrapper) { PlaylistStatus status = getStatus(contextWrapper); return (status == PlaylistStatus.SAVING)  ||  (status == PlaylistStatus.EXPANDING); }


    /**
     * IntentService uses this name for its worker thread.
     */
    public Radio57116_PlaylistManager() {
        super("Radio57116_PlaylistManager");
    }


    @Override
    public void onCreate()
    {
        super.onCreate();
    }


    /**
     * Runs on the main thread before the intent is queued, so a CANCEL takes effect while an
     * earlier intent is still being handled; the intent is still passed to super and queued, where
     * onHandleIntent does nothing with it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if  (intent != null)
        {
            String action = intent.getAction();

            if ("com.mivorio.dev315366.app339868.Radio57116.PlaylistManager.action.CANCEL".equals(action))
            {
                this.cancelled = true;
                if (this.storage != null) { this.storage.state = StorageState.CANCELLED; }
                if (this.builder != null) { this.builder.cancel(); }
                // Stopping the service leads to onDestroy, which cancels storage or builder work
                // that is still active.
                stopSelf();
            }
        }
        return super.onStartCommand(intent,flags,startId);
    }

    
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null)
        {
            String action = intent.getAction();

            if  ("com.mivorio.dev315366.app339868.Radio57116.PlaylistManager.action.LOAD".equals(action))
            {
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME");
                // Zero or a negative value turns off the age check in loadFromStorage; with the
                // default, a file modified more than one day before the load started is rejected
                // as STALE.
                long maxLoadAgeMillis = intent.getLongExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L); // one day

                Playlist playlist = null;
                // A null or empty filename ends the load at once with ERROR_LOADING; the ERROR
                // broadcast then has no FILENAME extra when the name was null.
                if  ( (filename != null)  &&  !"".equals(filename) ) // guard
                {
                    playlist = loadFromStorage(filename, maxLoadAgeMillis);
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // A load counts as cancelled when CANCEL was received, when the storage still
                // reports busy (which loadFromStorage also treats as a failed load), or when a
                // builder from an earlier EXPAND was cancelled.
                if  (this.cancelled  ||  ( (this.storage != null) && this.storage.isBusy() )  ||  ( (this.builder != null) && builder.isCancelled() )) // guard(s)
                {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);

                    return;
                }

                // Null here means loadFromStorage did not accept the file; the STATUS extra
                // carries whichever status it left, such as STALE or NOT_FOUND, or LOADING when
                // the storage reported an error.
                if (playlist == null)
                {
                    Intent broadcast = new Intent();
                    broadcast.setAction("com.mivorio.dev315366.app339868.Radio57116.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"); // broadcast action
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.STATUS", Radio57116_PlaylistManager.this.status.name()); // status name
                    broadcast.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", filename); // filename
                    sendBroadcast(broadcast);
                }
                else
                {
                    // The status stays FRESH as loadFromStorage set it, and currentPlaylist is
                    // replaced before the broadcast goes out so receivers can fetch it through
                    // getCurrentPlaylist.
                    if (playlist != null)
                    {
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.mivorio.dev315366.app339868.Radio57116.PlaylistManager.broadcast.PLAYLIST_LOADED"); // broadcast action
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = playlist; // set the loaded Playlist as currentPlaylist
                        broadcast.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", filename); // filename
                        sendBroadcast(broadcast);
                    }
                }
            }
            else if ("com.mivorio.dev315366.app339868.Radio57116.PlaylistManager.action.EXPAND".equals(action))
            {
                // Set first so isLoading and isSaving report true for the whole expansion, even
                // when it ends early with an error.
                setStatus(PlaylistStatus.EXPANDING);

                // we need a non-null currentPlaylist to Expand
                Playlist playlist = currentPlaylist;

                if (playlist == null)
                {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null); // no meaningful playlistId as there is no playlist
                    return;
                }

                String id = playlist.getId();

                // All four ids must name string-array resources; getStringArray throws
                // Resources.NotFoundException for 0 or for any id that does not exist.
                int filesResId = intent.getIntExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILES_RES_ID", 0); // default invalid
                int titlesResId = intent.getIntExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.TITLES_RES_ID", 0); // default invalid
                int descriptionsResId = intent.getIntExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0); // default invalid
                int trackTypesResId = intent.getIntExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0); // default invalid

                String playlistFilename = intent.getStringExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME");
                // The save runs only when SAVE_AFTER_EXPANDING is true and the filename is not
                // empty; a missing filename is null and passes this test, so savePlaylist then
                // reports ERROR_SAVING with no FILENAME extra.
                boolean saveAfterExpand = !"".equals(playlistFilename) && intent.getBooleanExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false); // default false

                // run expansion
                Playlist expanded = null;

                // A CANCEL received before this point skips the build and reports
                // CANCELLED_EXPANDING with the id of the current playlist.
                if (this.cancelled)
                {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.getId()); // playlist id
                    return;
                }
                else
                {
                    if (playlist != null)
                    {
                        Resources r = getResources();
                        if (r != null)
                        {
                            // Stored in the field before the build starts so a CANCEL or onDestroy
                            // on the main thread can cancel it while it runs.
                            this.builder = new PlaylistBuilder(playlist.getId(), playlist.getName());
                            if (this.builder != null)
                            {
                                String[] filenames = r.getStringArray(filesResId);
                                String[] titles = r.getStringArray(titlesResId);
                                String[] descriptions = r.getStringArray(descriptionsResId);
                                String[] typeResNames = r.getStringArray(trackTypesResId);

                                // The new playlist keeps the id and name of the current one, takes
                                // its files root, title root, description root and suffix, and
                                // builds its tracks from the four arrays.
                                expanded = this.builder.setFilesRoot(playlist.getFilesRoot())
                                        .setTitleRoot(playlist.getTitleRoot())
                                        .setDescription(playlist.getDescriptionRoot())
                                        .setSuffix(playlist.getSuffix())
                                        .setResources(filenames, titles, descriptions, typeResNames)
                                        .build();
                            }
                        }
                    }
                }

                // these checks also catch a cancel made during the build
                if  ( ( this.builder != null  ) && this.builder.isCancelled()  )
                {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, id); // playlist id
                }
                else if (expanded != null)
                {
                    // The status is set before the broadcast, so a receiver that calls getStatus
                    // on PLAYLIST_EXPANDED sees EXPANDED.
                    this.setStatus(PlaylistStatus.EXPANDED);

                    if (expanded != null)
                    {
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.mivorio.dev315366.app339868.Radio57116.PlaylistManager.broadcast.PLAYLIST_EXPANDED"); // broadcast action
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // Replaced before sending so receivers of PLAYLIST_EXPANDED can read the
                        // new playlist through getCurrentPlaylist.
                        currentPlaylist = expanded; // set the expanded Playlist as the currentPlaylist
                        broadcast.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.PLAYLIST_ID", expanded.getId()); // playlist id
                        sendBroadcast(broadcast);
                    }

                    // The save runs on the same worker thread after the EXPANDED broadcast, so
                    // receivers get PLAYLIST_EXPANDED first and then PLAYLIST_SAVED or ERROR.
                    if (saveAfterExpand)
                    {
                        savePlaylist(expanded, playlistFilename);
                    }
                }
                else
                {
                    // Reached when getResources returned null or build returned null without the
                    // builder being cancelled.
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, id); // playlist id
                }
            }
            else if ("com.mivorio.dev315366.app339868.Radio57116.PlaylistManager.action.SAVE".equals(action))
            {
                // Saves whatever currentPlaylist holds at this moment: the last playlist loaded or
                // expanded, or one set through setCurrentPlaylist; a null playlist leads to
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                String filename = intent.getStringExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, filename);
            }
            else if ("com.mivorio.dev315366.app339868.Radio57116.PlaylistManager.action.CANCEL".equals(action))
            {
                // nothing to actually do, except that the main
                // thread's call to onStartCommand() will already
                // have set the cancelled flag
            }
        }
    }


    /**
     * Returns the playlist only when the file loads without error and is fresh; every other case
     * returns null with the reason left in status: STALE, NOT_FOUND, ERROR_LOADING, or still
     * LOADING when the storage reports busy or an error.
     */
    private Playlist loadFromStorage(String filename, long maxAgeMillis)
    {
        Playlist retval = null;

        // Assigned to the field before loading so a CANCEL on the main thread can mark it
        // CANCELLED while load runs.
        this.storage = new PlaylistStorage();

        if (this.storage != null)
        {
            try
            {
                // load the playlist file from persistent storage
                long millis = System.currentTimeMillis();
                // The time is taken before load, so the age is measured from when the load
                // started, not from when it finished.
                this.storage.load(this, filename);

                if  (  this.storage.isBusy()  ||  this.storage.hasError()  )
                {
                    return retval;
                }

                long age = millis - this.storage.lastModified;

                // With the default limit of 86400000, an age of 90000000 exceeds it and is STALE,
                // while 3600000 is FRESH; a negative age, meaning a modification time after the
                // load started, is also STALE.
                if (  (maxAgeMillis > 0)  &&  ((age < 0) || (age > maxAgeMillis)) )
                {
                    setStatus(PlaylistStatus.STALE);
                }
                else
                {
                    // load the playlist
                    retval = this.storage.readPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
            }
            catch (FileNotFoundException fnfex)
            {
                // FileNotFoundException is a subclass of IOException, so it has to be caught first
                // to produce NOT_FOUND instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ioex)
            {
                ioex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return retval;
    }


    /** Save failures will set the Playlist status to ERROR_SAVING and broadcast
     *  an error.
     *
     *  Successful saving will set the Playlist status to SAVED and broadcast
     *  PLAYLIST_SAVED.
     */
    private void savePlaylist(Playlist playlist, String filesPath)
    {
        // A null playlist or a null or empty path skips the save and goes straight to the failure
        // status below.
        if  (  (playlist != null)  &&  (filesPath != null)  &&  !"".equals(filesPath)  )
        {
            setStatus(PlaylistStatus.SAVING);
            // Replacing the field lets onDestroy see this storage, though it leaves storage alone
            // while the status is SAVING.
            this.storage = new PlaylistStorage(playlist);
            if (this.storage == null)
            {
                return;
            }
            try
            {
                this.storage.save(this, filesPath);
                setStatus(PlaylistStatus.SAVED);

                Intent broadcast = new Intent();
                broadcast.setAction("com.mivorio.dev315366.app339868.Radio57116.PlaylistManager.broadcast.PLAYLIST_SAVED"); // broadcast action
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", filesPath); // filename
                sendBroadcast(broadcast);
                // This return keeps a successful save from reaching the failure code below; an
                // IOException leaves the try block and falls through to it.
                return;
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        // fell through, so save must have failed
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filesPath, null); // no meaningful playlist id
    }


    @Override
    public void onDestroy()
    {
        // Storage work is cancelled only when the status is not SAVING, so a save in progress is
        // left to finish; a builder that is running or done is cancelled, which makes a later
        // isCancelled check in EXPAND report CANCELLED_EXPANDING.
        if ((this.status != PlaylistStatus.SAVING) && (this.storage != null) && ( this.storage.isRunning()  ||  this.storage.isPending() ) )
        { this.storage.state = StorageState.CANCELLED; }
        if ((this.builder != null) && ( this.builder.isRunning() || this.builder.isDone() ) )
        { this.builder.cancel(); }
        super.onDestroy();
    }


    /**
     * Keeps the field and the persisted copy in step; commit writes synchronously on the calling
     * thread, so a getStatus call made after it returns sees the new value.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339868.Radio57116.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("STATUS", status.name()); // status name
                editor.commit();
            }
        }
    }


    /**
     * Takes the status from the field at the time of the call, so every caller sets its failure
     * status first; the filename and playlist id extras are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent broadcast = new Intent();
        broadcast.setAction("com.mivorio.dev315366.app339868.Radio57116.PlaylistManager.broadcast.ERROR"); // broadcast action
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.STATUS", status.name()); // status name
        if (filename != null) broadcast.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", filename); // optional filename
        if (playlistId != null) broadcast.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.PLAYLIST_ID", playlistId); // optional playlist id
        sendBroadcast(broadcast);
    }
}
