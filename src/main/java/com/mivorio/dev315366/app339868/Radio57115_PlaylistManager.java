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
 * This Service manages playlists. Its primary focus is caching and loading
 * playlists that have been saved locally, and manages saving and loading of
 * playlists to keep them cached. It runs asynchronously so it can cache or
 * load a playlist in the background without blocking the device's User
 * Interface. When loading or caching a playlist, appropriate broadcast
 * messages are sent when the playlist is loaded or if an error occurs.
 * <p>
 * This Service can also expand the current Playlist object using string array
 * resources. A Broadcast message is sent when the expansion is complete or
 * if it fails.
 */
public class Radio57115_PlaylistManager extends IntentService {

	/**
	 * The stored current playlist. This will be null if it hasn't yet been
	 * opened. The PlaylistManager will continue to manage this over the course
	 * of its life time.
	 */
	private static Playlist playlist;
	/**
	 * Object for managing expanded playlists. This will be null before it has
	 * been instantiated. The PlaylistManager will continue to manage this for
	 * the duration of its lifetime. Creating it as a volatile field allows the
	 * onDestroy() callback to terminate any running processes.
	 */
	private volatile PlaylistBuilder expander;
	/**
	 * Object for managing local playlists. This will be null before it has been
	 * instantiated. The PlaylistManager will continue to manage this for the
	 * duration of its lifetime. Creating it as a volatile field allows the
	 * onDestroy() callback to terminate any running processes.
	 */
	private volatile PlaylistStorage fileStore;
	
	/**
	 * Status of a PlaylistManager object
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Indicates if the Service has been cancelled (by a startService request
	 * with the CANCEL action). By setting this value, the Service will
	 * terminate its actions whenever possible.
	 */
	private volatile boolean cancelled;

	
	/**
	 * Default constructor
	 */
	public Radio57115_PlaylistManager() {
		// The name given to IntentService names its single worker thread, so LOAD, EXPAND and SAVE
		// intents are handled one at a time, in arrival order.
		super("Radio57115_PlaylistManager");
	}

	/**
	 * Gets the current playlist stored in the Service's memory. It may be null
	 * if no playlist has been loaded or set.
	 * 
	 * @return Playlist object or null
	 */
	static Playlist getPlaylist() {
		// The playlist is static, so it survives the service instance being destroyed and is
		// shared by every caller in the process.
		return playlist;
	}
	
	/**
	 * Loads a Playlist object from a locally cached file.
	 * 
	 * @param filename File to load the playlist from
	 * @param maxAgeMillisecs Maximum age of the cached file; 0 or less means no limit
	 * @return Playlist object. This value may be null on error.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist loadedPlaylist = null;
		
		fileStore = new PlaylistStorage();
		if (fileStore != null) {
			try {
				// The clock is read before loading, so time spent in the load does not add to the
				// playlist's age.
				long nowMillisecs = System.currentTimeMillis();
				
				fileStore.load(this, filename); 
				
				// A cancelled store or one that reports an error leaves the status at LOADING, and
				// null is returned.
				if (fileStore.isCancelled() || fileStore.hasError()) {
					// The file storage process has been cancelled or terminated on error
				}
				else {
					// Example: against the default limit of 86,400,000 ms, a file saved 90,000,000
					// ms ago is stale, while one saved 3,600,000 ms ago is fresh.
					long playlistAge = nowMillisecs - fileStore.savedTimeMillis;
					if (maxAgeMillisecs > 0) {
						// A negative age, a saved time later than the current clock, is treated as
						// stale. Stale files are not read, so the result is null with status
						// STALE.
						if ((playlistAge < 0) || (playlistAge > maxAgeMillisecs)) {
							// Playlist is stale
							setStatus(PlaylistStatus.STALE);
						}
						else {
							loadedPlaylist = fileStore.readPlaylist(this);
							setStatus(PlaylistStatus.FRESH);
						}
					}
					else {
						// Will allow setting max age to 0 to indicate
						// that there is no maximum necessary.
						loadedPlaylist = fileStore.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// Keeping this catch ahead of the IOException one, its superclass, reports a
				// missing file as NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return loadedPlaylist;
	}

	/**
	 * Gets the status of the PlaylistManager. This value is persistent as a
	 * Shared Preference, so the running status is always available regardless
	 * of the Service lifecycle.
	 * 
	 * @param context Context used to read the shared preferences
	 * @return Status of the Service
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// The Radio57115 prefix in the preferences name keeps this manager's status separate from
		// the other manager classes.
		SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev315366.app339868.Radio57115.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				// With no stored value the result is UNKNOWN. The stored string has to be a
				// PlaylistStatus constant name for valueOf to accept it.
				status = PlaylistStatus.valueOf(prefs.getString("STATUS",  PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}
	
	/**
	 * Sets the current playlist directly, without loading or expanding it
	 * through the service.
	 * 
	 * @param playlist Playlist to use as the current playlist
	 */
	static void setPlaylist(Playlist playlist) {
		// This changes only the in-memory playlist; it stores no status, sends no broadcast and
		// writes no file.
		Radio57115_PlaylistManager.playlist = playlist;
	}

