/*
 * Runs the radio screen: a list of the playlist's tracks above play, pause and stop controls, plus
 * action bar items for refresh, share, shuffle and repeat. When Playlist.hasResources finds the
 * track arrays, the playlist manager service is asked by intent to load a saved JSON copy or to
 * expand the arrays, and results come back through the receiver classes; otherwise the playlist is
 * built directly. onStart binds AudioService and AudioCacheService and registers the receivers,
 * and onStop undoes each step, so the service fields are live only between the two. User actions
 * become intents started against the audio service's class. Repeat and shuffle choices go to
 * shared preferences, and the list scroll position goes to the activity's own preferences.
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

public class Radio57121 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Shared by all instances; onCreate uses it only to pick the action bar style for the list
	 * screen.
	 */
	private static ThemeHelper actionBarHelper = new ThemeHelper();
	/** The current ABS theme ID */
	int themeId = -1;
	/** Current player source type */
	private SourceType sourceType = SourceType.STREAM;
	/** Toast object for displaying status messages */
	private Toast statusToast = null;
	/** Whether we are bound to the audio service or not */
	boolean serviceBound = false;
	/** Whether the service bind is pending */
	private boolean bindPending = false;
	private static boolean sEnabled = true;
	/** Whether setting as ringtone is enabled or not */
	private boolean ringtoneEnabled = false;
	/** Whether setting as notification sound is enabled or not */
	private boolean notificationEnabled = false;
	/** Whether setting as alarm sound is enabled or not */
	private boolean alarmEnabled = false;
	/** Whether track sharing is enabled or not */
	private boolean shareEnabled = true;
	/** Whether the share menu item is enabled or not */
	private boolean shareMenuEnabled = false;
	boolean pendingUpdate = false;
	/** Handler for UI */
	private final Handler uiHandler = new Handler();
	/**
	 * Display rotation read in onCreate; stays -1 if the default display is null.
	 */
	private int lastRotationValue = -1;
	/** The background image */
	private ImageView backgroundImage;

	/** The playlist to play */
	Playlist playlist;
	/** The audio service */
	AudioService audioService;
	/** The audio cache service */
	AudioCacheService audioCacheService;

	/** Button to play stream */
	private ImageButton playButton;
	/** Button to pause the audio */
	private ImageButton pauseButton;
	/** Button to stop the audio */
	private ImageButton stopButton;
	/** View for displaying the title of the currently playing track */
	private TextView trackTitleView;
	/** The currently playing audio position slider */
	SeekBar seekBar;
	/** View for displaying the current playback time */
	TextView timeCurrentView;
	/**
	 * Ticker started by startBlinking while playback is paused and stopped by showTimeText for the
	 * other states.
	 */
	ProgressTicker progressHandler = new ProgressTicker(new BlinkRunnable5(this));
	/**
	 * Posted by refreshPlaybackUi one second ahead while the service is playing.
	 */
	Runnable positionUpdater = new ProgressUpdateRunnable3(this);
	/**
	 * Last text given to setTrackTitle. It survives recreation under the key StatusText, and the
	 * audio service receiver compares it with the no_track string.
	 */
	String statusText;

	/** View of the track info dialog */
	private View trackInfoView;
	/** Item whose track info is being fetched */
	AudioItem pendingTrackInfoItem;
	/** Task for getting the track info */
	TrackInfoTask infoTask;
	/**
	 * Cache sync task created anew on each onResume; the previous task is cancelled first, and the
	 * current one is cancelled in onStop.
	 */
	private CacheSyncTask5 loadTask;
	TrackLoader trackLoader;
	/** Whether we are currently showing the track info dialog or not */
	boolean showingTrackInfo;
	/**
	 * Texts shown by the track info dialog (id 2); saved in onSaveInstanceState and read back in
	 * onCreate under matching keys.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/** Saved scroll position on the track info view */
	int trackInfoScrollY;
	/** Indicates whether the playlist is expandable from externally supplied files or not */
	private boolean playlistExpandable;
	/** The menu item for triggering an online playlist refresh */
	private MenuItem refreshMenuItem;
	/** If set, indicates that a playlist refresh is in progress */
	private boolean progressWhenReady;
	/** If set, indicates that the playlist is expandable and that a refresh menu item is needed */
	private boolean needRefreshAction;
	/** Whether to start playing once the list has been updated */
	boolean refreshPending;
	/** Saved list view state */
	private Parcelable listState;
	/** Indicates whether the activity is retaining its state or not */
	private boolean retainingInstance;
	/** Offset added to list positions to get playlist indices */
	private int listOffset;
	/**
	 * True while the cache service is bound: onStart binds only when it is false, and onStop
	 * unbinds and clears it.
	 */
	boolean pendingFlag;

	/**
	 * Broadcast receiver for state changed events from the audio service
	 */
	private Radio57121$AudioServiceReceiver audioServiceReceiver;

	/**
	 * Broadcast receiver for state change events from the SetRingtoneService
	 */
	private Radio57121$SetRingtoneReceiver setRingtoneReceiver;

	/**
	 * Broadcast receiver for state change events from
	 * Radio57121_PlaylistManager
	 */
	private Radio57121$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Service connection for binding to the audio service
	 */
	private ServiceConnection audioConnection = new RadioServiceConnection3(
			this);

	/**
	 * Connection for AudioCacheService, bound in onStart and unbound in onStop.
	 */
	private ServiceConnection cacheConnection = new CacheServiceConnection6(
			this);

	/**
	 * Package-level so the receivers can turn a seek position into the time text.
	 */
	static String formatTime(int position) {
		return TimeFormatter.format(position);
	}

	/**
	 * Builds the track label of the pattern $TRACK_NAME ($ALBUM, $ARTIST,
	 * $YEAR) $URI.
	 *
	 * @param item
	 *            playlist item
	 * @return the track label
	 */
	private String buildTrackLabel(AudioItem item) {
		String label;

		if (item != null) {
			label = item.getTitle();
			if (label != null && label.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				// Worked case: title Song, no album, artist Band, year 1999 gives Song (Band,
				// 1999); with only a year the result is Song (1999); with none of the three the
				// title stays bare.
				if (hasAlbum || hasArtist || hasYear) {
					String extra = label + " (";
					if (hasAlbum) {
						extra += album;
						if (hasArtist) {
							extra += ", " + artist;
						}
						if (hasYear) {
							extra += ", " + year;
						}
					} else if (hasArtist) {
						extra += artist;
						if (hasYear) {
							extra += ", " + year;
						}
					} else if (hasYear) {
						extra += year;
					}
					extra += ")";
					label = extra;
				}
				// The URI is appended after one space only for items that ask for it.
				if (item.isUriShown()) {
					if (label.length() > 0) {
						label += " ";
					}
					label += item.getUri();
				}
			} else {
				// Without a title the label is the URI, or empty when the URI is null or empty.
				label = item.getUri();
				if (label == null || label.length() <= 0) {
					label = "";
				} else {
					label = item.getUri();
				}
			}
		} else {
			label = "";
		}

		// Every path, a null item included, is wrapped in the listening_to format string.
		return getString(R.string.listening_to, label);
	}

	/**
	 * Checks, in order, mounted external storage, a playlist, a valid index, a non-live item and,
	 * for ringtones only, telephony. The first failed check shows a long toast. Otherwise
	 * SetRingtoneService is started with the item, the playlist folder and the RingtoneManager
	 * type.
	 */
	private void setRingtone(int position, int type) {
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							getRingtoneTypeLabel(type)), Toast.LENGTH_LONG)
					.show();
		} else {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getSourceType().isLive()) {
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										getRingtoneTypeLabel(type)),
								Toast.LENGTH_LONG).show();
					} else if (!hasTelephony()
							&& type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this,
								SetRingtoneService.class);
						intent.putExtra(
								"com.mivorio.dev315366.app339868.SetRingtoneService.AUDIO_ITEM",
								item);
						intent.putExtra(
								"com.mivorio.dev315366.app339868.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra(
								"com.mivorio.dev315366.app339868.SetRingtoneService.RINGTONE_TYPE",
								type);
						startService(intent);
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Sends an intent to the playlist manager service to load the current
	 * playlist
	 *
	 * @param maxAge
	 *            maximum allowed age for the playlist to be considered valid
	 */
	private void loadPlaylist(long maxAge) {
		// The manager is told which JSON file to read and the maximum age in milliseconds; the
		// activity's receiver listens for the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED replies.
		Intent playlistManager = new Intent(
				"com.mivorio.dev315366.app339868.Radio57121.PlaylistManager.action.LOAD",
				null, this, Radio57121_PlaylistManager.class);
		playlistManager
				.putExtra(
						"com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME",
						"Radio57121_playlist.json");
		playlistManager
				.putExtra(
						"com.mivorio.dev315366.app339868.PlaylistManager.extra.MAX_AGE_MILLISECS",
						maxAge);
		startService(playlistManager);
	}

	/**
	 * Creates the PlaylistAdapter on first use and otherwise swaps in the current playlist,
	 * restores the scroll saved by saveListState, and may start playback when a refresh asked for
	 * it. A null list view skips all of this, the refreshPending handling included.
	 */
	private void updateListAdapter(ListView list) {
		if (list != null) {
			// Initialize the list view
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_radio57121));
			} else {
				PlaylistAdapter audioList = (PlaylistAdapter) getListAdapter();
				if (audioList != null) {
					audioList.setPlaylist(playlist);
				}
			}

			// listIndex and listTop come from saveListState; with nothing saved, the list goes to
			// row 0 at offset 0.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			if (refreshPending && playlist != null && audioService != null) {
				boolean playingThisPlaylist = playlist.matches(audioService
						.getPlaylist());
				// && binds tighter than ||: track 0 starts when the service is idle, or when it is
				// stopped while holding another playlist. A stopped service already on this
				// playlist is left alone.
				if (audioService.isIdle()
						|| audioService.isStopped()
						&& !playingThisPlaylist) {
					playTrack(0);
				}
				// Cleared whether or not playback started, so one refresh request plays at most
				// once.
				refreshPending = false;
			}
		}
	}

	/**
	 * Static bridge that lets the playlist manager receiver reach the private updateListAdapter.
	 */
	static void showPlaylist(Radio57121 radio, ListView list) {
		radio.updateListAdapter(list);
	}

	/**
	 * Sets the mode on the activity's playlist and on the service's playlist, which can be
	 * separate objects, then stores the mode name under PLAYLIST_MODE. A null or empty message
	 * skips the toast.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist p;
		if (audioService != null) {
			p = audioService.getPlaylist();
		} else {
			p = null;
		}
		if (p != null) {
			p.setPlaylistMode(mode);
		}
		// commit writes synchronously on the calling thread, so the preference is on disk before
		// the toast appears.
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev315366.app339868.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				String type = mode.name();
				edit.putString("PLAYLIST_MODE", type);
				edit.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Follows the same pattern as setPlaylistMode, but the service is told directly through
	 * setRepeatMode instead of through its playlist.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		// onClick reads REPEAT_MODE back with RepeatMode.valueOf, so only enum names may be stored
		// under this key.
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev315366.app339868.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				String type = mode.name();
				edit.putString("REPEAT_MODE", type);
				edit.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * All status messages go through one lazily created Toast object whose text is replaced each
	 * time.
	 */
	private void showToast(String message) {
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
	 * The pause button shows only when playing is true and the service holds this playlist;
	 * otherwise the play button shows. Buttons are looked up lazily, and a layout without them is
	 * tolerated.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		boolean enabled = playing && isPlayingThisPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (enabled) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (enabled) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Constant answer: this screen reports no seek bar.
	 */
	static boolean hasSeekBar() {
		return false;
	}

	/**
	 * True only with a bound cache service, a non-empty URI and an existing file at the cache path
	 * the service gives for that URI.
	 */
	static boolean isCached(Radio57121 radio, String uri) {
		return radio.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(radio.audioCacheService.getCachedFilePath(uri)).exists();
	}

	/**
	 * Makes the index current, hands the playlist to the service with auto play off, and starts
	 * the service's play action for that track index. The same position also fetches the adapter
	 * row, and nothing is sent without that row or a bound service.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem selected = (AudioItem) getListAdapter().getItem(
				position);
		if (selected != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(
					audioService.getPlayAction(), null,
					this, audioService
							.getClass());
			intent.putExtra(
					"com.mivorio.dev315366.app339868.extra.TRACK_INDEX",
					position);
			startService(intent);
			// Try to get the title now if possible
			trackTitleView = null;
			// Clearing trackTitleView makes refreshPlaybackUi write the service's now-playing
			// text. When unbound, the bind uses the play intent, and bindPending stops onStart
			// from binding a second time.
			if (!serviceBound) {
				bindPending = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshPlaybackUi();
			}
		}
	}

	/**
	 * Hands the given playlist to the audio service, keeping the service's
	 * current track selected where possible.
	 */
	static void syncServicePlaylist(Radio57121 radio, Playlist list) {
		if (radio.audioService != null && list != null) {
			Playlist curList = radio.audioService.getPlaylist();
			if (curList != null) {
				// A service list whose content equals the activity's playlist needs no index work.
				// Otherwise a service list that does not match the new list ends the method before
				// anything is handed over.
				if (!curList.contentEquals(radio.playlist)) {
					if (!curList.matches(list)) {
						return;
					}
					// Try to continue at the current one if possible
					int trackIndex = curList.getCurrentIndex();
					// Example: the service list says index 4 but its item there is not the
					// service's current item (or the index is -1). The current item is then
					// searched in the new list by object, then by URI. Not found gives -1, and an
					// invalid index leaves the new list's selection as it was.
					if (trackIndex == -1
							|| !AudioItem.isSame(curList.getItem(trackIndex),
									radio.audioService.getCurrentItem())) {
						// Try to match the item
						AudioItem item = radio.audioService.getCurrentItem();
						if (item != null) {
							trackIndex = list.indexOf(item);
							if (trackIndex == -1) {
								trackIndex = list.indexOf(item.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					if (list.isValidIndex(trackIndex)) {
						list.setCurrentIndex(trackIndex);
					}
				}
				// Runs for every non-null service list, including when the contents were equal.
				list.setPlayerState(radio.audioService.getState());
			}
			// A service with no playlist reaches this point directly and simply takes the new one.
			radio.audioService.setPlaylist(list);
			radio.audioService.refreshPlaylist();
		}
	}

	/**
	 * Static bridge for the receivers, which cannot call the private updatePlayPauseButtons.
	 */
	static void updatePlayPause(Radio57121 radio, boolean playing) {
		radio.updatePlayPauseButtons(playing);
	}

	/**
	 * The time view is looked up lazily; a layout without it makes this a no-op.
	 */
	private void setTimeText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	static boolean hasTimeDisplay() {
		return true;
	}

	/**
	 * Callers in this class pass only TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM; any other
	 * value throws IllegalArgumentException.
	 */
	private String getRingtoneTypeLabel(int type) {
		String label;

		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			label = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			label = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			label = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}

		return label;
	}

	/**
	 * statusText is recorded even when the view is missing, so onSaveInstanceState still keeps the
	 * title.
	 */
	private void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	static boolean showsNowPlayingText() {
		return true;
	}

	static AudioItem clearPendingTrackInfoItem(Radio57121 radio) {
		radio.pendingTrackInfoItem = null;
		return null;
	}

	static boolean hasAudioCache() {
		return false;
	}

	static int resetTrackInfoScroll(Radio57121 radio) {
		radio.trackInfoScrollY = 0;
		return 0;
	}

	/**
	 * Repeat mode that the playlist manager receiver applies to every loaded or expanded playlist,
	 * replacing whatever the list carried.
	 */
	static RepeatMode defaultRepeatMode() {
		return RepeatMode.OFF;
	}

	static TrackInfoTask clearInfoTask(Radio57121 radio) {
		radio.infoTask = null;
		return null;
	}

	/**
	 * Builds a fresh playlist with PlaylistExpander, publishes it through setCurrentPlaylist, and
	 * asks the manager to expand it from the track resource arrays and save it to the JSON file
	 * afterwards. The PLAYLIST_EXPANDED broadcast then installs the result. The spinner starts
	 * here and is cleared by that broadcast or by an ERROR_EXPANDING one.
	 */
	final void expandPlaylist() {
		boolean starting = false;
		Intent playlistManager = new Intent(
				"com.mivorio.dev315366.app339868.Radio57121.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Radio57121_PlaylistManager.class);
		Playlist pl = new PlaylistExpander(this)
				.setPath("Radio57121/radio_playlist_339868_315366_57121")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName()).build();

		// If the builder returns null, a toast is shown and the list is redrawn from the current
		// playlist instead.
		if (pl != null) {
			Radio57121_PlaylistManager.setCurrentPlaylist(pl);
			playlistManager.putExtra(
					"com.mivorio.dev315366.app339868.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio57121_track_files);
			playlistManager.putExtra(
					"com.mivorio.dev315366.app339868.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio57121_track_titles);
			playlistManager
					.putExtra(
							"com.mivorio.dev315366.app339868.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
							R.array.Radio57121_track_descriptions);
			playlistManager
					.putExtra(
							"com.mivorio.dev315366.app339868.PlaylistManager.extra.TRACK_TYPES_RES_ID",
							R.array.Radio57121_track_types);
			playlistManager
					.putExtra(
							"com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME",
							"Radio57121_playlist.json");
			playlistManager
					.putExtra(
							"com.mivorio.dev315366.app339868.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
							true);

			startService(playlistManager);
			starting = true;

			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
		}
		if (!starting) {
			updateListAdapter(getListView());
		}
	}

	/**
	 * Gets the current playlist mode.
	 *
	 * @return the current playlist mode
	 */
	final PlaylistMode getPlaylistMode() {
		// mode starts null, so the branch below always runs: the playlist's mode wins, then the
		// service's, then SEQUENTIAL.
		PlaylistMode mode = null;

		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}

		return mode;
	}

	/**
	 * Saves the current list state.
	 */
	private void saveListState() {
		// Stores the first visible row and its pixel offset, e.g. row 12 scrolled 30 px up gives
		// listIndex 12 and listTop -30, which updateListAdapter feeds to setSelectionFromTop.
		int listIndex = getListView().getFirstVisiblePosition();
		View topView = getListView().getChildAt(0);
		int listTop = topView == null ? 0 : topView.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putInt("listIndex", listIndex);
				edit.putInt("listTop", listTop);
				// The playlist's player state name and current index are stored together with the
				// scroll position.
				if (playlist != null) {
					edit.putString("playerState",
							playlist.getPlayerState().name());
					edit.putInt("currentTrack",
							playlist.getCurrentIndex());
				}
				edit.commit();
			}
		}
	}

	static void updateTrackTitle(Radio57121 radio, String title) {
		radio.setTrackTitle(title);
	}

	static void updateTimeText(Radio57121 radio, String text) {
		radio.setTimeText(text);
	}

	/**
	 * Checks whether the player is currently playing this playlist or not
	 *
	 * @return true if this playlist is being played, false otherwise
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null
				&& playlist != null
				&& playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Acts only once the time view has been looked up; it stops the ticker first and then forces
	 * the time view visible.
	 */
	static void showTimeText(Radio57121 radio) {
		if (radio.progressHandler != null && radio.timeCurrentView != null) {
			radio.progressHandler.stop();
			radio.timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Checks if the device supports telephony or not
	 *
	 * @return true if the phone features are enabled, false otherwise
	 */
	private boolean hasTelephony() {
		// Defaults to true when no TelephonyManager is available; only PHONE_TYPE_NONE counts as
		// no telephony.
		boolean telephony = true;
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			int phoneType = telephonyManager.getPhoneType();
			if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
				telephony = false;
			}
		}
		return telephony;
	}

	/**
	 * While the service is active, the text comes from its now-playing text (empty or no_track
	 * values are skipped), plus the item URI when the item shows it. Otherwise it comes from the
	 * playlist's current item through buildTrackLabel, and only when that playlist has a current
	 * index.
	 */
	private Intent buildShareIntent() {
		boolean playing = audioService != null && audioService.isActive();
		String shareText = "";
		if (playing) {
			// title
			String track = audioService
					.getNowPlayingText();
			if (track != null
					&& track.length() > 0
					&& !track.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, track);
			}
			// item URI
			AudioItem item = audioService
					.getCurrentItem();
			if (item != null && item.isUriShown()) {
				if (shareText.length() > 0) {
					shareText += " ";
				}
				shareText += item.getUri();
			}
		} else if (playlist != null) {
			int index = playlist.getCurrentIndex();
			if (index != -1) {
				AudioItem nextItem = playlist.getCurrentItem();
				shareText = buildTrackLabel(nextItem);
			}
		}
		// Fall back to a generic text if nothing is known about the current
		// track
		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to,
					ActionBarHelper.getTitle(this, themeId));
		}

		Intent shareIntent = new Intent(
				android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);

		return shareIntent;
	}

	/**
	 * Makes the refresh menu item show the progress indicator.
	 */
	private void showRefreshProgress() {
		// When the menu item does not exist yet, progressWhenReady defers the spinner to
		// onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		} else {
			progressWhenReady = true;
		}
	}

	/**
	 * Used for the Stopped state: looks up the seek bar if needed, zeroes it and resets the time
	 * text to 0:00.
	 */
	static void resetSeekBar(Radio57121 radio) {
		if (radio.seekBar == null) {
			radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
		}
		if (radio.seekBar != null) {
			radio.seekBar.setProgress(0);
		}
		radio.setTimeText("0:00");
	}

	/**
	 * Resets the refresh action view to show the normal refresh menu item.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Also drops a deferred request, so a later menu creation shows no spinner.
		progressWhenReady = false;
	}

	/**
	 * Works only while the service is bound and holds this playlist. An inactive service shows
	 * 0:00; an active one shows its formatted position, or 0:00 when it reports -1. The title is
	 * taken only when trackTitleView is null, as after playTrack or onStop, and while playing the
	 * position updater is scheduled one second ahead.
	 */
	final void refreshPlaybackUi() {
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.isActive()) {
				if (trackTitleView == null) {
					setTrackTitle(
							audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				if (position != -1) {
					setTimeText(TimeFormatter
							.format(position));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying()
						&& timeCurrentView != null) {
					timeCurrentView.postDelayed(
							positionUpdater, 1000L);
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * The playlist is published to the manager before SAVE is started, so the manager holds it
	 * when the intent is handled.
	 */
	final void savePlaylist() {
		Intent playlistManager = new Intent(
				"com.mivorio.dev315366.app339868.Radio57121.PlaylistManager.action.SAVE",
				null, this, Radio57121_PlaylistManager.class);
		playlistManager
				.putExtra(
						"com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME",
						"Radio57121_playlist.json");
		Radio57121_PlaylistManager.setCurrentPlaylist(playlist);
		startService(playlistManager);
	}

	/**
	 * Starts the ticker used while paused; showTimeText stops it.
	 */
	static void startBlinking(Radio57121 radio) {
		if (radio.progressHandler != null) {
			radio.progressHandler.start();
		}
	}

	static void playFirstTrack(Radio57121 radio) {
		radio.playTrack(0);
	}

	static boolean clearRefreshPending(Radio57121 radio) {
		radio.refreshPending = false;
		return false;
	}

	static TrackLoader clearTrackLoader(Radio57121 radio) {
		radio.trackLoader = null;
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play, pause and stop become service intents. Prev and next go to the service only while it
	 * holds this playlist; otherwise they move the playlist's own cursor and redraw the list, or
	 * show a toast when there is no playlist.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					// Play hands over the whole playlist and starts at its current index, or at 0
					// without a playlist, with player type 3.
					Intent intent = new Intent(
							audioService.getPlayAction(),
							null, this, audioService
									.getClass());
					intent.putExtra(
							"com.mivorio.dev315366.app339868.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra(
							"com.mivorio.dev315366.app339868.extra.PLAYER_TYPE",
							3);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(
							audioService.getPauseAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(
							audioService.getStopAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(
							audioService.getPreviousAction(), null, this,
							audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter pa = (BaseAdapter) getListAdapter();
					if (pa != null) {
						pa.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(
							audioService.getSkipAction(), null, this,
							audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter pa = (BaseAdapter) getListAdapter();
					if (pa != null) {
						pa.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// SEQUENTIAL switches to SHUFFLE; any other mode switches back to SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(
							PlaylistMode.SHUFFLE,
							"Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							"Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
				// The stored mode, OFF by default, advances OFF to ONE_TRACK to ALL_TRACKS and
				// back to OFF.
				RepeatMode mode = RepeatMode.valueOf(getSharedPreferences(
						"com.mivorio.dev315366.app339868.AudioActivity", MODE_PRIVATE)
						.getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch (mode) {
				case OFF:
					setRepeatMode(
							RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(
							RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Item ids are the raw row positions added by onCreateContextMenu, and listOffset turns them
	 * into playlist indices, e.g. offset 0 and row 5 give index 5. The group id picks the action.
	 * Known groups report the event as handled, while unknown groups and id -1 go to super.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int id = item.getItemId();
		boolean result = false;
		if (id != -1) {
			int position = listOffset + id;
			int groupId = item.getGroupId();
			switch (groupId) {
			case 1:
				// The ringtone, notification and alarm groups act only while their flags are set.
				if (ringtoneEnabled) {
					setRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {
					setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					setRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem selected = playlist.getItem(position);
						if (selected != null) {
							String label = buildTrackLabel(selected);
							// An empty label falls back to the activity title in the listening_to
							// format.
							String shareText = label.length() == 0
									? getString(R.string.listening_to,
											ActionBarHelper.getTitle(this, themeId))
									: label;
							shareIntent = new Intent(
									android.content.Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(
									android.content.Intent.EXTRA_TEXT, shareText);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case 6:
				if (playlist != null) {
					AudioItem item1 = playlist.getItem(position);
					if (item1 != null) {
						item1.getSourceType().isLive();
						// Fetch the track info
						pendingTrackInfoItem = item1;
						// Dialog 3 is the progress dialog; its onPrepareDialog starts the info
						// task for pendingTrackInfoItem.
						showDialog(3);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem item1 = playlist.getItem(position);
					// Groups 11 and 12 differ only in the autoplay flag: true for 11, false for
					// 12. Live and non-downloadable items are skipped. With the cache service
					// bound, the download is requested directly; otherwise a DOWNLOAD intent is
					// sent.
					if (item1 != null && item1.isDownloadable()) {
						if (!item1.getSourceType().isLive()) {
							if (audioCacheService != null) {
								audioCacheService.download(item1.getUri(),
										false, true);
							} else {
								Intent download = new Intent(
										"com.mivorio.dev315366.app339868.AudioCache.action.DOWNLOAD",
										null,
										getApplicationContext(),
										AudioCacheService.class);
								download.putExtra(
										"com.mivorio.dev315366.app339868.extra.FROM_URI",
										item1.getUri());
								download.putExtra(
										"com.mivorio.dev315366.app339868.extra.AUTOPLAY",
										true);

								startService(download);
							}
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem item1 = playlist.getItem(position);
					if (item1 != null && item1.isDownloadable()) {
						if (!item1.getSourceType().isLive()) {
							if (audioCacheService != null) {
								audioCacheService.download(item1.getUri(),
										false, false);
							} else {
								Intent download = new Intent(
										"com.mivorio.dev315366.app339868.AudioCache.action.DOWNLOAD",
										null,
										getApplicationContext(),
										AudioCacheService.class);
								download.putExtra(
										"com.mivorio.dev315366.app339868.extra.FROM_URI",
										item1.getUri());
								download.putExtra(
										"com.mivorio.dev315366.app339868.extra.AUTOPLAY",
										false);

								startService(download);
							}
						}
					}
				}
				break;
			case 13:
				// Cancelling needs a bound cache service; this group has no intent fallback.
				if (playlist != null && audioCacheService != null) {
					AudioItem item1 = playlist.getItem(position);
					if (item1 != null) {
						audioCacheService.cancelDownload(item1.getUri());
					}
				}
				break;
			case 14:
				// Groups 14 and 15 both play the row.
				playTrack(position);
				break;
			case 15:
				playTrack(position);
				break;
			case 16:
				// Pause (16) and stop (17) act only when the service holds this playlist and the
				// row is its current index; auto play is turned off before the intent is sent.
				if (audioService != null && playlist != null) {
					boolean isTrackPlaying = playlist.matches(audioService
							.getPlaylist())
							&& playlist.isCurrentIndex(position);
					if (isTrackPlaying) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(
								audioService.getPauseAction(), null,
								this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 17:
				if (audioService != null && playlist != null) {
					boolean isTrackPlaying = playlist.matches(audioService
							.getPlaylist())
							&& playlist.isCurrentIndex(position);
					if (isTrackPlaying) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(
								audioService.getStopAction(), null,
								this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 18:
				if (audioService != null && playlist != null) {
					// Rewinds the player if the row is playing, and resets the row's saved
					// progress to 0 when a cache service exists. The list is redrawn only if one
					// of these happened.
					boolean changed;
					boolean isTrackPlaying = playlist.matches(audioService
							.getPlaylist())
							&& playlist.isCurrentIndex(position);
					if (isTrackPlaying) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						audioService.rewind();
						if (audioCacheService != null) {
							audioCacheService.setProgress(
									playlist.getItemUri(position), 0);
						}
						changed = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(
								playlist.getItemUri(position), 0);
						changed = true;
					} else {
						changed = false;
					}
					if (changed) {
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem item1 = playlist.getItem(position);
					if (item1 != null) {
						// Deletes the cached file directly or, without a bound cache service,
						// through a DELETE intent.
						if (audioCacheService != null) {
							audioCacheService.deleteCached(item1.getUri());
						} else {
							Intent delete = new Intent(
									"com.mivorio.dev315366.app339868.AudioCache.action.DELETE",
									null, getApplicationContext(),
									AudioCacheService.class);
							delete.putExtra(
									"com.mivorio.dev315366.app339868.extra.FROM_URI",
									item1.getUri());
							startService(delete);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			result = true;
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	/**
	 * Builds the views and restores the track info and refresh state saved by onSaveInstanceState.
	 * It then gets a playlist from the manager when the resource arrays are present, builds it
	 * directly otherwise, or waits for a running load or expand to report back.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		boolean trackInfoPending = false;
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			// An inflated id of View.NO_ID lets the inflated controls keep the id from their
			// own layout.
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitleView = (TextView) inflated
						.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					try {
						trackTitleView.setTextColor(ColorParser
								.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Keep the default color
					}
				}
			}
		}

		// The controls come from the stub inflated above, so these lookups must run after it.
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

		// themeId is resolved once here and reused by onStart and by the share fallbacks.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}

		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ActionBarHelper.setup(bar, false,
					actionBarHelper.getStyle(this, "list"));
			ActionBarHelper.applyTheme(this, bar, themeId);
		}

		ListView list = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(list);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			BitmapLoader.loadBitmap(backgroundImage, getResources(),
					R.drawable.radio57121_background_image);
		}

		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7f333333);
		}

		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem = savedInstanceState
					.getParcelable("GettingTrackInfo");
			// A pending fetch or an open info dialog both count as pending info, which changes the
			// maximum age passed to loadPlaylist below.
			trackInfoPending = pendingTrackInfoItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			progressWhenReady = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");

			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");

			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}
		refreshPending = false;
		// While the manager is loading or expanding, no new request is sent and the activity waits
		// for the receiver.
		if (!Radio57121_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.hasResources(
					this,
					R.array.Radio57121_track_types,
					R.array.Radio57121_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// A normal start allows a saved playlist up to 86400000 ms (one day) old; with
				// track info pending, 0 is passed instead.
				loadPlaylist(!showingTrackInfo && !trackInfoPending ? 86400000L
						: 0L);
			} else {
				// Without the arrays that Playlist.hasResources checks for, the playlist is built
				// in place and shown at once, without a manager round trip.
				playlist = new PlaylistExpander(this)
						.setPath("Radio57121/radio_playlist_339868_315366_57121")
						.setResources(this, R.array.Radio57121_track_files,
								R.array.Radio57121_track_titles,
								R.array.Radio57121_track_descriptions,
								R.array.Radio57121_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName()).build();
				updateListAdapter(list);
			}
		} else {
			// After recreation these flags come from the saved bundle; on a fresh start they are
			// worked out from the resources.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist
						.hasResources(this,
								R.array.Radio57121_track_types,
								R.array.Radio57121_track_files);
				needRefreshAction = playlistExpandable;
			}
			// Shows the spinner again for an expand that is still running.
			if (Radio57121_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);
		ActivityTracker2.onCreate(this);

		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			lastRotationValue = display.getRotation();
		}
	}

	/**
	 * For a valid playlist index, the header comes from the item title, with a track info entry
	 * (group 6) when the item exists. Ringtone (1, which also needs telephony), notification (2),
	 * alarm (3) and share (4) entries are added according to their flags.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Row plus listOffset, e.g. row 2 with offset 3 is playlist index 5; an invalid index gets
		// no menu items.
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem selected = playlist.getItem(position);
			if (selected != null) {
				menu.setHeaderTitle(selected.getTitle());
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, info.position,
						0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2,
						info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog 0 comes from DialogFactory, 2 is the track info view with an OK button, and 3 is an
	 * indeterminate progress dialog; any other id goes to super.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case 0:
			dialog = DialogFactory.create(this);
			break;
		case 2:
			// Create the view
			LayoutInflater inflater = LayoutInflater.from(this);
			// trackInfoView is kept so onPrepareDialog and onSaveInstanceState can reach its child
			// views.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new ClearFlagClickListener(this))
					.setOnCancelListener(new CancelFlagListener2(this))
					.create();
			break;
		case 3:
			ProgressDialog trackInfoDialog = new ProgressDialog(this);
			dialog = trackInfoDialog;
			trackInfoDialog.setMessage(getString(R.string.getting_track_info));
			trackInfoDialog.setIndeterminate(true);
			trackInfoDialog.setOnCancelListener(new CancelTaskListener3(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * Share stays only when shareMenuEnabled is set, with its intent built now. Refresh stays only
	 * when needRefreshAction is set, and a spinner deferred by showRefreshProgress is applied once
	 * the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = false;

		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider share = (ShareActionProvider) shareItem
						.getActionProvider();
				share.setShareHistoryFileName("share_history.xml");
				share.setShareIntent(buildShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		result = super.onCreateOptionsMenu(menu);

		return result;
	}

	/**
	 * Cancels a running info task and drops the references to the service, the pending item and
	 * the background drawables.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();

		AudioService service = audioService;
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Row position plus listOffset gives the playlist index; negative results are ignored.
		int index = listOffset + position;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Items that set result are handled here. The rest, the shuffle items included, are also
	 * passed to ActionBarHelper and then to super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(
						audioService.getStopAction(), null,
						this, audioService.getClass());
				startService(intent);
			}
			result = true;
			break;
		case R.id.refresh:
			// The scroll position is saved before expanding, so updateListAdapter can restore it
			// when the new list arrives.
			saveListState();
			expandPlaylist();
			result = true;
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			result = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// Repeat items act, and count as handled, only with a playlist present.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			// Shows the no_current_track toast whether or not a playlist exists.
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			result = true;
			break;
		default:
			break;
		}

		if (!result) {
			result = ActionBarHelper.handleOptionsItem(this, item);
			if (!result) {
				result = super.onOptionsItemSelected(item);
			}
		}

		return result;
	}

	/**
	 * The scroll position is saved on every pause, and updateListAdapter reads it back.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();

		saveListState();

		// Cleared here and set again by onRetainNonConfigurationInstance.
		retainingInstance = false;
	}

	/**
	 * Dialog 2 is filled from the trackInfo fields. The title falls back to track_has_no_title,
	 * and artist, album, year, shoutcast and description each show their heading, divider and text
	 * only when non-empty, otherwise all three are GONE. Dialog 3 starts fetching info for
	 * pendingTrackInfoItem.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == 2) {
			// Track info dialog
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleView = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (titleView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleView.setText(trackInfoTitle);
					} else {
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeadingView = trackInfoView
						.findViewById(R.id.artist_heading);
				View artistLineView = trackInfoView
						.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.VISIBLE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.VISIBLE);
					}
					if (artistTextView != null) {
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.GONE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.GONE);
					}
					if (artistTextView != null) {
						artistTextView.setVisibility(View.GONE);
					}
				}

				View albumHeadingView = trackInfoView
						.findViewById(R.id.album_heading);
				View albumLineView = trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.VISIBLE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.VISIBLE);
					}
					if (albumTextView != null) {
						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.GONE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.GONE);
					}
					if (albumTextView != null) {
						albumTextView.setVisibility(View.GONE);
					}
				}

				View yearHeadingView = trackInfoView
						.findViewById(R.id.year_heading);
				View yearLineView = trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.VISIBLE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.VISIBLE);
					}
					if (yearTextView != null) {
						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.GONE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.GONE);
					}
					if (yearTextView != null) {
						yearTextView.setVisibility(View.GONE);
					}
				}

				View shoutcastHeadingView = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				View shoutcastLineView = trackInfoView
						.findViewById(R.id.shoutcast_line);
				TextView shoutcastrTextView = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.VISIBLE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.VISIBLE);
					}
					if (shoutcastrTextView != null) {
						shoutcastrTextView.setText(trackInfoShoutcast);
						shoutcastrTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.GONE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.GONE);
					}
					if (shoutcastrTextView != null) {
						shoutcastrTextView.setVisibility(View.GONE);
					}
				}

				View descriptionHeadingView = trackInfoView
						.findViewById(R.id.description_heading);
				View descriptionLineView = trackInfoView
						.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.VISIBLE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.VISIBLE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setText(trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted rather than run now, so the scroll happens on a later pass of
							// the UI thread, after the new text is set.
							scrollView.post(new ScrollToPositionRunnable6(this,
									scrollView));
						}
					}
				} else {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.GONE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.GONE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// Getting track info dialog
			final AudioItem item = pendingTrackInfoItem;
			if (item != null) {
				// Live streams use LocalTrackInfoTask on the URI, assets use MetadataTask on an
				// asset descriptor, and anything else uses DownloadInfoTask on the URI. Each task
				// is stored in infoTask so onDestroy can cancel it.
				if (item.getSourceType().isLive()) {
					pendingTrackInfoItem = item;

					StreamInfoListenerA streamListener = new StreamInfoListenerA(
							this, item);
					LocalTrackInfoTask localTask = new LocalTrackInfoTask(
							streamListener);
					infoTask = localTask;
					localTask.execute(new String[] { item.getUri() });
				} else {
					pendingTrackInfoItem = item;
					InfoListener trackInfoListener = new TrackInfoListenerA(
							this, item);
					if (item.isAsset()) {
						MetadataTask task = new MetadataTask(trackInfoListener);
						infoTask = task;
						try {
							String uri = item.getUri();
							// Asset paths are relative to the playlist folder when it has one,
							// e.g. folder tracks and URI a.mp3 give tracks/a.mp3.
							String dir = playlist != null ? playlist.getFolder() : null;
							if (dir != null && !"".equals(dir)) {
								uri = dir + "/" + uri;
							}
							AssetFileDescriptor afd = getAssets()
									.openFd(uri);
							task.execute(new AssetFileDescriptor[] { afd });
						} catch (IOException e) {
							// When the asset cannot be opened, the task and pending item are
							// cleared and ShowTrackInfoRunnable is posted with the item.
							e.printStackTrace();
							infoTask = null;
							pendingTrackInfoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new ShowTrackInfoRunnable(this,
										item));
							}
						}
					} else {
						DownloadInfoTask task = new DownloadInfoTask(
								trackInfoListener);
						infoTask = task;
						task.execute(new String[] { item.getUri() });
					}
				}
			} else {
				if (uiHandler != null) {
					uiHandler.post(new UnableToGetInfoRunnable(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only expandable playlists are re-read: an EXPANDED status re-runs the expansion, SAVED
	 * reloads with the one-day limit, and other statuses do nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			ActivityTracker.onRestart();
			// Check if a reload has occurred
			PlaylistStatus status = Radio57121_PlaylistManager
					.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	/**
	 * Runs after onStart and before onResume, which applies listState to the list and then clears
	 * it.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityTracker.onResume(this);

		// Brings the cache entries in line with the playlist and the player.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		loadTask = new CacheSyncTask5();
		loadTask.activity = this;
		loadTask.execute();
	}

	/**
	 * Marks that the instance is being retained across a configuration change; onPause resets the
	 * flag.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list scroll state, the pending info item, the dialog texts, the info scroll offset
	 * while the dialog is open, and the refresh flags and title that onCreate reads back under the
	 * same keys.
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
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service with its START action unless it is bound or a bind is in flight,
	 * binds the cache service, and registers each of the three receivers once. It then refreshes
	 * the controls from the service, because broadcasts sent while stopped were not received.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.onStart(this);

		ActionBar bar = getSupportActionBar();
		ActionBarHelper.applyTheme(bar, themeId);

		// Re-read on every start, so a changed default play mode is picked up on return.
		sourceType = PodcastPreferences.getDefaultPlayMode(this);

		if (!serviceBound && !bindPending) {
			bindPending = true;
			Intent intent = new Intent(
					"com.mivorio.dev315366.app339868.audio.action.START", null,
					this, AudioService.class);
			intent.putExtra(
					"com.mivorio.dev315366.app339868.extra.PLAYER_TYPE",
					3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache connection sets pendingFlag once connected and clears it when disconnected.
		if (!pendingFlag) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection,
					Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			// Initialize the broadcast receiver to receive updates from the
			// service
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev315366.app339868.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339868.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339868.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339868.broadcast.TRACK_CHANGED");

			filter.addAction("com.mivorio.dev315366.app339868.broadcast.ERROR");

			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio57121$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			// Initialize the broadcast receiver to receive updates from the
			// service
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev315366.app339868.SetRingtoneService.RINGTONE_SET");

			filter.addAction("com.mivorio.dev315366.app339868.SetRingtoneService.ERROR");

			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio57121$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			// Initialize the broadcast receiver to receive updates from the
			// Radio57121_PlaylistManager
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev315366.app339868.Radio57121.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app339868.Radio57121.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app339868.Radio57121.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app339868.Radio57121.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app339868.Radio57121.PlaylistManager.broadcast.ERROR");

			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio57121$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		refreshPlaybackUi();
	}

	/**
	 * Undoes onStart. It saves an expandable playlist unless the manager is already saving or
	 * expanding, cancels the cache sync, unbinds both services and unregisters the receivers.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// Save the playlist, if it is dynamic
		if (playlistExpandable
				&& !Radio57121_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		// Both audio binding flags are reset so the next onStart binds again.
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			bindPending = false;
		}
		if (pendingFlag) {
			unbindService(cacheConnection);
			pendingFlag = false;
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

		// Dropping the cached views makes the lazy lookups run again, and a null trackTitleView
		// makes refreshPlaybackUi rewrite the title on the next start.
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();

		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
}
