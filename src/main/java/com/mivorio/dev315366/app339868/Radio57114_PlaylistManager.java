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
public class Radio57114_PlaylistManager extends IntentService {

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
	public Radio57114_PlaylistManager() {
		// The name given to IntentService names its single worker thread, so LOAD, EXPAND and SAVE
		// intents run one at a time in the order they arrive.
		super("Radio57114_PlaylistManager");
	}

	/**
	 * Gets the current playlist stored in the Service's memory. It may be null
	 * if no playlist has been loaded or set.
	 * 
	 * @return Playlist object or null
	 */
	static Playlist getPlaylist() {
		// The playlist is static, so it outlives any one service instance and is shared by every
		// caller in the process.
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
				// The clock is read before the load, so the time the load itself takes does not
				// count toward the playlist's age.
				long nowMillisecs = System.currentTimeMillis();
				
				fileStore.load(this, filename); 
				
				// When the store was cancelled or reports an error, the status stays LOADING and
				// null is returned.
				if (fileStore.isCancelled() || fileStore.hasError()) {
					// The file storage process has been cancelled or terminated on error
				}
				else {
					// Example: with the default limit of 86,400,000 ms, a file saved 90,000,000 ms
					// before now is stale and one saved 3,600,000 ms before is fresh.
					long playlistAge = nowMillisecs - fileStore.savedTimeMillis;
					if (maxAgeMillisecs > 0) {
						// A negative age means the saved time is later than the current clock, and
						// it counts as stale. A stale file is not read, so null is returned with
						// status STALE.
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
				// This catch must stay ahead of the one for its superclass IOException, so a
				// missing file ends as NOT_FOUND instead of ERROR_LOADING.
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
		// The preferences name carries the Radio57114 prefix, so this manager keeps its status
		// apart from the other manager classes.
		SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev315366.app339868.Radio57114.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				// UNKNOWN is returned when nothing has been stored yet. The stored string must be
				// a PlaylistStatus constant name, since valueOf accepts nothing else.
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
		// Only the in-memory playlist changes: no status is stored, no broadcast is sent and no
		// file is written.
		Radio57114_PlaylistManager.playlist = playlist;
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
		// A null playlist, or a null or empty filename, skips the save and ends in ERROR_SAVING
		// with an error broadcast.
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
			intent.setAction("com.mivorio.dev315366.app339868.Radio57114.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Extra keys lack the Radio57114 prefix that the actions and preferences carry, so all
			// manager classes share the same extra names.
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
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339868.Radio57114.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("STATUS", status.name());
				// commit() writes before returning, so the stored status is in place before any
				// broadcast sent after this call.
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
		intent.setAction("com.mivorio.dev315366.app339868.Radio57114.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// STATUS is read from the field, so callers set the status before calling this method for
		// the broadcast to carry it.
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
			// A save in progress is left to finish so the cached file is not cut off; any other
			// pending or running file task is marked cancelled.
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
			if ("com.mivorio.dev315366.app339868.Radio57114.PlaylistManager.action.LOAD".equals(action)) {
				// Persisting LOADING lets isLoadingOrExpanding report the load to other components
				// while this worker runs.
				setStatus(PlaylistStatus.LOADING);
				// Get filename and check to see if it's still current enough to use
				String filename = intent.getStringExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME");
				// The default maximum age is 86,400,000 ms, which is 24 × 60 × 60 × 1000, one day.
				// A value of 0 or less turns the age check off.
				long maxAgeInMillisecs = intent.getLongExtra(
						"com.mivorio.dev315366.app339868.PlaylistManager.extra.MAX_AGE_MILLISECS",
						86400000L);

				if (filename != null && !"".equals(filename)) {
					Playlist newPlaylist = loadPlaylist(filename, maxAgeInMillisecs);
					// A CANCEL sets these from the main thread while the load runs here; the
					// fields are volatile so this worker thread sees the change.
					if (!cancelled && 
							(fileStore == null || !fileStore.isCancelled()) && 
							(expander == null || !expander.isCancelled())) {
						if (newPlaylist != null) {
							if (newPlaylist != null) {
								
								// Broadcast message that a Playlist was successfully loaded from file cache
								Intent intent2 = new Intent();
								intent2.setAction("com.mivorio.dev315366.app339868.Radio57114.PlaylistManager.broadcast.PLAYLIST_LOADED");
								intent2.addCategory(Intent.CATEGORY_DEFAULT);
								// The shared playlist is replaced only after the cancellation
								// check passes, so a cancelled load never overwrites it.
								playlist = newPlaylist;
								intent2.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(intent2);
							}
						}
						else {
							Intent intent2 = new Intent();
							intent2.setAction("com.mivorio.dev315366.app339868.Radio57114.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							intent2.addCategory(Intent.CATEGORY_DEFAULT);
							// STATUS gives the reason nothing was loaded, such as STALE, NOT_FOUND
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
			else if ("com.mivorio.dev315366.app339868.Radio57114.PlaylistManager.action.EXPAND".equals(action)) {
				// Expand the current playlist
				setStatus(PlaylistStatus.EXPANDING);
				Playlist originalPlaylist = playlist;
				
				if (originalPlaylist != null) {
					// The original ID is kept so the error broadcasts can name the playlist even
					// when expansion yields nothing.
					String paramPlaylistId = originalPlaylist.getId();

					// Get string array resource IDs
					int filesResId = intent.getIntExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILES_RES_ID", 0);
					// Like the files ID, these default to 0 when absent; each is passed to
					// getStringArray and must name a string array resource.
					int titlesResId = intent.getIntExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

					// Get filename for saving playlist
					String filename = intent.getStringExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME");
					boolean saveAfterExpanding = false; 
					// Saving after expansion is honoured only for a non-empty filename;
					// savePlaylist still turns a null one into ERROR_SAVING.
					if (!"".equals(filename)) {
						saveAfterExpanding = intent.getBooleanExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}
				
					// Default to null
					Playlist newPlaylist = null;
				
					// A CANCEL received before this point stops expansion before any resource is
					// read. Nothing in this class sets cancelled back to false, so later intents
					// on the same instance are also treated as cancelled.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, originalPlaylist.getId());
						return;
					}
					else {
						if (originalPlaylist != null) {
							Resources resources = getResources();
							if (resources != null) {
								// A fresh builder is made for each expansion; keeping it in the
								// field lets onStartCommand and onDestroy cancel it while build()
								// runs.
								expander = new PlaylistBuilder(originalPlaylist.getId(), originalPlaylist.getName());
								if (expander != null) {
									// Get the string array resources from the ResIds and convert them to String arrays
									String[] files = resources.getStringArray(filesResId);
									String[] titles = resources.getStringArray(titlesResId);
									String[] descriptions = resources.getStringArray(descriptionsResId);
									String[] trackTypes = resources.getStringArray(trackTypesResId);

									// The new playlist starts from the original's source, entries,
									// options and extras, then adds the tracks from the four
									// arrays.
									newPlaylist = expander.from(originalPlaylist.getSource()).setTracks(originalPlaylist.getTracks())
											.with(originalPlaylist.getOptions()).with(originalPlaylist.getExtras())
											.setResources(files, titles, descriptions, trackTypes)
											.build();
								}
							}
						}
					}

					// If the builder reports cancelled, the result is dropped and the shared
					// playlist is left as it was.
					if ((expander == null) || !expander.isCancelled()) {
						if (newPlaylist != null) {
							setStatus(PlaylistStatus.EXPANDED);
						
							if (newPlaylist != null) {
								// Broadcast message that the Playlist was expanded
								Intent intent2 = new Intent();
								intent2.setAction("com.mivorio.dev315366.app339868.Radio57114.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								intent2.addCategory(Intent.CATEGORY_DEFAULT);
								// EXPANDED is broadcast before the optional save, so listeners may
								// then see the status move on to SAVING and SAVED.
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
			else if ("com.mivorio.dev315366.app339868.Radio57114.PlaylistManager.action.SAVE".equals(action)) {
				// savePlaylist sets SAVING again itself; this call marks the status before the
				// filename is read.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(playlist, intent.getStringExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME"));
			}
			else if ("com.mivorio.dev315366.app339868.Radio57114.PlaylistManager.action.CANCEL".equals(action)) {
				;	// Nothing to do; cancellation is handled in onStartCommand
			}
		}			
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread before the intent is queued, so CANCEL takes
		// effect at once instead of waiting behind the work on the worker thread.
		if (intent != null && "com.mivorio.dev315366.app339868.Radio57114.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			cancelled = true;

			if (fileStore != null) {
				fileStore.state = TaskState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}

			// Stopping the service runs onDestroy, which cancels any remaining tasks, and intents
			// still queued are dropped. The CANCEL intent is still passed to super and does
			// nothing in onHandleIntent.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
}
