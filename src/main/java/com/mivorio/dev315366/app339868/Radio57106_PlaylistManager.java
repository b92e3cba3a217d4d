package com.mivorio.dev315366.app339868;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This is an IntentService that can be used to load, expand and save content
 * specified in the Playlist class.
 * Intents must be sent with an action key and any other required parameters.
 * To load an already saved playlist, use the LOAD action.
 * To save a playlist, use the SAVE action.
 *
 * @see IntentService
 */
public class Radio57106_PlaylistManager extends IntentService {
	/**
	 * The current playlist in memory.
	 */
	private static Playlist currentPlaylist;

	/**
	 * The playlist store used for loading and saving.
	 */
	private volatile PlaylistFile playlistStore;

	/**
	 * The playlist expander.
	 */
	private volatile PlaylistExpander playlistExpander;

	/**
	 * The current status of the playlist manager, to not be confused with the status of the currently loaded playlist.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Flag set once a cancel action has been received.
	 */
	private volatile boolean cancelled;

	/**
	 * Accessor for the private static variable.
	 *
	 * @return The playlist instance or null if no playlist has been loaded yet.
	 */
	static Playlist getCurrentPlaylist() {
		// Static, so every instance in the process shares it and it outlives one run of the
		// service. It is null until a load or expand succeeds.
		return currentPlaylist;
	}

	/**
	 * Loads a playlist from a local file.
	 *
	 * @param fileName The file name to load the playlist from.
	 * @param maxAgeMilliseconds How old the playlist file can be before it is considered stale.
	 * @return The newly loaded playlist or null if some error occurred.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMilliseconds) {
		Playlist result = null;

		playlistStore = new PlaylistFile();
		if (playlistStore != null) {
			try {
				// The clock is read before loading, so the file's age is measured from when the
				// load started.
				long t1 = System.currentTimeMillis();
				playlistStore.load(this, fileName);

				// If the store reports cancellation or an error without throwing, no status is set
				// here and the caller's LOADING status remains.
				if (!playlistStore.isCancelled() && !playlistStore.hasError()) {
					// A non-positive max age turns the age check off. A timestamp in the future
					// (negative diff) also counts as stale. Example: with the one-day default of
					// 86,400,000 ms, a file written 25 hours earlier gives diff 90,000,000, so it
					// is STALE and null is returned.
					long diff = t1 - playlistStore.timestamp;
					// Check the timestamp of the file if we need to determine a stale file.
					if (maxAgeMilliseconds > 0 && (diff < 0 || diff > maxAgeMilliseconds)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						result = playlistStore.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException fnfe) {
				// FileNotFoundException is a subclass of IOException, so this catch must stay
				// ahead of the general one.
				setStatus(PlaylistStatus.NOT_FOUND);

			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return result;
	}

	static PlaylistStatus readStatus(ContextWrapper wrapper) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;

		// This file name must match the one in setStatus. Each manager class uses its own name, so
		// their statuses do not mix.
		SharedPreferences prefs = wrapper.getSharedPreferences(
				"com.mivorio.dev315366.app339868.Radio57106.PlaylistManager",
				Context.MODE_PRIVATE);

		if (prefs != null && prefs.contains("STATUS")) {
			String statusValue = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			// valueOf throws IllegalArgumentException if the stored text is not a PlaylistStatus
			// constant name.
			result = PlaylistStatus.valueOf(statusValue);
		}

		return result;
	}

	/**
	 * Sets the current playlist in memory.
	 *
	 * @param playlist The playlist currently in memory.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		Radio57106_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * Saves the specified playlist to a local file.
	 *
	 * @param playlist The playlist to save to a local file.
	 * @param fileName The file name to save the playlist to.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		boolean success = false;

		// A null playlist, or a null or empty file name, skips saving and falls through to the
		// ERROR_SAVING broadcast.
		if (playlist != null && fileName != null && !"".equals(fileName)) {
			setStatus(PlaylistStatus.SAVING);
			playlistStore = new PlaylistFile(playlist);

			if (playlistStore == null) {
				return;
			}

			try {
				playlistStore.save(this, fileName);
				setStatus(PlaylistStatus.SAVED);
				success = true;

				Intent responseIntent = new Intent();
				responseIntent.setAction(
						"com.mivorio.dev315366.app339868.Radio57106.PlaylistManager.broadcast.PLAYLIST_SAVED");
				responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
				responseIntent.putExtra(
						"com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME",
						fileName);
				sendBroadcast(responseIntent);
			} catch (IOException e) {
				// We got an error.
				e.printStackTrace();
			}
		}

		if (!success) {
			// There was no data to save or we hit an error saving.
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		}
	}

	/**
	 * Sets the current status of this class so we can tell where it is in its operation.
	 *
	 * @param status The status to set it to.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;

		// Save state to prefs.
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339868.Radio57106.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				// commit() writes synchronously, so readStatus from another component sees the new
				// value once this returns.
				editor.commit();
			}
		}
	}

	/**
	 * The STATUS extra is read from the current status, so callers set the failure status before
	 * calling this.
	 */
	private void broadcastError(String fileName, String playlistID) {
		Intent error = new Intent();
		error.setAction("com.mivorio.dev315366.app339868.Radio57106.PlaylistManager.broadcast.ERROR");
		error.addCategory(Intent.CATEGORY_DEFAULT);
		error.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.STATUS", status.name());
		if (fileName != null) {
			error.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", fileName);
		}
		if (playlistID != null) {
			error.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.PLAYLIST_ID", playlistID);
		}
		sendBroadcast(error);
	}

