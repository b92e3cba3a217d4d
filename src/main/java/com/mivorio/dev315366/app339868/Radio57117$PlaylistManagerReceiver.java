/*
 * Reacts to the playlist manager's broadcasts for the activity. A loaded or expanded playlist is
 * taken from the manager's static current playlist, given repeat mode OFF and the activity's
 * shuffle mode, synced to the audio service and shown in the list. A load also saves the playlist
 * and refreshes the now-playing display, and a failed load starts an expansion instead. An
 * expansion, and an error reported as ERROR_EXPANDING, both hide the refresh progress.
 */
package com.mivorio.dev315366.app339868;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57117$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Radio57117 activity;
	
	public Radio57117$PlaylistManagerReceiver(Radio57117 activity)
	{
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.mivorio.dev315366.app339868.Radio57117.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Define oldExists: Whether the service must be given the new playlist afterwards.
			boolean oldExists = !(activity.audioService == null
					|| (activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().matches(activity.playlist)));
			
			// Repeat is always reset to OFF on a new playlist; the shuffle mode read next is kept.
			RepeatMode repeatMode = RepeatMode.OFF;
			// getPlaylistMode reads the activity's playlist first, so this is the mode of the
			// playlist being replaced.
			PlaylistMode oldPlaylistMode = activity.getPlaylistMode();
			PlaylistMode playlistMode = oldPlaylistMode;
			
			Playlist merged = Radio57117_PlaylistManager.getCurrentPlaylist();
			if (merged != null)
			{
				// Pick up the new playlist.
				activity.playlist = merged;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				
				// Sync the playlist to the service.
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				
				// Save a copy of the playlist locally.
				activity.savePlaylist();
				// When the service had no playlist or was on the old one, it is given the new
				// playlist and told to refresh.
				if (oldExists)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				
				activity.updateNowPlaying();
				if (activity.audioService != null && activity.isServicePlayingThisPlaylist())
				{
					// A paused service keeps the position ticker running after the reload.
					if (activity.audioService.getState() == PlayerState.Paused)
					{
						activity.pausePositionTicker();
					}
				}
			}
		}
		else if ("com.mivorio.dev315366.app339868.Radio57117.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// No saved playlist could be loaded, so expand it instead.
			activity.expandPlaylist();
		}
		else if ("com.mivorio.dev315366.app339868.Radio57117.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			// Define oldExists: Whether the service must be given the new playlist afterwards.
			boolean oldExists = !(activity.audioService == null
					|| (activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().matches(activity.playlist)));
			
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode oldPlaylistMode = activity.getPlaylistMode();
			PlaylistMode playlistMode = oldPlaylistMode;
			
			// Same steps as the loaded case, except that the playlist is not saved here and the
			// now-playing display is not refreshed.
			Playlist merged = Radio57117_PlaylistManager.getCurrentPlaylist();
			if (merged != null)
			{
				// Pick up the new playlist.
				activity.playlist = merged;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				
				// Sync the playlist to the service.
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				if (oldExists)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}
			// Runs whether or not a playlist was obtained, so the spinner started by
			// expandPlaylist always stops.
			activity.hideRefreshProgress();
		}
		else if ("com.mivorio.dev315366.app339868.Radio57117.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
		}
		else if ("com.mivorio.dev315366.app339868.Radio57117.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String message = intent.getStringExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.STATUS");
			if (message != null)
			{
				// valueOf throws for a status name that is not a PlaylistStatus constant.
				PlaylistStatus status = PlaylistStatus.valueOf(message);
				switch (status)
				{
				case ERROR_EXPANDING:
				{
					activity.hideRefreshProgress();
					break;
				}
				default:
				{
					break;
				}
				}
			}
		}
	}
}
