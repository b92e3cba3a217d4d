/*
 * Shows a bundled radio playlist as a list screen, with play, pause, stop, previous and next
 * controls, a context menu per track and a track-info dialog. onStart binds the audio service and
 * the cache service and registers three receivers that call back into the package-visible methods
 * here; onStop unbinds the audio service and unregisters the receivers again. The playlist either
 * comes from the Radio57115_PlaylistManager service, which loads a JSON file or expands resource
 * arrays and hands its results over through a static playlist slot, or is built directly from the
 * resource arrays when they are not expandable. Commands reach the audio service as intents built
 * from its action getters, while shuffle and repeat choices are written to shared preferences.
 */
package com.mivorio.dev315366.app339868;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Radio57115 extends SherlockListActivity implements View.OnClickListener {
	private static boolean unusedStaticFlag = true;
	private static ThemeHelper sStyleHelper = new ThemeHelper();
	/**
	 * -1 means the theme has not been looked up yet; onCreate replaces it with
	 * ActionBarHelper.getThemeId, and the value is passed to the action bar and share-title
	 * helpers.
	 */
	int themeIndex = -1;

	/**
	 * Shared with the receivers, which replace it when the playlist manager loads or expands one;
	 * it stays null until then unless onCreate builds it from resources, so callers check it for
	 * null first.
	 */
	Playlist playlist;
	private SourceType playbackSource = SourceType.STREAM;
	private Radio57115$AudioServiceReceiver audioServiceReceiver;
	private Radio57115$SetRingtoneReceiver setRingtoneReceiver;
	private Radio57115$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * The bound audio service, also read directly by the receivers; it is null before binding and
	 * after onDestroy, so callers test it before use.
	 */
	AudioService audioService;
	private ServiceConnection audioServiceConnection = new AudioServiceConnection257115(this);
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private ImageView backgroundImage;
	private TextView trackTitleView;
	private Toast statusToast = null;

	/**
	 * onStop unbinds only when this is true, and then clears both this and serviceBinding so that
	 * the next onStart binds again.
	 */
	boolean serviceConnected = false;

	AudioCacheService audioCacheService;
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection57115(this);

	/**
	 * Set when a bind is requested in onStart or playTrack; together with serviceConnected it
	 * keeps onStart from issuing a second bind.
	 */
	private boolean serviceBinding = false;

	/**
	 * These flags decide which entries onCreateContextMenu adds and whether onContextItemSelected
	 * acts on the sound and share groups.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareProviderEnabled = false;

	/**
	 * List scroll state captured in onSaveInstanceState, read back by onRestoreInstanceState and
	 * applied once in onResume, which then clears it.
	 */
	private Parcelable listState;
	SeekBar seekBar;
	TextView timeCurrentView;
	/**
	 * Whether the track-info dialog is on screen; this flag and the trackInfo fields below go into
	 * the saved-state bundle and are read back in onCreate, so the dialog can be refilled after
	 * recreation.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose info dialog 3 is fetching; it is saved as GettingTrackInfo, and a restored
	 * value makes onCreate load the playlist with a max age of 0.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * Holds the cache refresh task started in each onResume; it is cancelled before a new one
	 * starts and again in onStop.
	 */
	private TrackInfoTask2 trackInfoTask;
	/**
	 * The loader started by onPrepareDialog for dialog 3; onDestroy cancels it, and
	 * clearTrackInfoTask lets helper classes drop it.
	 */
	TrackInfoTask trackInfoLoader;
	/**
	 * True when the track type and file resource arrays exist; it selects loading through the
	 * playlist manager and gates the save in onStop and the reload in onRestart.
	 */
	private boolean playlistExpandable;
	private boolean retainingInstance;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; refreshMenuItem is non-null only
	 * while that item is kept.
	 */
	private boolean refreshActionNeeded;
	private MenuItem refreshMenuItem;
	/**
	 * Records a spinner request made before refreshMenuItem existed, so onCreateOptionsMenu can
	 * show the spinner once the item is found; it is also kept across recreation.
	 */
	private boolean progressPending;
	/**
	 * Last text passed to setTrackTitle, kept even when the title view is missing; the audio
	 * service receiver compares it with the no_track string.
	 */
	String statusText;
	/**
	 * When true, the next updateListAdapter call may start track 0 and then resets it; onCreate
	 * clears it.
	 */
	boolean playlistNeedsReload;
	ArtworkLoadTask currentTask;

	/**
	 * Used to post track-info error notices from onPrepareDialog, so they run after the current
	 * dialog callback returns.
	 */
	private final Handler mainHandler = new Handler();

	boolean unusedFlag = false;
	boolean unusedServiceFlag;

	/**
	 * -1 until onCreate reads the display rotation.
	 */
	private int rotation = -1;
	/**
	 * Added to list positions to turn them into playlist indices in the click and context-menu
	 * handlers.
	 */
	private int listOffset;
	ProgressTicker progressTimer = new ProgressTicker(new ProgressCallback2(this));

	/**
	 * Posted on the time view one second after updateNowPlayingUi sees that the service is
	 * playing.
	 */
	Runnable positionUpdater = new PositionUpdater57115(this);

	/**
	 * Builds the now-playing line for sharing. A non-empty title gets the non-empty parts of
	 * artist, album and year in parentheses, separated by commas, followed by the URI for remote
	 * items; with no title the URI alone is used, or an empty string. Example: title "Song",
	 * artist "A", no album and year "1999" gives "Song (A, 1999)". The result is always wrapped in
	 * the listening_to string, even for a null item.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String text;
		if (item != null) {
			text = item.getTitle();
			if (text != null && text.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				final boolean hasArtist = artist != null && artist.length() > 0;
				final boolean hasAlbum = album != null && album.length() > 0;
				final boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					text = text + " (";
					if (hasArtist) {
						text = text + artist;
						if (hasAlbum) {
							text = text + ", " + album;
						}
						if (hasYear) {
							text = text + ", " + year;
						}
					} else {
						if (hasAlbum) {
							text = text + album;
							if (hasYear) {
								text = text + ", " + year;
							}
						} else {
							if (hasYear) {
								text = text + year;
							}
						}
					}
					text = text + ")";
				}
				// Only reached with a non-empty title, so the space separator is always added
				// before the URI here.
				if (item.isRemote()) {
					if (text.length() > 0) {
						text = text + " ";
					}
					text = text + item.getUri();
				}
			} else {
				String fileName = item.getUri();
				if (fileName != null && fileName.length() > 0) {
					text = item.getUri();
				} else {
					text = "";
				}
			}
		} else {
			text = "";
		}
		return getString(R.string.listening_to, text);
	}

	/**
	 * Sends one playlist item to SetRingtoneService as a ringtone, notification or alarm sound.
	 * The checks run in order: external storage mounted, a playlist present, a valid index, a
	 * non-live item, and for ringtones a phone-capable device. The first check that fails shows a
	 * long toast and nothing is started; otherwise the outcome arrives later as a
	 * SetRingtoneService broadcast.
	 */
	private void setAsSound(int index, int soundType) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
				if (item != null) {
					if (item.getSourceType().isLive()) {
						// Can't set live stream for ring/notif
						String soundTypeName = getSoundTypeName(soundType);
						Toast toast = Toast
								.makeText(this, getString(R.string.unable_to_set_live_stream, soundTypeName), Toast.LENGTH_LONG);
						toast.show();
					} else {
						// Only ringtones need telephony; notification and alarm sounds pass this
						// test on any device.
						if (hasPhoneService() || soundType != RingtoneManager.TYPE_RINGTONE) {
							Intent serviceIntent = new Intent(this, SetRingtoneService.class);
							serviceIntent.putExtra("com.mivorio.dev315366.app339868.SetRingtoneService.AUDIO_ITEM", item);
							serviceIntent.putExtra("com.mivorio.dev315366.app339868.SetRingtoneService.AUDIO_FOLDER",
									playlist.getFolder());
							serviceIntent.putExtra("com.mivorio.dev315366.app339868.SetRingtoneService.RINGTONE_TYPE",
									soundType);
							startService(serviceIntent);
						} else {
							Toast toast = Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG);
							toast.show();
						}
					}
				} else {
					Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
					toast.show();
				}
			} else {
				Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
				toast.show();
			}
		} else {
			String soundTypeName = getSoundTypeName(soundType);
			Toast toast = Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, soundTypeName), Toast.LENGTH_LONG);
			toast.show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist, with maxAge in milliseconds; the
	 * callers pass 86400000, which is 24 hours, or 0. The answer comes back as a PLAYLIST_LOADED
	 * or PLAYLIST_NOT_LOADED broadcast to the manager receiver, which expands the playlist in the
	 * second case.
	 */
	private void loadPlaylist(long maxAge) {
		Intent startIntent = new Intent("com.mivorio.dev315366.app339868.Radio57115.PlaylistManager.action.LOAD", null,
				this, Radio57115_PlaylistManager.class);
		startIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", "Radio57115_playlist.json");
		startIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(startIntent);
	}

	/**
	 * Creates the PlaylistAdapter on first use and afterwards only swaps its playlist, so the list
	 * keeps a single adapter; a null listView makes the whole call do nothing. It then scrolls to
	 * the listIndex and listTop values that savePlaybackState wrote, or to 0 and 0 when none were
	 * saved.
	 */
	void updateListAdapter(final ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio57115);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Restore previous scroll position.
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				int startIndex = preferences.getInt("listIndex", 0);
				int startTop = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(startIndex, startTop);
			}
			// playlistNeedsReload is consumed here: track 0 starts only when the service is idle,
			// or active on a different playlist, and the flag is cleared in both cases.
			if (playlistNeedsReload && playlist != null && audioService != null) {
				// Set to true if our playlist is the same playlist
				final boolean isSamePlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle()
						|| (audioService.isActive() && !isSamePlaylist)) {
					playTrack(0);
				}
				playlistNeedsReload = false;
			}
		}
	}

	/**
	 * Applies the mode to this activity's playlist and to the service's playlist, which may be
	 * different objects, then stores the mode name under PLAYLIST_MODE. The toast shows only for a
	 * non-empty message, so the options menu passes null to change the mode without a toast.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
		}

		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app339868.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Follows the same steps as setPlaylistMode, but the service is told through its own
	 * setRepeatMode, and the name goes under REPEAT_MODE, which the repeat button reads to pick
	 * the next mode.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app339868.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Reuses one Toast, so repeated taps replace its text rather than queuing a new toast each
	 * time; null or empty messages are ignored.
	 */
	private void showToast(final String message) {
		if (message != null && message.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}

	/**
	 * @return Whether the currently playing track is from this activity's playlist.
	 */
	final boolean isPlayingPlaylist() {
		// False whenever the service is unbound or no playlist is loaded yet, which makes the
		// audio service receiver ignore all of its broadcasts.
		boolean isPlaying;
		if (audioService != null && playlist != null) {
			final Playlist playbackPlaylist = audioService.getPlaylist();
			isPlaying = playlist.matches(playbackPlaylist);
		} else {
			isPlaying = false;
		}
		return isPlaying;
	}

	/**
	 * When both buttons exist, exactly one of play and pause is visible: pause only when showPause
	 * is true and the service plays this playlist. The buttons are looked up lazily because the
	 * controls are inflated from a ViewStub in onCreate.
	 */
	void updatePlayPauseButtons(final boolean showPause) {
		// isPlaying is true if the player should be playing a track from this playlist (which could be from
		// another activity), which could be true if not actually playing a track or paused...
		final boolean isPlaying = showPause && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * A URI counts as cached when the cache service is bound and a file exists at the path it
	 * reports; a null or empty URI is never cached.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getCacheFilePath(uri)).exists();
	}

	/**
	 * Starts a track by index: the index is stored on the playlist, the playlist is handed to the
	 * service with autoplay off, and a play intent carrying TRACK_INDEX is sent. getListAdapter
	 * must already be set, because the item is read from it.
	 */
	void playTrack(int trackIndex) {
		if (playlist != null) {
			// Set the current playlist index.
			playlist.setCurrentIndex(trackIndex);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoPlay(false);
			Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			playIntent.putExtra("com.mivorio.dev315366.app339868.extra.TRACK_INDEX", trackIndex);
			startService(playIntent);
			// Clearing the view reference makes updateNowPlayingUi look the title view up again
			// and reset the title from the service.
			trackTitleView = null;
			// If the service is not connected yet, the same intent is also used to bind it, and
			// the UI is not updated now.
			if (!serviceConnected) {
				serviceBinding = true;
				bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateNowPlayingUi();
			}
		}
	}

	/**
	 * Hands the given playlist to the audio service, keeping the service's current track when it plays the same
	 * source.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		// Four cases. With no service playlist, the new one is simply installed. If the service
		// plays the activity's current playlist, only the player state is copied before
		// installing. If it plays neither the current nor the new playlist, the method returns and
		// the service keeps its own. If it plays the new one but not the current one, the current
		// track position is carried over first.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				if (!servicePlaylist.matches(playlist)) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					// Find the service's current item in the new playlist.
					int currentTrackIndex = servicePlaylist.getCurrentIndex();
					// The service's own index is kept when the item at that index is the service's
					// current item; otherwise the current item is searched for in the new
					// playlist, by item and then by URI. Example: index 4 holding the playing item
					// stays 4; otherwise a match at position 2 gives 2, and a miss leaves -1, so
					// no index is set.
					if (currentTrackIndex == -1
							|| !AudioItem.isSame(servicePlaylist.getItem(currentTrackIndex),
									audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							currentTrackIndex = newPlaylist.indexOf(currentItem);
							if (currentTrackIndex == -1) {
								currentTrackIndex = newPlaylist.indexOf(currentItem.getUri());
							}
						} else {
							currentTrackIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(currentTrackIndex)) {
						newPlaylist.setCurrentIndex(currentTrackIndex);
					}
				}
				// The new playlist records the service's player state, which savePlaybackState
				// later stores.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * Finds the time view lazily; if the layout lacks it, the text is dropped.
	 */
	void setTimeText(String timeText) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(timeText);
		}
	}

	/**
	 * Maps the three RingtoneManager types to their display names; any other value throws
	 * IllegalArgumentException, so callers pass only these constants.
	 */
	private String getSoundTypeName(int type) {
		String name;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				name = getString(R.string.ringtone);
			break;
			case RingtoneManager.TYPE_NOTIFICATION:
				name = getString(R.string.notification_sound);
			break;
			case RingtoneManager.TYPE_ALARM:
				name = getString(R.string.alarm_sound);
			break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	/**
	 * statusText is updated first, so the receivers see the latest title even when the view has
	 * not been found.
	 */
	void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Starts an expansion. A playlist is built from the asset folder with the current playlist
	 * mode and repeat OFF and placed in the manager's static slot; the EXPAND intent then carries
	 * the four resource array ids and asks for a save afterwards. The refresh spinner runs until
	 * the manager receiver gets PLAYLIST_EXPANDED or an ERROR_EXPANDING status.
	 */
	final void expandPlaylist() {
		Intent startIntent = new Intent("com.mivorio.dev315366.app339868.Radio57115.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio57115_PlaylistManager.class);

		String playlistFolder = "Radio57115/radio_playlist_339868_315366_57115";

		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist actualPlaylist = expander.setPath(playlistFolder)
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();

		// Null means the playlist could not be built.
		if (actualPlaylist != null) {
			Radio57115_PlaylistManager.setPlaylist(actualPlaylist);
			startIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio57115_track_files);
			startIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio57115_track_titles);
			startIntent.putExtra(
					"com.mivorio.dev315366.app339868.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio57115_track_descriptions);
			startIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio57115_track_types);
			startIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME",
					"Radio57115_playlist.json");
			startIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(startIntent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			// The list is refreshed with whatever playlist is already held.
			updateListAdapter(getListView());
		}
	}

	/**
	 * Prefers this activity's playlist, then the service's mode, and falls back to SEQUENTIAL when
	 * neither exists.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			} else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	/**
	 * Stores the first visible row and its pixel top, or 0 when the list has no children, so that
	 * updateListAdapter can restore the scroll; when a playlist exists it also stores the player
	 * state name and the current index.
	 */
	private void savePlaybackState() {
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int top = view == null ? 0 : view.getTop();
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					PlayerState playerState = playlist.getPlayerState();
					editor.putString("playerState", playerState.name());
					int currentIndex = playlist.getCurrentIndex();
					editor.putInt("currentTrack", currentIndex);
				}
				editor.commit();
			}
		}
	}

	/**
	 * Acts only once the time view has been found, and leaves that view visible after the ticker
	 * stops.
	 */
	void stopProgressTicker() {
		if (progressTimer != null && timeCurrentView != null) {
			progressTimer.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Counts a device as phone-capable unless it reports PHONE_TYPE_NONE; a missing
	 * TelephonyManager is treated as capable.
	 */
	private boolean hasPhoneService() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null
				|| telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Chooses the share text by priority. First comes the service's now-playing text, unless it is
	 * empty or the no_track string, followed by the URI of a remote current item. Next comes the
	 * playlist's current item through buildNowPlayingText, and last the app title from
	 * ActionBarHelper. The text goes out as plain text in an ACTION_SEND intent.
	 */
	private Intent createShareIntent() {
		String shareText = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackName = audioService.getNowPlayingText();
			if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, trackName);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isRemote()) {
				if (shareText.length() > 0) {
					shareText += " ";
				}
				shareText += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			shareText = buildNowPlayingText(playlist.getCurrentItem());
		}

		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}

	/**
	 * If the menu item does not exist yet, the request is remembered in progressPending and
	 * replayed by onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Puts the bar back to 0 and the time text to 0:00, finding the bar lazily.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	/**
	 * Also works before the menu exists, since in that case it only clears the pending flag.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Refreshes the controls only when the service plays this playlist. The title is set only when
	 * trackTitleView is null, which playTrack and onStop arrange, so other calls keep the current
	 * title. A position of -1 shows 0:00, and while the service is playing, positionUpdater is
	 * posted one second later.
	 */
	final void updateNowPlayingUi() {
		if (audioService != null) {
			if (isPlayingPlaylist()) {
				if (audioService.hasCurrentTrack()) {
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					if (position != -1) {
						setTimeText(TimeFormatter.format(position));
					} else {
						setTimeText("0:00");
					}
					if (audioService.isPlaying() && timeCurrentView != null) {
						timeCurrentView.postDelayed(positionUpdater, 1000);
					}
				} else {
					setTimeText("0:00");
				}
				final boolean isForegroundPlaying = audioService.isPlaying();
				updatePlayPauseButtons(isForegroundPlaying);
			}
		}
	}

	/**
	 * The playlist is placed in the manager's static slot before the SAVE intent starts, because
	 * the intent itself carries only the file name.
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent("com.mivorio.dev315366.app339868.Radio57115.PlaylistManager.action.SAVE", null,
				this, Radio57115_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", "Radio57115_playlist.json");
		Radio57115_PlaylistManager.setPlaylist(playlist);
		startService(saveIntent);
	}

	void startProgressTicker() {
		if (progressTimer != null) {
			progressTimer.start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * ActivityTracker is told before the default back handling runs.
	 */
	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handles the control buttons. Play hands the playlist to the service and starts the current
	 * index, or 0 when there is no playlist. Previous and next go to the service when it plays
	 * this playlist; otherwise they only move the local playlist's position and redraw the list.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			final int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
					playIntent.putExtra("com.mivorio.dev315366.app339868.extra.TRACK_INDEX", trackIndex);
					playIntent.putExtra("com.mivorio.dev315366.app339868.extra.PLAYER_TYPE", 3);
					startService(playIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				final boolean canHandle = isPlayingPlaylist();
				// canHandle implies that audioService is non-null, because isPlayingPlaylist
				// checks it.
				if (canHandle) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				final boolean canHandle = isPlayingPlaylist();
				if (canHandle) {
					startService(new Intent(audioService.getSkipAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				PlaylistMode playlistMode = getPlaylistMode();
				if (playlistMode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles through OFF, ONE_TRACK, ALL_TRACKS and back to OFF, based on the
				// stored preference rather than the playlist; it starts from OFF when nothing was
				// stored.
				SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app339868.AudioActivity", MODE_PRIVATE);
				RepeatMode repeatMode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch (repeatMode) {
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK,
								getString(R.string.repeating_current_song));
					break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS,
								getString(R.string.repeating_all_songs));
					break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				}
			}
		}
	}

	/**
	 * Each context item id is the list position set by onCreateContextMenu, so listOffset is added
	 * to reach the playlist index, and the group id picks the action. An id of -1 and unknown
	 * groups go to the superclass; every other item is reported as handled.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
		final int itemId = item.getItemId();
		if (itemId != -1) {
			final int index = listOffset + itemId;
			switch (item.getGroupId()) {
				case 1:
					// The sound groups act only when their flag is on, matching the checks that
					// added the entries.
					if (ringtoneEnabled) {
						setAsSound(index, RingtoneManager.TYPE_RINGTONE);
					}
				break;
				case 2:
					if (notificationEnabled) {
						setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
					}
				break;
				case 3:
					if (alarmEnabled) {
						setAsSound(index, RingtoneManager.TYPE_ALARM);
					}
				break;
				case 4: {
					// Shares this one item's text, and falls back to the app title when the built
					// text is empty.
					if (shareEnabled) {
						Intent shareIntent = null;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(index);
							if (audioItem != null) {
								String shareText = buildNowPlayingText(audioItem);
								if (shareText.length() == 0) {
									shareText = getString(R.string.listening_to,
											ActionBarHelper.getTitle(this, themeIndex));
								}
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
				}
					break;
				case 6: {
					Playlist currentPlaylist = playlist;
					if (currentPlaylist != null) {
						AudioItem audioItem = currentPlaylist.getItem(index);
						if (audioItem != null) {
							audioItem.getSourceType().isLive();
							// The item is stored for onPrepareDialog, which starts the info
							// request when dialog 3 is shown.
							pendingTrackInfoItem = audioItem;
							showDialog(3);
						}
					}
				}
					break;
				case 11: {
					Playlist currentPlaylist = playlist;
					if (currentPlaylist != null) {
						AudioItem audioItem = currentPlaylist.getItem(index);
						if (audioItem != null) {
							// Downloads start only for downloadable, non-live items, through the
							// bound cache service or, when it is not bound, through a DOWNLOAD
							// intent; group 11 sets AUTOPLAY true in that intent and group 12 sets
							// it false.
							if (audioItem.isDownloadable() && !audioItem.getSourceType().isLive()) {
								AudioCacheService audioCache = audioCacheService;
								if (audioCache != null) {
									audioCache.download(audioItem.getUri(), false, true);
								} else {
									Intent intent = new Intent("com.mivorio.dev315366.app339868.AudioCache.action.DOWNLOAD",
											null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.mivorio.dev315366.app339868.extra.FROM_URI",
											audioItem.getUri());
									intent.putExtra("com.mivorio.dev315366.app339868.extra.AUTOPLAY", true);
									startService(intent);
								}
							}
						}
					}
				}
					break;
				case 12: {
					Playlist currentPlaylist = playlist;
					if (currentPlaylist != null) {
						AudioItem audioItem = currentPlaylist.getItem(index);
						if (audioItem != null) {
							if (audioItem.isDownloadable() && !audioItem.getSourceType().isLive()) {
								AudioCacheService audioCache = audioCacheService;
								if (audioCache != null) {
									audioCache.download(audioItem.getUri(), false, false);
								} else {
									Intent intent = new Intent("com.mivorio.dev315366.app339868.AudioCache.action.DOWNLOAD",
											null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.mivorio.dev315366.app339868.extra.FROM_URI",
											audioItem.getUri());
									intent.putExtra("com.mivorio.dev315366.app339868.extra.AUTOPLAY", false);
									startService(intent);
								}
							}
						}
					}
					break;
				}
				case 13: {
					Playlist currentPlaylist = playlist;
					AudioCacheService audioCache = audioCacheService;
					if (currentPlaylist != null && audioCache != null) {
						AudioItem audioItem = currentPlaylist.getItem(index);
						if (audioItem != null) {
							audioCache.cancelDownload(audioItem.getUri());
						}
					}
				}
					break;
				case 14: {
					playTrack(index);
				}
					break;
				case 15:
					playTrack(index);
				break;
				case 16:
					if (audioService != null) {
						if (playlist != null) {
							// Pause and stop apply only when the item is the current track of the
							// playlist the service is playing; otherwise nothing is sent.
							boolean playlistItem = playlist.matches(audioService.getPlaylist())
									&& playlist.isCurrentIndex(index);
							if (playlistItem) {
								audioService.refreshPlaylist();
								audioService.setAutoPlay(false);
								startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
							}
						}
					}
				break;
				case 17:
					if (audioService != null) {
						if (playlist != null) {
							boolean playlistItem = playlist.matches(audioService.getPlaylist())
									&& playlist.isCurrentIndex(index);
							if (playlistItem) {
								audioService.refreshPlaylist();
								audioService.setAutoPlay(false);
								startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
							}
						}
					}
					break;
				case 18: {
					// For the item the service is on, playback is rewound and the stored cache
					// progress is reset to 0; for any other item only the cache progress is reset,
					// and only when the cache service is bound. The list is redrawn whenever
					// either happened.
					if (audioService != null && playlist != null) {
						boolean playerStopped = false;
						boolean isCurrent = playlist.matches(audioService.getPlaylist())
								&& playlist.isCurrentIndex(index);
						if (isCurrent) {
							audioService.refreshPlaylist();
							audioService.setAutoPlay(false);
							audioService.rewind();
							AudioCacheService audioCache = audioCacheService;
							if (audioCache != null) {
								audioCache.setProgress(playlist.getItemUri(index), 0);
							}
							playerStopped = true;
						} else {
							AudioCacheService audioCache = audioCacheService;
							if (audioCache != null) {
								audioCache.setProgress(playlist.getItemUri(index), 0);
								playerStopped = true;
							}
						}
						if (playerStopped) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
				}
					break;
				case 19: {
					Playlist currentPlaylist = playlist;
					if (currentPlaylist != null) {
						AudioItem audioItem = currentPlaylist.getItem(index);
						// Deletes the cached copy through the bound cache service, or through a
						// DELETE intent when it is not bound.
						if (audioItem != null) {
							AudioCacheService audioCache = audioCacheService;
							if (audioCache != null) {
								audioCache.deleteCached(audioItem.getUri());
							} else {
								Intent intent = new Intent("com.mivorio.dev315366.app339868.AudioCache.action.DELETE", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev315366.app339868.extra.FROM_URI",
										audioItem.getUri());
								startService(intent);
							}
						}
					}
					break;
				}
				default:
					handled = super.onContextItemSelected(item);
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Builds the screen: inflates the radio controls into the stub, wires the buttons, applies the
	 * theme, and restores the track-info and menu state before getting a playlist. If the manager
	 * is not already loading or expanding, an expandable playlist is requested from it, and a
	 * non-expandable one is built from resources at once; otherwise the running job's broadcast is
	 * awaited.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.radio_controls);
			// With View.NO_ID, the inflated controls keep the id given in their own layout.
			controlsStub.setInflatedId(View.NO_ID);
			// inflate replaces the stub with the controls layout; when it returns null, the stub
			// is hidden instead.
			View wrapper = controlsStub.inflate();
			if (wrapper != null) {
				TextView titleView = (TextView) wrapper.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						titleView.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException ignored) {
						// Keep the default text color.
					}
				}

			} else {
				controlsStub.setVisibility(View.GONE);
			}
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setup(actionBar, false, sStyleHelper.getStyle(this, "list"));
			ActionBarHelper
					.applyTheme(this, actionBar, themeIndex);
		}

		ListView listView = getListView();
		// Needed so that long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			BitmapLoader.loadBitmap(backgroundImage, getResources(),
					R.drawable.radio57115_background_image);
		}

		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			// ARGB value with alpha 0x7f, so the dark grey frosting is about half transparent.
			int color = 0x7f333333;
			frostingView.setBackgroundColor(color);
		}

		// Set when a track-info request was in progress, so the playlist load below uses a max age
		// of 0 instead of 24 hours.
		boolean uiReset = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrackInfoItem != null) {
				uiReset = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshActionNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		playlistNeedsReload = false;
		// A job already running in the manager will deliver its result through the receiver, so no
		// second load or build is started.
		if (!Radio57115_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.hasResources(this, R.array.Radio57115_track_types,
					R.array.Radio57115_track_files);
			if (playlistExpandable) {
				refreshActionNeeded = true;
				// A max age of 0 is used while the info dialog is showing or its request was in
				// progress.
				loadPlaylist(!showingTrackInfo && !uiReset ? 86400000L : 0L);
			} else {
				// Not expandable, so build the playlist from the bundled resources.
				PlaylistExpander expander = new PlaylistExpander(this);
				playlist = expander.setPath("Radio57115/radio_playlist_339868_315366_57115")
						.setResources(this, R.array.Radio57115_track_files, R.array.Radio57115_track_titles,
								R.array.Radio57115_track_descriptions, R.array.Radio57115_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName())
						.build();
				// The adapter is filled right away, because no manager broadcast will follow in
				// this branch.
				updateListAdapter(listView);
			}
		} else {
			// After recreation these flags come from the saved state, so they are recomputed only
			// on a fresh start.
			if (savedInstanceState == null) {
				refreshActionNeeded = playlistExpandable = Playlist.hasResources(this,
						R.array.Radio57115_track_types, R.array.Radio57115_track_files);
			}
			if (Radio57115_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);
		ActivityTracker2.onCreate(this);

		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	/**
	 * Adds entries only for a valid playlist index. Each entry's item id is the raw list position
	 * and its group id selects the action in onContextItemSelected; the ringtone entry also needs
	 * a phone-capable device.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem audioItem = playlist.getItem(index);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasPhoneService()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog 3 is the indeterminate progress shown while track info loads, and dialog 2 shows the
	 * result; the inflated info view is kept in trackInfoView for onPrepareDialog and
	 * onSaveInstanceState. Id 0 comes from DialogFactory, and other ids go to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case 0:
				dialog = DialogFactory.create(this);
			break;
				case 3: {
					ProgressDialog progressDialog = new ProgressDialog(this);
					progressDialog.setMessage(getString(R.string.getting_track_info));
					progressDialog.setIndeterminate(true);
					progressDialog.setOnCancelListener(new TrackInfoProgressCancelListener57115(this));
					dialog = progressDialog;
				}
				break;
			case 2:
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new TrackInfoOkListener57115(this))
					.setOnCancelListener(new TrackInfoCancelListener57115(this))
					.create();
			break;
			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * The share item is removed unless the share provider is enabled, and the refresh item stays
	 * only when refreshActionNeeded is true; a spinner requested earlier is shown now that
	 * refreshMenuItem exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareProviderEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
				shareActionProvider.setShareHistoryFileName("share_history.xml");
				shareActionProvider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (refreshActionNeeded) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running track-info loader, drops the service reference and releases the background
	 * image's drawables.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		AudioService audioService = this.audioService;
		if (trackInfoLoader != null) {
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}

		pendingTrackInfoItem = null;

		this.audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * A click on any non-negative index plays that track.
	 */
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		int index = listOffset + position;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(listView, view, position, id);
	}

	/**
	 * Items that set refreshUi are reported as handled at once; the rest, the shuffle items
	 * included, are offered to ActionBarHelper.handleOptionsItem and then to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		boolean refreshUi = false;
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			refreshUi = true;
			break;
				case R.id.refresh:
					// The scroll position is saved first, because the expansion result reaches
					// updateListAdapter, which restores it from the preferences.
					savePlaybackState();
				expandPlaylist();
				refreshUi = true;
				break;
			case R.id.share:
				startActivity(createShareIntent());
				refreshUi = true;
				break;
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
			case R.id.repeat_mode_off:
				// The repeat items count as handled only when a playlist exists.
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					refreshUi = true;
				}
			break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					refreshUi = true;
				}
			break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					refreshUi = true;
				}
			break;
			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService service = audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				refreshUi = true;
			break;
		}
		if (refreshUi) {
			handled = true;
		} else if (!ActionBarHelper.handleOptionsItem(this, item)) {
			handled = super.onOptionsItemSelected(item);
		} else {
			handled = true;
		}
		return handled;
	}

	/**
	 * Saves the scroll position and player state each time the activity leaves the foreground.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		savePlaybackState();
		retainingInstance = false;
	}

	/**
	 * Fills dialog 2 from the trackInfo fields, or starts the info request for dialog 3.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// For each of artist, album, year, shoutcast and description, the heading, divider and
		// text are shown together when the value is non-empty and hidden together otherwise; an
		// empty title falls back to track_has_no_title.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleView.setText(trackInfoTitle);
					} else {
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);

						ScrollView s = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (s != null) {
							// Posted rather than applied now, so the saved scroll offset is
							// restored after the view holds the new text.
							s.post(new TrackInfoScrollRestorer(this, s));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// Picks a loader by source: live streams use LocalTrackInfoTask on the URI, asset
			// items read metadata through an asset file descriptor, and all other items use
			// DownloadInfoTask on the URI. The loader is stored in trackInfoLoader so that
			// onDestroy can cancel it.
			final AudioItem audioItem = pendingTrackInfoItem;
			if (audioItem != null) {
				if (audioItem.getSourceType().isLive()) {
					pendingTrackInfoItem = audioItem;
					StreamInfoUpdaterAlt streamUpdater = new StreamInfoUpdaterAlt(this, audioItem);
					LocalTrackInfoTask localTask = new LocalTrackInfoTask(streamUpdater);
					trackInfoLoader = localTask;
					localTask.execute(new String[] { audioItem.getUri() });
				} else {
					pendingTrackInfoItem = audioItem;

					TrackInfoUpdater57115 trackInfoUpdater = new TrackInfoUpdater57115(this, audioItem);
					final boolean isLocal = audioItem.isAsset();
					if (isLocal) {
						MetadataTask metadataTask = new MetadataTask(trackInfoUpdater);
						trackInfoLoader = metadataTask;
						AssetFileDescriptor afd = null;
						String fileName;
						try {
							fileName = audioItem.getUri();
							String playlistFolder = playlist != null ? playlist.getFolder() : null;
							boolean hasFolder = playlistFolder != null
									&& !"".equals(playlistFolder);
							if (hasFolder) {
								// Asset names are relative to the playlist folder; for example,
								// folder "radio" and URI "a.mp3" open "radio/a.mp3".
								fileName = playlistFolder + "/" + fileName;
							}
							afd = getAssets().openFd(fileName);
							metadataTask.execute(new AssetFileDescriptor[] { afd });
						} catch (IOException ioe) {
							// A missing asset clears the request and posts the error notice
							// instead of loading anything.
							ioe.printStackTrace();
							trackInfoLoader = null;
							pendingTrackInfoItem = null;
							if (mainHandler != null) {
								mainHandler.post(new TrackInfoErrorNotifier57115(this,
										audioItem));
							}
						}
					} else {
						DownloadInfoTask downloadInfoTask = new DownloadInfoTask(trackInfoUpdater);
						trackInfoLoader = downloadInfoTask;
						downloadInfoTask.execute(new String[] { audioItem.getUri() });
					}
				}
			} else {
				// With no item to look up, a missing-info notice is posted.
				if (mainHandler != null) {
					mainHandler.post(new MissingTrackInfoNotifier(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * On return to the activity, an expandable playlist is refreshed according to the status the
	 * manager stored: EXPANDED triggers another expansion and SAVED a load with a 24-hour max age,
	 * while other statuses do nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus playlistStatus = Radio57115_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	/**
	 * The saved list state is applied once and then dropped, so later resumes keep the current
	 * scroll.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onResume(this);
		// Brings the cache entries in line with storage and playback; a running sync is replaced.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
		}
		CacheRefreshTask57115 refreshTask = new CacheRefreshTask57115();
		refreshTask.radio = this;
		refreshTask.execute();
		trackInfoTask = refreshTask;
	}

	/**
	 * Marks the recreation that follows a configuration change; onPause resets the flag.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Writes the keys that onCreate reads back. When the info dialog is showing, its scroll offset
	 * is taken from the live view; otherwise the last stored value is written.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				int scrollY = scrollView.getScrollY();
				trackInfoScrollY = scrollY;
				outState.putInt("TrackInfoScrollY", scrollY);
			}
		}

		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", refreshActionNeeded);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio and cache services as needed, registers the three receivers and then brings
	 * the controls up to date. Each receiver is registered only when its field is null, and onStop
	 * unregisters and clears it, so each start registers each receiver once.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		ActionBarHelper.applyTheme(getSupportActionBar(), themeIndex);
		playbackSource = PodcastPreferences.getDefaultPlayMode(this);

		// Bind to the audio service unless already bound or binding.
		if (!serviceConnected && !serviceBinding) {
			serviceBinding = true;
			Intent startIntent = new Intent("com.mivorio.dev315366.app339868.audio.action.START", null, this,
					AudioService.class);
			startIntent.putExtra("com.mivorio.dev315366.app339868.extra.PLAYER_TYPE", 3);
			bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound next to the audio service; its connection requests the cache.
		if (!unusedServiceFlag) {
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339868.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339868.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339868.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339868.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339868.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio57115$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339868.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app339868.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio57115$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev315366.app339868.Radio57115.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app339868.Radio57115.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app339868.Radio57115.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app339868.Radio57115.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app339868.Radio57115.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio57115$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		updateNowPlayingUi();
	}

	/**
	 * Undoes onStart: it saves an expandable playlist unless the manager is already saving or
	 * expanding, cancels the cache task, unbinds, unregisters the receivers and hides the spinner.
	 * The cached view references are cleared so they are looked up again, which also makes the
	 * next updateNowPlayingUi reset the title.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable && !Radio57115_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		if (serviceConnected) {
			unbindService(audioServiceConnection);
			serviceConnected = false;
			serviceBinding = false;
		}
		if (unusedServiceFlag) {
			unbindService(cacheServiceConnection);
			unusedServiceFlag = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/*
	 * The helper classes reach these members through the static names below.
	 */

	/* package scope */ static void clearTrackInfoItem(Radio57115 radio) {
		radio.pendingTrackInfoItem = null;
	}

	/* package scope */ static void resetTrackInfoScroll(Radio57115 radio) {
		radio.trackInfoScrollY = 0;
	}

	/* package scope */ static void clearTrackInfoTask(Radio57115 radio) {
		radio.trackInfoLoader = null;
	}
}
