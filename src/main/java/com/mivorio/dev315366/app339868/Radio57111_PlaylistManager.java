/*
 * Handles playlist load, expand and save requests as background work, one queued intent at a time.
 * Each action string selects a branch of onHandleIntent. LOAD reads a saved file through
 * PlaylistFile and checks its age. EXPAND builds a new playlist from the shared static one with
 * PlaylistExpander and four string-array resources, then can save it, and SAVE writes the shared
 * playlist to the named file. setStatus keeps the current stage in a field and in
 * SharedPreferences, so the static query helpers can see it through any Context, and outcomes go
 * out as DEFAULT-category broadcasts. CANCEL is acted on in onStartCommand by flagging the service
 * and cancelling its tasks.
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

public class Radio57111_PlaylistManager extends IntentService {
	// Private member variables
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static, so every instance and the static accessors share it: a successful LOAD or EXPAND
	 * replaces it, and EXPAND and SAVE take their input from it.
	 */
	private static Playlist currentPlaylist;
	/**
	 * A new one is made for each load or save; onStartCommand and onDestroy can set its state to
	 * CANCELLED from the main thread.
	 */
	private volatile PlaylistFile fileStore;
	/**
	 * Holds the last expansion after it finishes, so a later LOAD still sees whether it was
	 * cancelled.
	 */
	private volatile PlaylistExpander expander;
	/**
	 * Set by CANCEL and not reset within this instance, so later LOAD and EXPAND requests here
	 * report cancellation.
	 */
	private volatile boolean cancelled;

	// Accessor methods
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	// Private utility methods
	private Playlist loadPlaylist(final String filename, final long savedPlaylistMaxAgeMillis) {
		Playlist loadedPlaylist = null;

		// Create file store
		fileStore = new PlaylistFile();

		// Check our save file store is valid
		if (null != fileStore) {
			long nowMillis;
			try {
				// Taking the time before loading keeps read time out of the age.
				nowMillis = System.currentTimeMillis();

				// Load playlist
				fileStore.load(this, filename);
				if (fileStore.isCancelled() || fileStore.hasError())
					return loadedPlaylist;

				// Check playlist age
				final long playlistAgeMillis = nowMillis - fileStore.timestampMillis;
				// A limit of zero or less disables the check; an age below zero (a timestamp in
				// the future) is also treated as stale.
				if (savedPlaylistMaxAgeMillis > 0 && (playlistAgeMillis < 0 || playlistAgeMillis > savedPlaylistMaxAgeMillis)) {
					setStatus(PlaylistStatus.STALE);
				} else {
					loadedPlaylist = fileStore.readPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}
			} catch (FileNotFoundException e) {
				// This catch must come before its superclass IOException; an IOException from
				// readPlaylist gives ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return loadedPlaylist;
	}

    /**
     * UNKNOWN is returned when no status was stored; valueOf throws IllegalArgumentException for a
     * stored name with no matching PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(final ContextWrapper parentContext) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = parentContext.getSharedPreferences("com.mivorio.dev315366.app339868.Radio57111.PlaylistManager",Context.MODE_PRIVATE);
        if (null != sharedPreferences && sharedPreferences.contains("STATUS")) {
            status = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

	static void setCurrentPlaylist(final Playlist playlist) {
        Radio57111_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * A null playlist, or a null or empty file name, gives ERROR_SAVING and an ERROR broadcast
	 * without writing.
	 */
	private void savePlaylist(final Playlist playlist, final String playlistFilename) {
		// Check arguments are not null/empty
		if (null == playlist || null == playlistFilename || "".equals(playlistFilename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(playlistFilename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);

		fileStore = new PlaylistFile(playlist);
		if (null == fileStore)
			return;

		// Save the playlist to file
		try {
			fileStore.save(this, playlistFilename);
			setStatus(PlaylistStatus.SAVED);
			final Intent loadedIntent = new Intent();
			loadedIntent.setAction("com.mivorio.dev315366.app339868.Radio57111.PlaylistManager.broadcast.PLAYLIST_SAVED");
			loadedIntent.addCategory("android.intent.category.DEFAULT");
			loadedIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", playlistFilename);
			sendBroadcast(loadedIntent);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(playlistFilename, null);
		}
	}

	/**
	 * The field goes first because broadcastError reads it; commit() writes synchronously, so
	 * readers see the value before any broadcast that follows.
	 */
	private void setStatus(final PlaylistStatus playlistStatus) {
		status = playlistStatus;
		SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev315366.app339868.Radio57111.PlaylistManager",Context.MODE_PRIVATE);
		if (null != sharedPreferences) {
			SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
			if (null != sharedPreferencesEditor) {
				sharedPreferencesEditor.putString("STATUS", playlistStatus.name());
				sharedPreferencesEditor.commit();
			}
		}
	}

	/**
	 * The status name sent is the one current at the call, so set the failing status first.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		final Intent errorIntent = new Intent();
		errorIntent.setAction("com.mivorio.dev315366.app339868.Radio57111.PlaylistManager.broadcast.ERROR");
		errorIntent.addCategory("android.intent.category.DEFAULT");
		errorIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.STATUS", status.name());
		if (null != filename)
			errorIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", filename);
		if (null != playlistId)
			errorIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(errorIntent);
	}

    /**
     * They read the stored value, so they report the last stage recorded even when the service is
     * no longer running.
     */
    static boolean isExpanding(final ContextWrapper parentContext) {
        return (readStatus(parentContext) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(final ContextWrapper parentContext) {
        PlaylistStatus status = readStatus(parentContext);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(final ContextWrapper parentContext) {
        PlaylistStatus status = readStatus(parentContext);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

	public Radio57111_PlaylistManager() {
		super("Radio57111_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Cancel any tasks still in progress
		if (status != PlaylistStatus.SAVING && null != fileStore && (fileStore.isPending() || fileStore.isRunning())) {
			fileStore.state = TaskState.CANCELLED;
		}
		if (null != expander && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Called on the worker thread for each queued intent in turn, so no two actions run at once
	 * within an instance.
	 */
	@Override
	protected void onHandleIntent(final Intent intent) {
		// If the intent is null exit
		if (null == intent)
			return;

		final String action = intent.getAction();

		if ("com.mivorio.dev315366.app339868.Radio57111.PlaylistManager.action.LOAD".equals(action)) {
			setStatus(PlaylistStatus.LOADING);

			final String playlistFilename = intent.getStringExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME");
			// The default of 86,400,000 ms is 24 hours.
			final long playlistMaxAgeMillis = intent.getLongExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000);

			final Playlist loadedPlaylist;
			if (null == playlistFilename || "".equals(playlistFilename)) {
				// If no filename is provided then return
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(playlistFilename, null);
				return;
			} else {
				// Load any existing playlist from file
				loadedPlaylist = loadPlaylist(playlistFilename, playlistMaxAgeMillis);
			}

			// Any cancellation (the flag, a cancelled file store or a cancelled earlier expander)
			// gives CANCELLED_LOADING, even if a playlist was read.
			if ((!cancelled && (null == fileStore || !fileStore.isCancelled())) && (null == expander || !expander.isCancelled())) {
				if (null != loadedPlaylist) {
					if (null != loadedPlaylist) {
						final Intent loadedIntent = new Intent();
						loadedIntent.setAction("com.mivorio.dev315366.app339868.Radio57111.PlaylistManager.broadcast.PLAYLIST_LOADED");
						loadedIntent.addCategory("android.intent.category.DEFAULT");
						if (null != loadedPlaylist) {
							// The shared playlist is set before the broadcast, so receivers using
							// getCurrentPlaylist get the loaded one.
							currentPlaylist = loadedPlaylist;
							loadedIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", playlistFilename);
							sendBroadcast(loadedIntent);
						}
					}
				} else {
					final Intent notLoadedIntent = new Intent();
					notLoadedIntent.setAction("com.mivorio.dev315366.app339868.Radio57111.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					notLoadedIntent.addCategory("android.intent.category.DEFAULT");
					// One of STALE, NOT_FOUND or ERROR_LOADING, or LOADING when load flagged an
					// error or cancellation.
					notLoadedIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.STATUS", status.name());
					notLoadedIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", playlistFilename);
					sendBroadcast(notLoadedIntent);
				}
			} else {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(playlistFilename, null);
			}
		} else if ("com.mivorio.dev315366.app339868.Radio57111.PlaylistManager.action.EXPAND".equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);

			Playlist playlist = null;
            // Read once, so a setCurrentPlaylist call made while expanding does not change the
            // source.
            Playlist sourcePlaylist = currentPlaylist;

			if (null != sourcePlaylist) {
				final String playlistId = sourcePlaylist.getId();
				// Each id must name a string-array resource; with the default 0, getStringArray
				// throws Resources.NotFoundException, which is not caught here.
				final int filesResId = intent.getIntExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILES_RES_ID", 0);
				final int titlesResId = intent.getIntExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.TITLES_RES_ID", 0);
				final int descriptionsResId = intent.getIntExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				final int trackTypesResId = intent.getIntExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				final String playlistFilename = intent.getStringExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME");
				// A null name is not empty, so it passes here and then ends as ERROR_SAVING inside
				// savePlaylist.
				final boolean saveAfterExpanding = !"".equals(playlistFilename) && intent.getBooleanExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, sourcePlaylist.getId());
				} else if (null != sourcePlaylist) {
					Resources localResources = getResources();
					if (null != localResources) {
						expander = new PlaylistExpander(sourcePlaylist.getId(), sourcePlaylist.getName());
						if (null != expander) {
							final String[] files = localResources.getStringArray(filesResId);
							final String[] titles = localResources.getStringArray(titlesResId);
							final String[] descriptions = localResources.getStringArray(descriptionsResId);
							final String[] trackTypes = localResources.getStringArray(trackTypesResId);
							playlist = expander.setTracks(sourcePlaylist.getTracks()).with(sourcePlaylist.getArtist()).with(sourcePlaylist.getDescription()).with(sourcePlaylist.getImageUrl()).setResources(files, titles, descriptions, trackTypes).build();
						}
					}
				}

				// Tested first, since the cancelled branch above has already sent its error
				// broadcast.
				if (PlaylistStatus.CANCELLED_EXPANDING == status) {
					// Already reported above.
				} else if (null != expander && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else if (null != playlist) {
					setStatus(PlaylistStatus.EXPANDED);
					if (null != playlist) {
						final Intent localIntent = new Intent();
						localIntent.setAction("com.mivorio.dev315366.app339868.Radio57111.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						localIntent.addCategory("android.intent.category.DEFAULT");
						currentPlaylist = playlist;
						localIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
						sendBroadcast(localIntent);
					}

					// Follows the EXPANDED broadcast and moves the status through SAVING to SAVED
					// or ERROR_SAVING.
					if (saveAfterExpanding)
						savePlaylist(playlist, playlistFilename);
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			}
		} else if ("com.mivorio.dev315366.app339868.Radio57111.PlaylistManager.action.SAVE".equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			final String playlistFilename = intent.getStringExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME");
			// Uses the playlist shared at this moment; if it is null, savePlaylist reports
			// ERROR_SAVING.
			savePlaylist(currentPlaylist, playlistFilename);
		} else if ("com.mivorio.dev315366.app339868.Radio57111.PlaylistManager.action.CANCEL".equals(action)) {
			// Cancellation is handled in onStartCommand
		}
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		if (null != intent) {
			// Runs on the main thread, so it can cancel work still on the worker; super still
			// queues this intent, which onHandleIntent then ignores.
			if ("com.mivorio.dev315366.app339868.Radio57111.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
				cancelled = true;
				if (fileStore != null) {
					fileStore.state = TaskState.CANCELLED;
				}
				if (null != expander) {
					expander.cancel();
				}
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}
}
