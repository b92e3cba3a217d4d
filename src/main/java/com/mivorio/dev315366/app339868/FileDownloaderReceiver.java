package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.File;

/**
 * 
 * A class to listen for broadcasts from the file downloader
 *
 */
public class FileDownloaderReceiver extends BroadcastReceiver {

	/**
	 * Writes status into service.cache directly, without a null check. The receiver must therefore
	 * be unregistered before cache is set to null, which onDestroy does.
	 */
	final AudioCacheService service;
	
	public FileDownloaderReceiver(AudioCacheService service) {
		this.service = service;
	}
	
	/**
	 * Broadcasts without a URI, or for a URI the cache has no item for, are ignored. CANCELLED
	 * only sets the item's status and sends no broadcast of its own.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
        // Check action
        final String action = intent.getAction();
        
        // Check if it was for the audio cache
        if ("com.mivorio.dev315366.app339868.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
        	// Fetch the file URI
        	String fileUri = intent.getStringExtra("com.mivorio.dev315366.app339868.extra.FROM_URI");
        	// Only accept it if it is in the cache
        	if (fileUri != null && fileUri.length() > 0 && service.cache.hasItem(fileUri)) {
        		// Fetch download path
	            String toPath = intent.getStringExtra("com.mivorio.dev315366.app339868.extra.TO_PATH");
	            // Set status to downloading
	            service.cache.setStatus(fileUri, CacheState.DOWNLOADING);
	            // Tell listeners it is downloading now
	            service.broadcastDownloading(fileUri, toPath);
        	}
        }

        // Check if it was for the audio cache
        if ("com.mivorio.dev315366.app339868.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
        	// Fetch the file URI
        	String fileUri = intent.getStringExtra("com.mivorio.dev315366.app339868.extra.FROM_URI");
        	// Only accept it if it is in the cache
        	if (fileUri != null && fileUri.length() > 0 && service.cache.hasItem(fileUri)) {
        		// Download completed successfully
        		String toPath = intent.getStringExtra("com.mivorio.dev315366.app339868.extra.TO_PATH");
        		// The download was written to the temp path: move it to the item's own file, which
        		// becomes the item's path
        		File cachedFile = new File(service.cache.getAudioCacheDir(), service.cache.getFileName(fileUri));
        		if (new File(toPath).renameTo(cachedFile)) {
        			toPath = cachedFile.getPath();
        			service.cache.setFilePath(fileUri, toPath);
        		}
        		// Mark it as playable, it was just downloaded
        		service.cache.setPlayable(fileUri, true);
        		// Set status as downloaded, not downloading
        		service.cache.setStatus(fileUri, CacheState.DOWNLOADED);
        		// Check if should autoplay
        		boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev315366.app339868.extra.AUTOPLAY", false);
        		// Broadcast successful completed message
                service.broadcastDownloaded(fileUri, toPath, autoPlay);
        	}
        } else if ("com.mivorio.dev315366.app339868.FileDownloader.broadcast.CANCELLED".equals(action)) {
        	// Fetch the file URI
        	String fileUri = intent.getStringExtra("com.mivorio.dev315366.app339868.extra.FROM_URI");
        	// Only accept it if it is in the cache
        	if (fileUri != null && fileUri.length() > 0 && service.cache.hasItem(fileUri)) {
	            // Mark status
        		service.cache.setStatus(fileUri, CacheState.CANCELLED);
        	}
        } else if ("com.mivorio.dev315366.app339868.FileDownloader.broadcast.ERROR".equals(action)) {
        	// Fetch the file URI
        	String fileUri = intent.getStringExtra("com.mivorio.dev315366.app339868.extra.FROM_URI");
        	// Only accept it if it is in the cache
        	if (fileUri != null && fileUri.length() > 0 && service.cache.hasItem(fileUri)) {
	            // Mark status
        		service.cache.setStatus(fileUri, CacheState.ERROR);
                // The item's status is set to ERROR before any error is broadcast.
                String message = intent.getStringExtra("com.mivorio.dev315366.app339868.extra.ERROR_MESSAGE");
                // A missing or empty message falls back to broadcastError, which sends an empty
                // FILE.
                if (message != null && message.length() > 0) {
                	service.broadcastErrorMessage(fileUri, message);
                } else {
                	service.broadcastError();
                }
        	}
        }
	}

}
