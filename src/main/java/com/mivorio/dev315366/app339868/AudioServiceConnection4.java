/*
 * Binds the screen to the audio service: stores it, marks it connected, updates now-playing and
 * starts seekTimer if the service is paused on this playlist. It then reconciles playlists. A
 * service playlist with the same contents replaces the screen's copy and goes to the adapter. A
 * null or empty one receives the screen's playlist. A pending refresh plays track 0 last.
 */
package com.mivorio.dev315366.app339868;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class AudioServiceConnection4
	implements ServiceConnection
{
	final Radio57125 radio;

	AudioServiceConnection4(Radio57125 radio)
	{
		this.radio = radio;
	}

	public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
	{
		AudioService audioservice = (AudioService)((ServiceBinder)ibinder).getTarget();
		// Set before the updates below, which read it.
		radio.audioService = audioservice;
		radio.serviceConnected = true;
		radio.updateNowPlaying();
		if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlayerState.Paused)
			radio.seekTimer.start();
		if (radio.playlist != null && radio.audioService != null) {
			Playlist playlist = radio.audioService.getPlaylist();
			if (playlist != null && playlist.size() != 0) {
				// When contents differ, nothing is swapped or refreshed, yet the pending refresh
				// below still runs.
				if (radio.playlist.contentEquals(playlist)) {
					// Taking the service's instance puts the screen, the adapter and the service
					// on one object.
					radio.playlist = playlist;
					radio.audioService.refreshPlaylist();
					radio.audioService.setRepeatMode(radio.defaultRepeatMode());
					radio.defaultRepeatMode();
					PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
					if (playlistadapter != null)
						playlistadapter.setPlaylist(playlist);
				}
			}
			else {
				// A null or empty service playlist takes ours instead. It is refreshed before the
				// repeat mode is applied.
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refreshPlaylist();
				radio.audioService.setRepeatMode(radio.defaultRepeatMode());
			}
			radio.defaultRepeatMode();
			if (radio.pendingRefresh) {
				radio.playTrack(0);
				// Cleared after playing, so a later reconnect does not restart at track 0.
				radio.pendingRefresh = false;
			}
		}
	}

	public final void onServiceDisconnected(ComponentName componentname)
	{
		// Only the flag drops; audioService keeps its last reference.
		radio.serviceConnected = false;
	}
}
