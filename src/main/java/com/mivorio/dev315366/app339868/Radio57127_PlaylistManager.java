/*
 * Runs playlist load, expand and save jobs one at a time on an IntentService worker thread,
 * picking the job from each intent's action and reporting each outcome as a broadcast. The
 * playlist being worked on lives in a static field shared by all instances in the process, so
 * EXPAND and SAVE act on whatever the last LOAD, EXPAND or setCurrentPlaylist left there. Every
 * status change goes both to a field and to a private preferences file, which the static is*
 * helpers read back from any context. A CANCEL intent is handled on the main thread in
 * onStartCommand, setting flags the worker checks once a load or expansion returns.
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

public class Radio57127_PlaylistManager extends IntentService {
	/**
	 * LOAD and EXPAND replace it only on success and before their success broadcast, so a receiver
	 * can fetch the new playlist through getCurrentPlaylist at once.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Volatile because onStartCommand and onDestroy set its state from the main thread while the
	 * worker uses it.
	 */
	private volatile PlaylistFile playlistStorage;

	private volatile PlaylistExpander playlistExpander;
	/**
	 * Set only by a CANCEL intent and never cleared, so it stays true for the rest of this
	 * instance's life.
	 */
	private volatile boolean cancelled;

	/**
	 * broadcastError and the not-loaded broadcast copy this value into their STATUS extra, so
	 * setStatus must run before them.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Radio57127_PlaylistManager() {
		super("Radio57127_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns null unless the file loads without cancellation or error and is young enough.
	 * Example: with the default limit of 86,400,000 ms, a file stamped two hours before the call
	 * has fileAge 7,200,000 and is read as FRESH; one stamped 25 hours earlier gives 90,000,000
	 * and is marked STALE.
	 */
	private Playlist loadPlaylist(String filename, long maxLoadAgeMillis) {
		Playlist playlist = null;

		playlistStorage = new PlaylistFile();
		if (playlistStorage == null)
			return null;

		try {
			long currentTime = System.currentTimeMillis();
			playlistStorage.load(this, filename);
			// If load returns cancelled or flagged with an error but throws nothing, no status is
			// set here and the LOADING status from onHandleIntent remains.
			if (!playlistStorage.isCancelled() && !playlistStorage.hasError()) {
				long fileAge = currentTime - playlistStorage.timestamp;
				// A limit of zero or less turns the age check off; a timestamp later than the
				// start time gives a negative age and counts as STALE.
				if (maxLoadAgeMillis <= 0 || (fileAge >= 0 && fileAge <= maxLoadAgeMillis)) {
					playlist = playlistStorage.readPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				} else {
					setStatus(PlaylistStatus.STALE);
				}
			}
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return playlist;
	}

	/**
	 * Returns UNKNOWN if no status was ever committed. valueOf throws IllegalArgumentException for
	 * a stored string that is not a PlaylistStatus constant name; setStatus stores only such
	 * names.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = contextWrapper.getSharedPreferences("com.mivorio.dev315366.app339868.Radio57127.PlaylistManager",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}

		return status;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * On success the status moves from SAVING to SAVED and PLAYLIST_SAVED carries the filename; an
	 * IOException from save ends in ERROR_SAVING plus an error broadcast instead.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);

		playlistStorage = new PlaylistFile(playlist);
		if (playlistStorage == null)
			return;

		try {
			playlistStorage.save(this, filename);

			setStatus(PlaylistStatus.SAVED);

			// broadcast PLAYLIST_SAVED intent
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction("com.mivorio.dev315366.app339868.Radio57127.PlaylistManager.broadcast.PLAYLIST_SAVED");
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			broadcastIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", filename);
			sendBroadcast(broadcastIntent);
		} catch (IOException e) {
			e.printStackTrace();

			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * commit writes synchronously, so readStatus already sees the new value when any broadcast
	 * sent after this call is received.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339868.Radio57127.PlaylistManager",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Filename and playlist id extras are added only when non-null, so receivers must treat both
	 * as optional.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev315366.app339868.Radio57127.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			broadcastIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null)
			broadcastIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(broadcastIntent);
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * A running save is left to finish while status is SAVING; otherwise a pending or running file
	 * task is marked cancelled, and so is the expander.
	 */
	@Override
	public void onDestroy() {
		// cancel playlist file storage
		if (status != PlaylistStatus.SAVING && playlistStorage != null
				&& (playlistStorage.isPending() || playlistStorage.isRunning()))
			playlistStorage.state = TaskState.CANCELLED;

		// cancel playlist expander
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning()))
			playlistExpander.cancel();

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null)
			return;

		String action = intent.getAction();
		if ("com.mivorio.dev315366.app339868.Radio57127.PlaylistManager.action.LOAD".equals(action)) {
			// Committed first so isLoadingOrExpanding answers true while the file is read.
			setStatus(PlaylistStatus.LOADING);

			String filename = intent.getStringExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME");
			// The default limit is 24 hours, 86,400,000 ms.
			long maxAgeMillis = intent.getLongExtra(
					"com.mivorio.dev315366.app339868.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);
			Playlist playlist = null;
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
			} else {
				playlist = loadPlaylist(filename, maxAgeMillis);

				// A CANCEL that arrived during the load overrides a loaded playlist: the result is
				// discarded and CANCELLED_LOADING is reported.
				if (cancelled || (playlistStorage != null && playlistStorage.isCancelled())
						|| (playlistExpander != null && playlistExpander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				} else if (playlist != null) {
					if (playlist != null) {
						// broadcast PLAYLIST_LOADED intent
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(
								"com.mivorio.dev315366.app339868.Radio57127.PlaylistManager.broadcast.PLAYLIST_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = playlist;
						broadcastIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME",
								filename);
						sendBroadcast(broadcastIntent);
					}
				} else {
					// broadcast PLAYLIST_NOT_LOADED intent
					Intent broadcastIntent = new Intent();
					// The STATUS extra tells why nothing was loaded, for example STALE or
					// NOT_FOUND as left by loadPlaylist.
					broadcastIntent.setAction(
							"com.mivorio.dev315366.app339868.Radio57127.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.STATUS",
							status.name());
					broadcastIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcastIntent);
				}
			}

		} else if ("com.mivorio.dev315366.app339868.Radio57127.PlaylistManager.action.EXPAND".equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);

			Playlist playlist = null;

			Playlist originalPlaylist = currentPlaylist;
			if (originalPlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			} else {
				String playlistId = originalPlaylist.getId();

				// Each id must name a string-array resource; getStringArray throws
				// Resources.NotFoundException for an id that does not exist, such as the default
				// 0.
				int playlistFilesResId = intent.getIntExtra(
						"com.mivorio.dev315366.app339868.PlaylistManager.extra.FILES_RES_ID", 0);
				int playlistTitlesResId = intent.getIntExtra(
						"com.mivorio.dev315366.app339868.PlaylistManager.extra.TITLES_RES_ID", 0);
				int playlistDescriptionsResId = intent.getIntExtra(
						"com.mivorio.dev315366.app339868.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				int playlistTrackTypesResId = intent.getIntExtra(
						"com.mivorio.dev315366.app339868.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

				String filename = intent.getStringExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME");
				// A missing filename still passes the empty-string test, so with the flag set
				// savePlaylist is called and ends in ERROR_SAVING.
				boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(
						"com.mivorio.dev315366.app339868.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)) ? true : false;

				// Snapshot of the flag, so an early cancel is reported once here and a cancel
				// during expansion is judged only through the expander's state below.
				boolean cancelledBeforeExpanding = cancelled;
				if (cancelledBeforeExpanding) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, originalPlaylist.getId());
				} else if (originalPlaylist != null) {
					Resources resources = getResources();
					if (resources != null) {
						// The result keeps the source id and name and copies its description,
						// image URL and both modes, with tracks built from the four resource
						// arrays.
						playlistExpander = new PlaylistExpander(originalPlaylist.getId(), originalPlaylist.getName());
						if (playlistExpander != null) {

							String[] files = resources.getStringArray(playlistFilesResId);
							String[] titles = resources.getStringArray(playlistTitlesResId);
							String[] descriptions = resources.getStringArray(playlistDescriptionsResId);
							String[] trackTypes = resources.getStringArray(playlistTrackTypesResId);

							playlist = playlistExpander.setDescription(originalPlaylist.getDescription())
									.setImageUrl(originalPlaylist.getImageUrl())
									.setRepeatMode(originalPlaylist.getRepeatMode())
									.setPlaylistMode(originalPlaylist.getPlaylistMode())
									.setResources(files, titles, descriptions, trackTypes).build();
						}
					}
				}

				if (cancelledBeforeExpanding) {
					// cancellation was already reported above
				} else if (playlistExpander != null && playlistExpander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);

					if (playlist != null) {
						// broadcast PLAYLIST_EXPANDED intent
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(
								"com.mivorio.dev315366.app339868.Radio57127.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = playlist;
						broadcastIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.PLAYLIST_ID",
								playlist.getId());
						sendBroadcast(broadcastIntent);
					}

					// Runs after the EXPANDED broadcast, so receivers see EXPANDED before the
					// SAVING and SAVED or ERROR_SAVING statuses that follow.
					if (saveAfterExpanding)
						savePlaylist(playlist, filename);
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}

		} else if ("com.mivorio.dev315366.app339868.Radio57127.PlaylistManager.action.SAVE".equals(action)) {
			setStatus(PlaylistStatus.SAVING);

			// Saves whatever the static field holds at this moment, possibly a playlist loaded or
			// expanded by an earlier intent.
			savePlaylist(currentPlaylist,
					intent.getStringExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME"));

		} else if ("com.mivorio.dev315366.app339868.Radio57127.PlaylistManager.action.CANCEL".equals(action)) {
			// cancelling is handled in onStartCommand
		}
	}

	/**
	 * Runs on the main thread as each intent arrives, before the superclass queues it for the
	 * worker, so a CANCEL takes effect while an earlier job is still running.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null
				&& ("com.mivorio.dev315366.app339868.Radio57127.PlaylistManager.action.CANCEL".equals(intent.getAction()))) {
			// cancel all current operations
			cancelled = true;

			// cancel playlist file storage
			if (playlistStorage != null)
				playlistStorage.state = TaskState.CANCELLED;

			// cancel playlist expander
			if (playlistExpander != null)
				playlistExpander.cancel();

			// Stopping the service leads to onDestroy and its own cancellation of pending tasks.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