	/**
	 * Checks the stored status of this service.
	 *
	 * @param wrapper The context to read the stored service status from.
	 * @return True if the stored status is EXPANDING.
	 */
	static boolean isExpanding(ContextWrapper wrapper) {
		PlaylistStatus playlistServiceStatus = readStatus(wrapper);
		return playlistServiceStatus == PlaylistStatus.EXPANDING;
	}

	/**
	 * Checks the stored status of this service.
	 *
	 * @param wrapper The context to read the stored service status from.
	 * @return True if the stored status is LOADING or EXPANDING.
	 */
	static boolean isLoading(ContextWrapper wrapper) {
		PlaylistStatus playlistServiceStatus = readStatus(wrapper);
		return playlistServiceStatus == PlaylistStatus.LOADING
				|| playlistServiceStatus == PlaylistStatus.EXPANDING;
	}

	/**
	 * Checks the stored status of this service.
	 *
	 * @param wrapper The context to read the stored service status from.
	 * @return True if the stored status is SAVING or EXPANDING.
	 */
	static boolean isSaving(ContextWrapper wrapper) {
		// EXPANDING counts as saving because an expand can end with a save.
		PlaylistStatus playlistServiceStatus = readStatus(wrapper);
		return playlistServiceStatus == PlaylistStatus.SAVING
				|| playlistServiceStatus == PlaylistStatus.EXPANDING;
	}

