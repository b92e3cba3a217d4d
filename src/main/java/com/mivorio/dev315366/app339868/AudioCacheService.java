/*
 * Keeps an in-memory audio cache map and drives downloads, deletes, and cache-file saves and loads
 * by starting FileDownloader, AudioCacheSaver and AudioCacheLoader with intents. It learns their
 * outcome through three broadcast receivers registered in onCreate. Those receivers write straight
 * into the package-private fields here (cache, saving, savingFile, loading, loadingFile,
 * cacheFileName, pendingLoadFile), so these fields are state shared between the service and the
 * receivers. Switching cache files is ordered: requestCache saves the current file first and parks
 * the new name in pendingLoadFile, and the saver receiver starts that load once the save is saved,
 * cancelled or failed. The ArtworkLoadTask methods forward to the cache, returning fallback values
 * once onDestroy has set it to null.
 */
package com.mivorio.dev315366.app339868;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements ArtworkLoadTask {
	
	private FileDownloaderReceiver downloaderReceiver;
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;
	/**
	 * Replaced wholesale by the loader receiver with the map read back from a cache file, and set
	 * to null in onDestroy, so each use here checks it for null first.
	 */
	ArtworkLoadTask cache;
	CacheListener listener;
	private final Handler handler;
	/**
	 * The saving/savingFile pair is set by saveCache and cleared by the saver receiver only when
	 * the reported file name matches savingFile.
	 */
	boolean saving;
	String savingFile;
	/**
	 * The loadingFile/loading pair is set by loadCache and cleared by the loader receiver on
	 * LOADED, CANCELLED or ERROR for the matching file name.
	 */
	String loadingFile;
	boolean loading;
	/**
	 * Empty until a load completes, so requestCache loads directly instead of saving first, and
	 * onDestroy's save is skipped.
	 */
	String cacheFileName = "";
	/**
	 * Name of a cache file waiting for the current save to finish; an empty string means nothing
	 * is waiting.
	 */
	String pendingLoadFile = "";

	public AudioCacheService() {
		super();
		cache = new AudioCacheMap();
		handler = new Handler();
	}
	
	/**
	 * On API 33 and later the receiver is registered as not exported, so it only gets broadcasts
	 * from this app; older versions take the two-argument form, which has no such flag.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}
	
	private void saveCache(String fileName) {
		if (fileName != null && fileName.length() > 0 && cache != null) {
			// A second request for the file already being saved is dropped; savingFile keeps
			// blocking it until the saver receiver reports an outcome for that name.
			if (!fileName.equals(savingFile)) {
				Intent intent = new Intent(this, AudioCacheSaver.class);
				// The cache is cast to AudioCacheMap so the whole map can travel to the saver as
				// an intent extra.
				intent.putExtra("com.mivorio.dev315366.app339868.extra.AUDIO_CACHE", (AudioCacheMap) cache);
				intent.putExtra("com.mivorio.dev315366.app339868.extra.FILENAME", fileName);
				saving = true;
				savingFile = fileName;
				startService(intent);
			}
		}
	}
	
	/**
	 * Needs a non-null cache even though the loaded map replaces it, because the loader receiver
	 * swaps the map in only when the reported name equals loadingFile.
	 */
	final void loadCache(String fileName) {
		if (fileName != null && fileName.length() > 0 && cache != null) {
			if (!fileName.equals(loadingFile)) {
				Intent intent = new Intent(this, AudioCacheLoader.class);
				intent.putExtra("com.mivorio.dev315366.app339868.extra.FILENAME", fileName);
				loading = true;
				loadingFile = fileName;
				startService(intent);
				// This file is now being loaded, so it is
				// no longer pending.
				if (fileName.equals(pendingLoadFile)) {
					pendingLoadFile = "";
				}
			}
		}
	}
	
	/**
	 * Example: with cacheFileName "a.dat", requesting "b.dat" stores "b.dat" as pending and saves
	 * "a.dat". When the saver reports, the saver receiver calls loadCache("b.dat"), and on LOADED
	 * the loader receiver sets cacheFileName to "b.dat".
	 */
	public final void requestCache(String fileName) {
		if (fileName != null && fileName.length() > 0) {
			// See if pre-existing cache exists
			if (cacheFileName != null && cacheFileName.length() != 0) {
				if (!fileName.equals(cacheFileName)) {
					// Save old cache first, then load new cache
					pendingLoadFile = fileName;
					saveCache(cacheFileName);
				} else {
					// Requested cache is the current one, nothing pending
					pendingLoadFile = "";
				}
			} else {
				// No old cache to save, load new cache
				loadCache(fileName);
			}
		}
	}
	
	/**
	 * Only an item in DOWNLOADING gets a CANCEL sent to FileDownloader. QUEUED and all other
	 * states are left as they are. The cancel intent names FileDownloader.
	 */
	public final void cancelDownload(String fileName) {
		// Check that cache and file name are valid
		if (cache != null && fileName != null && fileName.length() > 0) {
			// Only a running download is cancelled, not a queued one
			CacheState state = cache.getStatus(fileName);
			if (state != CacheState.QUEUED) {
				if (state == CacheState.DOWNLOADING) {
					// The cancel goes to FileDownloader with the file URI as FROM_URI; the item's
					// CANCELLED status is set later, by the downloader receiver, when
					// FileDownloader broadcasts it.
					Intent cancelIntent = new Intent("com.mivorio.dev315366.app339868.FileDownloader.action.CANCEL", null, this, FileDownloader.class);
					cancelIntent.putExtra("com.mivorio.dev315366.app339868.extra.FROM_URI", fileName);
					startService(cancelIntent);
				}
			}
		}
	}
	
	/**
	 * Returns true once the request is accepted, not when the file is gone: the delete runs in a
	 * FileDeleteTask and its callback does the rest.
	 */
	public final boolean deleteCached(String fileName) {
		// Check that cache and file name are valid
		if (cache != null && fileName != null && fileName.length() > 0) {
			// First check that file system is writable
			if (NetworkUtil.isExternalStorageMounted()) {
				// Item must be cached
				if (cache.isCached(fileName)) {
					// See if file (path) can be found
					String filePath = cache.getFilePath(fileName);
					// An empty stored path falls through and still returns true, without deleting
					// anything or resetting the item.
					if (filePath != null && filePath.length() > 0) {
						File file = new File(filePath);
						if (file.exists()) {
							// Delete the file in the background
							new FileDeleteTask(new FileDeleteCallback(this, fileName, filePath)).execute(filePath);
						} else {
							// File is already gone, just reset the item
							cache.setPlayable(fileName, false);
							// Reset to READY and not playable, so the item looks the same as after
							// a completed delete.
							cache.setStatus(fileName, CacheState.READY);
						}						
					}
				} else {
					return false;
				}
			} else { 
				return false;
			}
		} else {
			return false;
		}
		// Reached only when storage is mounted and the item is cached; every rejection above
		// returns false.
		return true;
	}
	
	/**
	 * Returns false only for a null cache, an empty URI, or unmounted storage while a download is
	 * needed; a started download and an already-cached hit both return true.
	 */
	public final boolean download(String fileUri, boolean overwrite, boolean autoPlay) {
		// Check that cache and file name are valid
		if (cache != null && fileUri != null && fileUri.length() > 0) {
			// See if already cached
			if (overwrite || !cache.isCached(fileUri)) {
				// First check that file system is writable
				if (NetworkUtil.isExternalStorageMounted()) {
					// Mark as queued for download
					cache.setStatus(fileUri, CacheState.QUEUED);
	
					// Ensure directory exists
					File fileDir = new File(cache.getAudioCacheDir());
					// The result of mkdirs is ignored; it is false both on failure and when the
					// directory already exists.
					fileDir.mkdirs();
	
					// Point the item at its download path
					String tempPath = cache.getTempPath(fileUri);
					// The download is written to the temp path first; on DOWNLOADED the downloader
					// receiver renames it into the cache directory under the item's file name and
					// stores that as the new path.
					cache.setFilePath(fileUri, tempPath);
	
					// Start the download
					Intent downloadIntent = new Intent(this, FileDownloader.class);
					downloadIntent.putExtra("com.mivorio.dev315366.app339868.extra.FROM_URI", fileUri);
					downloadIntent.putExtra("com.mivorio.dev315366.app339868.extra.TO_PATH", cache.getFilePath(fileUri));
					downloadIntent.putExtra("com.mivorio.dev315366.app339868.extra.ACCEPT_HEADER", "audio/*");
					downloadIntent.putExtra("com.mivorio.dev315366.app339868.extra.AUTOPLAY", autoPlay);
					// Extras here tell FileDownloader what to fetch and where to write it. The
					// AUTOPLAY flag is passed along so it can come back in the DOWNLOADED
					// broadcast.
					downloadIntent.putExtra("com.mivorio.dev315366.app339868.extra.OVERWRITE", false);
					// A response typed text/html is listed as unacceptable, so the downloader can
					// reject it instead of storing a web page as audio.
					ArrayList<String> fail = new ArrayList<String>();
					fail.add("text/html");
					downloadIntent.putStringArrayListExtra("com.mivorio.dev315366.app339868.extra.UNACCEPTABLE_MIME_TYPES", fail);
					startService(downloadIntent);
				} else {
					return false; // Cannot write to disk
				}
			} else {
				// Fetch cached file path
				String toPath = cache.getFilePath(fileUri);
				// Must still check that file actually exists in cache
				if (!(new File(toPath).exists())) {
					// File is missing, download a new copy
					return download(fileUri, true, autoPlay);
				}
				// Reached only when the item is cached and its file exists; the missing-file case
				// above recurses with overwrite true, which takes the download branch and so
				// cannot recurse again.
				cache.setStatus(fileUri, CacheState.READY);
				// It's already cached
				Intent intent = new Intent();
				// The app gets the same URI, path and autoplay extras as a finished download, so
				// it can treat a cache hit like one.
				intent.setAction("com.mivorio.dev315366.app339868.AudioCache.broadcast.ALREADY_IN_CACHE");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.mivorio.dev315366.app339868.extra.FROM_URI", fileUri);
				intent.putExtra("com.mivorio.dev315366.app339868.extra.TO_PATH", toPath);
				intent.putExtra("com.mivorio.dev315366.app339868.extra.AUTOPLAY", autoPlay);
				sendBroadcast(intent);
			}
		} else {
			return false; // Extras missing or invalid
		}
		return true; // Download requested or already cached
	}

	/**
	 * Each ArtworkLoadTask method below forwards to the cache and, when it is null after
	 * onDestroy, returns a neutral value: an empty item, false, an empty string or NONE.
	 */
	@Override
	public final CacheItem getItem(String fileName) {
		if (cache != null) {
			return cache.getItem(fileName);
		}
		return CacheItem.empty();
	}

	@Override
	public final boolean hasItem(String fileName) {
		if (cache != null) {
			return cache.hasItem(fileName);
		}
		return false;
	}

	@Override
	public final String getFilePath(String fileName) {
		if (cache != null) {
			return cache.getFilePath(fileName);
		}
		return "";
	}

	@Override
	public final String getFileName(String fileName) {
		if (cache != null) {
			return cache.getFileName(fileName);
		}
		return "";
	}

	@Override
	public final CacheState getStatus(String fileName) {
		if (cache != null) {
			return cache.getStatus(fileName);
		}
		return CacheState.NONE;
	}

	@Override
	public final String getTempPath(String fileName) {
		if (cache != null) {
			return cache.getTempPath(fileName);
		}
		return "";
	}

	@Override
	public final void setListener(CacheListener listener) {
		// Only stored here; the cache's own listener is the ServiceCacheListener installed in
		// onCreate, which this does not replace.
		this.listener = listener;
	}

	@Override
	public final void setProgress(String fileName, int progress) {
		if (cache != null) {
			cache.setProgress(fileName, progress);
		}
	}

	@Override
	public final void setProgressStatus(String fileName, int progress,
			CacheState status) {
		if (cache != null) {
			cache.setProgressStatus(fileName, progress, status);
		}
	}

	@Override
	public final void setStatus(String fileName, CacheState status) {
		if (cache != null) {
			cache.setStatus(fileName, status);
		}
	}

	@Override
	public final String getAudioCacheDir() {
		if (cache != null) {
			return cache.getAudioCacheDir();
		}
		return "";
	}

	@Override
	public final void setFilePath(String fileName, String filePath) {
		if (cache != null) {
			cache.setFilePath(fileName, filePath);
		}
	}

	@Override
	public final void setPlayable(String fileName, boolean val) {
		if (cache != null) {
			cache.setPlayable(fileName, val);
		}
	}

	@Override
	public final boolean isCached(String fileName) {
		if (cache != null) {
			return cache.isCached(fileName);
		}
		return false;
	}

	// Other names the screens and their cache tasks use for the methods above.

	public final boolean contains(String fileName) { return hasItem(fileName); }

	public final CacheItem get(String fileName) { return getItem(fileName); }

	public final void setState(String fileName, CacheState status) { setStatus(fileName, status); }

	public final void setCached(String fileName, boolean val) { setPlayable(fileName, val); }

	/**
	 * setCached and setFlagged both set the playable flag, the same as setPlayable.
	 */
	public final void setFlagged(String fileName, boolean val) { setPlayable(fileName, val); }

	public final String getCachedFilePath(String fileName) { return getFilePath(fileName); }

	public final String getCachePath(String fileName) { return getFilePath(fileName); }

	public final String getCacheFilePath(String fileName) { return getFilePath(fileName); }

	public final boolean startCaching(String fileUri, boolean overwrite, boolean autoPlay) { return download(fileUri, overwrite, autoPlay); }

	public final boolean queueDownload(String fileUri, boolean overwrite, boolean autoPlay) { return download(fileUri, overwrite, autoPlay); }

	public final boolean enqueue(String fileUri, boolean overwrite, boolean autoPlay) { return download(fileUri, overwrite, autoPlay); }

	/**
	 * The three error broadcasts share one action and differ only in extras: a message and a file,
	 * a file alone, or an empty file name when the failure has no item.
	 */
	final void broadcastErrorMessage(String file, String message) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev315366.app339868.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev315366.app339868.extra.ERROR_MESSAGE", message);
		intent.putExtra("com.mivorio.dev315366.app339868.extra.FILE", file);
		sendBroadcast(intent);
	}

	final void broadcastFileError(String file) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev315366.app339868.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev315366.app339868.extra.FILE", file);
		sendBroadcast(intent);
	}

	final void broadcastError() {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev315366.app339868.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev315366.app339868.extra.FILE", "");
		sendBroadcast(intent);
	}

	final void broadcastStatusChange(String fileUri, CacheState state) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev315366.app339868.AudioCache.broadcast.STATUS_CHANGE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The state goes out as its enum name string, so receivers compare names, not enum values.
		intent.putExtra("com.mivorio.dev315366.app339868.extra.STATUS", state.name());
		intent.putExtra("com.mivorio.dev315366.app339868.extra.FILE", fileUri);
		sendBroadcast(intent);
	}

	final void broadcastDownloading(String fileUri, String toPath) {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev315366.app339868.AudioCache.broadcast.DOWNLOADING");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev315366.app339868.extra.FROM_URI", fileUri);
		i.putExtra("com.mivorio.dev315366.app339868.extra.TO_PATH", toPath);
		sendBroadcast(i);
	}

	final void broadcastDownloaded(String fileUri, String toPath, boolean autoPlay) {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev315366.app339868.AudioCache.broadcast.DOWNLOADED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev315366.app339868.extra.FROM_URI", fileUri);
		i.putExtra("com.mivorio.dev315366.app339868.extra.TO_PATH", toPath);
		i.putExtra("com.mivorio.dev315366.app339868.extra.AUTOPLAY", autoPlay);
		sendBroadcast(i);
	}

	final void broadcastDeleted(String fileUri, String toPath) {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev315366.app339868.AudioCache.broadcast.DELETED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev315366.app339868.extra.FROM_URI", fileUri);
		i.putExtra("com.mivorio.dev315366.app339868.extra.TO_PATH", toPath);
		sendBroadcast(i);
	}

	/**
	 * Saved, loaded and cancelled broadcasts carry FILENAME rather than FILE. Cancelled is sent
	 * for both save and load cancellations, so the action alone does not tell them apart.
	 */
	final void broadcastSaved(String fileName) {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev315366.app339868.AudioCache.broadcast.SAVED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev315366.app339868.extra.FILENAME", fileName);
		sendBroadcast(i);
	}

	final void broadcastLoaded(String fileName) {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev315366.app339868.AudioCache.broadcast.LOADED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev315366.app339868.extra.FILENAME", fileName);
		sendBroadcast(i);
	}

	final void broadcastCancelled(String fileName) {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev315366.app339868.AudioCache.broadcast.CANCELLED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev315366.app339868.extra.FILENAME", fileName);
		sendBroadcast(i);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// A new binder wrapping this service is made for each bind call.
		return new ServiceBinder(this);
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true asks Android to call onRebind when clients bind again after all have
		// unbound.
		return true;
	}

	@Override
	public void onCreate() {
		// Ensure cache exists
		if (cache == null || cache == AudioCacheMap.EMPTY) {
			cache = new AudioCacheMap();
		}
		
		// Register audio cache item listener
		cache.setListener(new ServiceCacheListener(this));

		// Initialize download message broadcast receiver
		if (downloaderReceiver == null) {
			// Add broadcast filters
			IntentFilter f = new IntentFilter("com.mivorio.dev315366.app339868.FileDownloader.broadcast.DOWNLOADED");
			f.addAction("com.mivorio.dev315366.app339868.FileDownloader.broadcast.DOWNLOADING");
			f.addAction("com.mivorio.dev315366.app339868.FileDownloader.broadcast.CANCELLED");
			f.addAction("com.mivorio.dev315366.app339868.FileDownloader.broadcast.ERROR");
			f.addCategory(Intent.CATEGORY_DEFAULT);

			// Register broadcast listener
			downloaderReceiver = new FileDownloaderReceiver(this);
			// Each receiver is built and registered only while its field is null, so a repeat of
			// onCreate on the same instance cannot register a receiver twice.
			if (downloaderReceiver != null) {
				registerAppReceiver(downloaderReceiver, f);
			}
		}

		// Initialize cache save message broadcast receiver
		if (saverReceiver == null) {
			// Add broadcast filters
			IntentFilter f = new IntentFilter("com.mivorio.dev315366.app339868.AudioCacheSaver.broadcast.SAVED");
			f.addAction("com.mivorio.dev315366.app339868.AudioCacheSaver.broadcast.CANCELLED");
			f.addAction("com.mivorio.dev315366.app339868.AudioCacheSaver.broadcast.ERROR");
			f.addCategory(Intent.CATEGORY_DEFAULT);

			// Register broadcast listener
			saverReceiver = new AudioCacheSaverReceiver(this);
			if (saverReceiver != null) {
				registerAppReceiver(saverReceiver, f);
				// The busy flags start cleared because no save or load can be in flight before the
				// receiver that would clear them is registered.
				saving = false;
				savingFile = "";
			}
		}

		// Initialize cache load message broadcast receiver
		if (loaderReceiver == null) {
			// Add broadcast filters
			IntentFilter f = new IntentFilter("com.mivorio.dev315366.app339868.AudioCacheLoader.broadcast.LOADED");
			f.addAction("com.mivorio.dev315366.app339868.AudioCacheLoader.broadcast.CANCELLED");
			f.addAction("com.mivorio.dev315366.app339868.AudioCacheLoader.broadcast.ERROR");
			f.addCategory(Intent.CATEGORY_DEFAULT);

			// Register broadcast listener
			loaderReceiver = new AudioCacheLoaderReceiver(this);
			if (loaderReceiver != null) {
				registerAppReceiver(loaderReceiver, f);
				loading = false;
				loadingFile = "";
			}
		}
	}

	@Override
	public void onDestroy() {
		// Unregister download message broadcast receiver
		if (downloaderReceiver != null) {
			// Receivers are unregistered before the final save, so this instance does not handle
			// that save's own SAVED, CANCELLED or ERROR broadcast.
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}

		// Unregister save message broadcast receiver
		if (saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			// Clearing savingFile here also keeps the duplicate-name check in saveCache from
			// skipping the final save below.
			savingFile = "";
		}

		// Unregister load message broadcast receiver
		if (loaderReceiver != null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFile = "";
		}

		// Save cache to disk
		saveCache(cacheFileName);

		// Unregister audio cache item listener
		if (cache != null) {
			cache.setListener(null);
		}
		// From here on, every delegate method returns its fallback value and saveCache and
		// loadCache do nothing.
		cache = null; // Clear memory
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		// The action is read without a null check, so every intent sent to this service is
		// expected to carry one.
		if (action.equals("com.mivorio.dev315366.app339868.AudioCache.action.START")) {
			// Explicit start request, nothing else to do
		} else if (action.equals("com.mivorio.dev315366.app339868.AudioCache.action.SAVE_CACHE")) {
			String cacheFile = intent.getStringExtra("com.mivorio.dev315366.app339868.extra.FILENAME");
			if (cacheFile == null || cacheFile.length() == 0) {
				// A missing or empty FILENAME extra falls back to this default cache file name,
				// the same default LOAD_CACHE uses below.
				cacheFile = "com.mivorio.dev315366.app339868_cache.dat";
			}
			saveCache(cacheFile);
		} else if (action.equals("com.mivorio.dev315366.app339868.AudioCache.action.LOAD_CACHE")) {
			String cacheFile = intent.getStringExtra("com.mivorio.dev315366.app339868.extra.FILENAME");
			if (cacheFile == null || cacheFile.length() == 0) {
				cacheFile = "com.mivorio.dev315366.app339868_cache.dat";
			}
			loadCache(cacheFile);
		} else if (action.equals("com.mivorio.dev315366.app339868.AudioCache.action.SET_ITEM")) {
			// Nothing to do for this action
		} else if (action.equals("com.mivorio.dev315366.app339868.AudioCache.action.DOWNLOAD")) {
			// App needs to download this file
			download(intent.getStringExtra("com.mivorio.dev315366.app339868.extra.FROM_URI"), 
					intent.getBooleanExtra("com.mivorio.dev315366.app339868.extra.OVERWRITE", false), 
					intent.getBooleanExtra("com.mivorio.dev315366.app339868.extra.AUTOPLAY", false));
		} else if (action.equals("com.mivorio.dev315366.app339868.AudioCache.action.DELETE")) {
			// App needs to delete that file
			deleteCached(intent.getStringExtra("com.mivorio.dev315366.app339868.extra.FROM_URI"));
		}
		
		// Not sticky: if the process is killed, Android does not restart the service unless start
		// intents are still pending.
		return START_NOT_STICKY;
	}
	
}