	/**
	 * Saves the playlist to file cache locally. Can be used to save it
	 * for later use or to cache it after expanding.
	 * <p>
	 * An error is broadcast on failure.
	 * 
	 * @param pl Playlist to save
	 * @param filename File to save playlist to
	 */
	private void savePlaylist(Playlist pl, String filename) {
		boolean isSaved = false;
		// A null playlist, or a null or empty filename, means no save happens; the result is
		// ERROR_SAVING and an error broadcast.
		if ((pl != null) && (filename != null) && (!"".equals(filename))) {
			setStatus(PlaylistStatus.SAVING);
			fileStore = new PlaylistStorage(pl);
			if (fileStore == null) return;
			try {
				fileStore.save(this, filename);
				isSaved = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (isSaved) {
			setStatus(PlaylistStatus.SAVED);

			// Broadcast message that Playlist was stored in cache
			Intent intent = new Intent();
			intent.setAction("com.mivorio.dev315366.app339868.Radio57115.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// The extra keys have no Radio57115 prefix, unlike the actions and preferences, so
			// they are the same for every manager class.
			intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", filename);
			sendBroadcast(intent);
		}
		else {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Sets the status of the PlaylistManager. This status is persistent across
	 * the lifetime of the application, so the running status is always
	 * available whether the PlaylistManager is active or not.
	 * 
	 * @param status Status to set as current status.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339868.Radio57115.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("STATUS", status.name());
				// commit() finishes writing before it returns, so the stored status is set before
				// any broadcast that follows.
				edit.commit();
			}
		}
	}

	/**
	 * Sends a Broadcast message when an Error has occurred. The Intent contains
	 * the ERROR broadcast action and the following parameters:
	 * <ul>
	 * <li>Intent.CATEGORY_DEFAULT category</li>
	 * <li>STATUS extra: Current status code of the PlaylistManager</li>
	 * <li>FILENAME extra: File being loaded or saved (if available)</li>
	 * <li>PLAYLIST_ID extra: Playlist ID being expanded (if available)</li>
	 * </ul>
	 * 
	 * @param filename File being loaded or saved, or null
	 * @param playlistId Playlist ID being expanded, or null
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev315366.app339868.Radio57115.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The STATUS extra comes from the field, so the status must be set before this call for
		// the broadcast to report it.
		intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(intent);
	}
	
	/**
	 * Returns whether the PlaylistManager is expanding a Playlist. This value
	 * is always available, even if the PlaylistManager is stopped, since it is
	 * persistent; it is stored in shared preferences.
	 * 
	 * @param context Context used to read the shared preferences
	 * @return True if PlaylistManager is expanding a playlist
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Returns whether a Playlist is being loaded or expanded. 
	 * This value is always available, even if the PlaylistManager is stopped, 
	 * since it is persistent; it is stored in shared preferences.
	 * 
	 * @param context Context used to read the shared preferences
	 * @return True if PlaylistManager is loading or expanding a playlist
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Returns whether the PlaylistManager is saving or expanding a Playlist.
	 * This value is always available, even if the PlaylistManager is stopped,
	 * since it is persistent; it is stored in shared preferences.
	 * 
	 * @param context Context used to read the shared preferences
	 * @return True if PlaylistManager is saving or expanding a playlist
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
		// Cancel running file tasks unless a save is in progress, and cancel any running expansion
		if ((status != PlaylistStatus.SAVING) && (fileStore != null) && (fileStore.isPending() || fileStore.isRunning())) {
			// While saving, the file task is not cancelled so the cached file is written in full;
			// otherwise a pending or running file task is marked cancelled.
			fileStore.state = TaskState.CANCELLED;
		}
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev315366.app339868.Radio57115.PlaylistManager.action.LOAD".equals(action)) {
				// LOADING is persisted so isLoadingOrExpanding can report the load from other
				// components while this worker runs.
				setStatus(PlaylistStatus.LOADING);
				// Get filename and check to see if it's still current enough to use
				String filename = intent.getStringExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME");
				// Without the extra, the maximum age is 86,400,000 ms (24 × 60 × 60 × 1000, one
				// day). Zero or a negative value disables the age check.
				long maxAgeInMillisecs = intent.getLongExtra(
						"com.mivorio.dev315366.app339868.PlaylistManager.extra.MAX_AGE_MILLISECS",
						86400000L);

				if (filename != null && !"".equals(filename)) {
					Playlist newPlaylist = loadPlaylist(filename, maxAgeInMillisecs);
					// CANCEL sets these from the main thread during the load; being volatile, they
					// are seen here on the worker thread.
					if (!cancelled && 
							(fileStore == null || !fileStore.isCancelled()) && 
							(expander == null || !expander.isCancelled())) {
						if (newPlaylist != null) {
							if (newPlaylist != null) {
								
								// Broadcast message that a Playlist was successfully loaded from file cache
								Intent intent2 = new Intent();
								intent2.setAction("com.mivorio.dev315366.app339868.Radio57115.PlaylistManager.broadcast.PLAYLIST_LOADED");
								intent2.addCategory(Intent.CATEGORY_DEFAULT);
								// The shared playlist is replaced only once the cancellation check
								// has passed, so a cancelled load leaves it untouched.
								playlist = newPlaylist;
								intent2.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(intent2);
							}
						}
						else {
							Intent intent2 = new Intent();
							intent2.setAction("com.mivorio.dev315366.app339868.Radio57115.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							intent2.addCategory(Intent.CATEGORY_DEFAULT);
							// STATUS tells why no playlist came back, for example STALE, NOT_FOUND
							// or ERROR_LOADING.
							intent2.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.STATUS", status.name());
							intent2.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(intent2);
						}
					}
					else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if ("com.mivorio.dev315366.app339868.Radio57115.PlaylistManager.action.EXPAND".equals(action)) {
				// Expand the current playlist
				setStatus(PlaylistStatus.EXPANDING);
				Playlist originalPlaylist = playlist;
				
				if (originalPlaylist != null) {
					// The original ID is kept so error broadcasts still name the playlist when
					// expansion produces nothing.
					String paramPlaylistId = originalPlaylist.getId();

					// Get string array resource IDs
					int filesResId = intent.getIntExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILES_RES_ID", 0);
					// As with the files ID, these fall back to 0 when absent; each goes to
					// getStringArray and must name a string array resource.
					int titlesResId = intent.getIntExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

					// Get filename for saving playlist
					String filename = intent.getStringExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME");
					boolean saveAfterExpanding = false; 
					// A save after expansion happens only with a non-empty filename; a null one
					// still reaches savePlaylist and ends in ERROR_SAVING.
					if (!"".equals(filename)) {
						saveAfterExpanding = intent.getBooleanExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}
				
					// Default to null
					Playlist newPlaylist = null;
				
					// A CANCEL received before this point ends expansion before any resource is
					// read. This class never clears cancelled, so later intents on the same
					// instance count as cancelled too.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, originalPlaylist.getId());
					}
					else {
						if (originalPlaylist != null) {
							Resources resources = getResources();
							if (resources != null) {
								// Each expansion gets a new builder; holding it in the field lets
								// onStartCommand and onDestroy cancel it during build().
								expander = new PlaylistBuilder(originalPlaylist.getId(), originalPlaylist.getName());
								if (expander != null) {
									// Get the string array resources from the ResIds and convert them to String arrays
									String[] files = resources.getStringArray(filesResId);
									String[] titles = resources.getStringArray(titlesResId);
									String[] descriptions = resources.getStringArray(descriptionsResId);
									String[] trackTypes = resources.getStringArray(trackTypesResId);

									// The result is built from the original's source, entries,
									// options and extras, plus the tracks from the four arrays.
									newPlaylist = expander.from(originalPlaylist.getSource()).setTracks(originalPlaylist.getTracks())
											.with(originalPlaylist.getOptions()).with(originalPlaylist.getExtras())
											.setResources(files, titles, descriptions, trackTypes)
											.build();
								}
							}
						}
					}

					// A builder that reports cancelled causes the result to be discarded, keeping
					// the shared playlist unchanged.
					if (status == PlaylistStatus.CANCELLED_EXPANDING) {
						// A cancellation before the builder was created has already been reported
					}
					else if ((expander == null) || !expander.isCancelled()) {
						if (newPlaylist != null) {
							setStatus(PlaylistStatus.EXPANDED);
						
							if (newPlaylist != null) {
								// Broadcast message that the Playlist was expanded
								Intent intent2 = new Intent();
								intent2.setAction("com.mivorio.dev315366.app339868.Radio57115.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								intent2.addCategory(Intent.CATEGORY_DEFAULT);
								// The EXPANDED broadcast precedes the optional save, so listeners
								// may afterwards see the status change to SAVING and SAVED.
								playlist = newPlaylist;
								intent2.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.getId());
							    sendBroadcast(intent2);
							}
							if (saveAfterExpanding) {
								savePlaylist(newPlaylist, filename);
							}
						}
						else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, paramPlaylistId);
						}
					}
					else {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, paramPlaylistId);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ("com.mivorio.dev315366.app339868.Radio57115.PlaylistManager.action.SAVE".equals(action)) {
				// savePlaylist sets SAVING on its own as well; this call records the status before
				// the filename is read.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(playlist, intent.getStringExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME"));
			}
			else if ("com.mivorio.dev315366.app339868.Radio57115.PlaylistManager.action.CANCEL".equals(action)) {
				;	// Nothing to do; cancellation is handled in onStartCommand
			}
		}			
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread ahead of queuing, so CANCEL acts immediately
		// rather than after the work already on the worker thread.
		if (intent != null && "com.mivorio.dev315366.app339868.Radio57115.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			cancelled = true;

			if (fileStore != null) {
				fileStore.state = TaskState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}

			// Stopping the service triggers onDestroy, which cancels remaining tasks, and any
			// intents still queued are dropped. The CANCEL intent still goes to super and is a
			// no-op in onHandleIntent.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
}