	public Radio57106_PlaylistManager() {
		// The name is given to the IntentService worker thread.
		super("Radio57106_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// While the status is SAVING the store is not cancelled, so a save in progress can finish.
		if (status != PlaylistStatus.SAVING) {
			if (playlistStore != null) {
				if (playlistStore.isPending() || playlistStore.isRunning()) {
					playlistStore.state = TaskState.CANCELLED;
				}
			}
		}

		if (playlistExpander != null
				&& (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Intents arrive here one at a time on the worker thread. CANCEL takes effect in
		// onStartCommand because this thread is busy with the intent being cancelled.
		if (intent != null) {
			String action = intent.getAction();
			if ("com.mivorio.dev315366.app339868.Radio57106.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String fileName = intent.getStringExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME");
				// Without the extra, a saved playlist may be at most one day old.
				long maxAge = intent.getLongExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.MAX_AGE_MILLISECS", AlarmManager.INTERVAL_DAY);
				if (fileName != null && !"".equals(fileName)) {
					Playlist loadedPlaylist = loadPlaylist(fileName, maxAge);
					// This is checked after loadPlaylist returns because the cancel flags are set
					// from the main thread while the load runs.
					if (cancelled
                            || (playlistStore != null && playlistStore.isCancelled())
                            || (playlistExpander != null && playlistExpander.isCancelled())) {
						// The task has been cancelled externally.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					} else if (loadedPlaylist == null) {
						// There was a problem loading the playlist.
						Intent responseIntent = new Intent();
						// STATUS says why nothing was loaded: STALE, NOT_FOUND, ERROR_LOADING, or
						// LOADING when the store reported an error without throwing.
						responseIntent.setAction("com.mivorio.dev315366.app339868.Radio57106.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
						responseIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.STATUS", status.name());
						responseIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", fileName);
						sendBroadcast(responseIntent);
					} else {
						// Signal load completed so the handler can save it to memory.
						if (loadedPlaylist != null) {
							Intent responseIntent = new Intent();
							responseIntent.setAction("com.mivorio.dev315366.app339868.Radio57106.PlaylistManager.broadcast.PLAYLIST_LOADED");
							responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Stored before the broadcast so receivers calling getCurrentPlaylist
							// get the new playlist.
							Radio57106_PlaylistManager.setCurrentPlaylist(loadedPlaylist);
							responseIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", fileName);
							sendBroadcast(responseIntent);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}
			} else if ("com.mivorio.dev315366.app339868.Radio57106.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist currentPlaylist = Radio57106_PlaylistManager.getCurrentPlaylist();
				String playlistID = null;
				if (currentPlaylist != null) {
					playlistID = currentPlaylist.getId();
					// An absent resource extra yields 0, which is not a valid resource ID.
					int filesResID = intent.getIntExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResID = intent.getIntExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descResID = intent.getIntExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int typesResID = intent.getIntExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String fileName = intent.getStringExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME");
					boolean saveAfterExpanding = false;

					// A null file name passes this check. savePlaylist then rejects it and reports
					// ERROR_SAVING.
					if (!"".equals(fileName)) {
						// Only save after expanding when the caller asks for it and the file name isn't empty.
						saveAfterExpanding = intent.getBooleanExtra(
								"com.mivorio.dev315366.app339868.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}

					Playlist expandedPlaylist = null;
					// A cancel received before expansion starts is reported without building
					// anything.
					if (cancelled) {
						// The task has been cancelled externally.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.getId());
					} else if (currentPlaylist != null) {
						Resources res = this.getResources();
						if (res != null) {
							// Expand the current playlist with the tracks listed in the resource arrays.
							playlistExpander = new PlaylistExpander(
									currentPlaylist.getId(), currentPlaylist.getName());
							if (playlistExpander != null) {
								// Read the various string arrays from the resource file(s).
								String[] files = res.getStringArray(filesResID);
								String[] titles = res.getStringArray(titlesResID);
								String[] descriptions = res.getStringArray(descResID);
								String[] types = res.getStringArray(typesResID);
								expandedPlaylist =
										playlistExpander.setDescription(currentPlaylist.getDescription())
														.setAuthor(currentPlaylist.getAuthor())
														.setImage(currentPlaylist.getImage())
														.setLink(currentPlaylist.getLink())
														.setResources(files, titles, descriptions, types)
														.build();
							}
						}
					}

					// Checked first so a build cancelled midway reports CANCELLED_EXPANDING rather
					// than ERROR_EXPANDING.
					if (status == PlaylistStatus.CANCELLED_EXPANDING) {
						// The cancel has already been reported above.
					} else if (playlistExpander != null && playlistExpander.isCancelled()) {
						// The task has been cancelled externally.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistID);
					} else if (expandedPlaylist == null) {
						// There was a problem expanding the playlist.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistID);
					} else {
						// Signal expansion completed so the handler can save it to memory.
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							Intent responseIntent = new Intent();
							responseIntent.setAction("com.mivorio.dev315366.app339868.Radio57106.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Stored before the broadcast so receivers see the expanded playlist.
							Radio57106_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
							responseIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(responseIntent);
						}

						// The save runs after the EXPANDED broadcast, so the status then moves on
						// to SAVING and then SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							Playlist loadedPlaylist = expandedPlaylist;
							savePlaylist(loadedPlaylist, fileName);
						}
					}
				} else {
					// With no playlist in memory there is nothing to expand and no ID to report.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev315366.app339868.Radio57106.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String fileName = intent.getStringExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME");
				// With no current playlist, savePlaylist reports ERROR_SAVING.
				savePlaylist(Radio57106_PlaylistManager.getCurrentPlaylist(), fileName);
			} else if ("com.mivorio.dev315366.app339868.Radio57106.PlaylistManager.action.CANCEL".equals(action)) {
				// This is done in the onStartCommand() call.
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// This runs on the main thread before the intent is queued, so the flags set here
			// reach a load or expand already running on the worker thread.
			if ("com.mivorio.dev315366.app339868.Radio57106.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
				cancelled = true;
				if (playlistStore != null) {
					playlistStore.state = TaskState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				// stopSelf() ends the service, which runs onDestroy.
				stopSelf();
			}
		}
		// The CANCEL intent is still passed on and reaches onHandleIntent, where it does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
}
