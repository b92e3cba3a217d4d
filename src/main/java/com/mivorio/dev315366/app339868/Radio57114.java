/*
 * Runs a list screen for one radio playlist and drives playback in a bound audio service. onCreate
 * builds the controls and the playlist, either directly from bundled resources or through the
 * playlist manager service, whose results arrive as broadcasts. onStart binds the audio and cache
 * services and registers three receivers that repaint the screen through its package-scope fields;
 * onStop undoes this and saves the playlist. Taps, list clicks and context menu entries become
 * intents to the audio, cache and ringtone services. A track info dialog fetches metadata with
 * background tasks and survives recreation through saved instance state.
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

public class Radio57114 extends SherlockListActivity implements View.OnClickListener {
	private static boolean initialized = true;
	
	private View trackInfoView;

	/**
	 * Scroll offset of the track info dialog's scroll view, captured in onSaveInstanceState and
	 * restored from saved state in onCreate; resetTrackInfoScroll sets it back to zero.
	 */
	int trackInfoScrollY;
	/**
	 * These values fill the track info dialog, where each null or empty one hides its heading,
	 * divider and text; all of them are kept across recreation in the saved state.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	
	/**
	 * Item whose info is being fetched: set by the track info context entry, read when dialog 3 is
	 * prepared, saved as GettingTrackInfo, and cleared when its asset cannot be opened or the
	 * screen is destroyed.
	 */
	AudioItem trackInfoItem;
	
	/**
	 * Running info fetch, stored so onDestroy can cancel it with interruption.
	 */
	TrackInfoTask trackInfoTask;

	/**
	 * Replaced by a fresh task on every onResume, with any previous one cancelled first, and
	 * cancelled again in onStop.
	 */
	private CacheRefreshTaskAlt refreshTask;
	/**
	 * True when the track type and file resources exist; the playlist then goes through the
	 * manager service, is saved on stop and is reread on restart.
	 */
	private boolean playlistExpandable;
	
	/**
	 * When set, the next updateListView may restart playback from the first track and then clears
	 * it; onCreate starts it false.
	 */
	boolean pendingListRefresh;
	private boolean retainingConfiguration;

	/**
	 * List scroll state carried from onRestoreInstanceState to onResume, where it is applied once
	 * and dropped.
	 */
	private Parcelable listState;

	/**
	 * Refresh action in the options menu; null until the menu is built, and null when the menu has
	 * no refresh entry.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * Records a progress request made before the refresh item existed, so onCreateOptionsMenu can
	 * show it later; it is kept across recreation.
	 */
	private boolean startProgressWhenActionReady;

	/**
	 * Keeps the refresh entry in the options menu; it is set when the playlist is expandable.
	 */
	private boolean needRefreshAction;

	/**
	 * True while the track info dialog shows results; it decides what onPrepareDialog fills and
	 * what onSaveInstanceState captures.
	 */
	boolean showingTrackInfo;

	/**
	 * Added to list positions to get playlist indexes in the click and context menu handlers.
	 */
	private int playlistOffset;
	
	/**
	 * The screen's playlist; isPlayingPlaylist compares it with the service's to decide whether
	 * controls and broadcasts apply.
	 */
	Playlist playlist;

    /**
     * Starts at -1 and is filled once in onCreate from ActionBarHelper.getThemeId; it is passed to
     * the action bar theme and title helpers.
     */
    int contextMenuOffset = -1;

	/* package scope */ ArtworkLoadTask artworkTask;

	/* package scope */ SeekBar seekBar;
	/* package scope */ TextView currentTimeView;
	
	/**
	 * These views are looked up lazily, and some are cleared in onStop or playTrack so they are
	 * found again in the current layout.
	 */
	private TextView trackTitleView;
	private ImageView backgroundImageView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	
	/**
	 * Bound audio service; null before a connection and after onDestroy, so callers check it
	 * directly or through isPlayingPlaylist.
	 */
	AudioService audioService;
	private Radio57114$AudioServiceReceiver audioServiceReceiver;
	/**
	 * True while the cache service is bound; it guards the bind in onStart and the unbind in
	 * onStop.
	 */
	boolean serviceBound;
	
	/**
	 * Cache service when bound; download, cancel and delete actions call it directly and otherwise
	 * send intents to the service.
	 */
	AudioCacheService audioCacheService;
	
	/**
	 * Default play mode, reread from preferences on each onStart.
	 */
	private SourceType playbackSource = SourceType.STREAM;
	
	/**
	 * One reused toast, so rapid mode changes replace its text instead of queueing new toasts.
	 */
	private Toast toast = null;

	private Radio57114$SetRingtoneReceiver setRingtoneReceiver;

	/**
	 * serviceConnected and bindingPending together keep onStart and playTrack from binding the
	 * audio service twice; onStop resets both after unbinding.
	 */
	boolean serviceConnected = false;
	
	private boolean bindingPending = false;
	
	/**
	 * These flags decide which entries the long-press menu offers and whether the share action
	 * appears in the options menu.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareVisible = false;

	boolean blinkVisible = false;

	/**
	 * Current repeat mode, cycled by the repeat indicator and set by the repeat menu entries.
	 */
	private RepeatMode repeatMode = RepeatMode.OFF;

	private Radio57114$PlaylistManagerReceiver playlistManagerReceiver;
	
	private static ThemeHelper themeHelper = new ThemeHelper();
	
	/**
	 * Handler of the thread that built the screen, used to post the track info fallbacks.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * Display rotation read at the end of onCreate.
	 */
	private int displayRotation = -1;

	/* package scope */ String statusText;

	/**
	 * These connections are handed to bindService for the audio and cache services and to
	 * unbindService in onStop.
	 */
	private ServiceConnection audioServiceConnection = new PlayerServiceConnection(this);
	
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection3(this);
	
	/**
	 * Ticker wrapped around BlinkRunnable3; it is started while paused and stopped in the other
	 * playback states.
	 */
	ProgressTicker progressTicker;
	
	/* package scope */ Runnable progressUpdater;
	
	/**
	 * Both runnables are built in the constructor, so the receivers and refreshPlaybackUi can use
	 * them from the first callback.
	 */
	public Radio57114() {
		final Runnable updateStateRunnable = new BlinkRunnable3(this);
		progressTicker = new ProgressTicker(updateStateRunnable);

		progressUpdater = new ProgressUpdateRunnable2(this);
	}
	
	/* package scope */ static String formatTime(int ms) {
		// Delegates to TimeFormatter; the receivers pass it positions taken from the service.
		return TimeFormatter.format(ms);
	}

	/**
	 * Builds a one-line description of an item and wraps it in the listening_to string. With a
	 * title, the artist, album and year follow in parentheses, joined by commas and skipping empty
	 * ones: title Song, artist Band and year 1999 give Song (Band, 1999). Without a title the uri
	 * is used instead, and a null item still yields the wrapped empty text.
	 */
	private String getNowPlayingText(AudioItem audioItem) {
		String nowPlaying = "";
		if (audioItem != null) {
			String title = audioItem.getTitle();
			if (title != null && title.length() > 0) {
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();
				
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				
				nowPlaying = title;
	
				if (hasArtist || hasAlbum || hasYear) {
					nowPlaying += " (";
	
					if (hasArtist) {
						nowPlaying += artist;
	
						if (hasAlbum) {
							nowPlaying += ", " + album;
						}
	
						if (hasYear) {
							nowPlaying += ", " + year;
						}
					} else if (hasAlbum) {
						nowPlaying += album;
	
						if (hasYear) {
							nowPlaying += ", " + year;
						}
					} else if (hasYear) {
						nowPlaying += year;
					}
	
					nowPlaying += ")";
				}
	
				// When the item's uri is shareable, it is appended after a space.
				if (audioItem.isUriShown()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += audioItem.getUri();
				}
			} else {
				String uri = audioItem.getUri();
				if (uri != null && uri.length() > 0) {
					nowPlaying = audioItem.getUri();
				}
			}
		}
		
		nowPlaying = getString(R.string.listening_to, nowPlaying);
		
		return nowPlaying;
	}
	
	/**
	 * Checks run in order: external storage mounted, a playlist, a valid index, a non-live item,
	 * and phone service for ringtones; the first failure shows a long toast and nothing starts.
	 * Otherwise SetRingtoneService is started with the item, the playlist folder and the sound
	 * type.
	 */
	private void setAsSound(int offset, int soundType) {
		final String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem audioItem = null;
				if (playlist.isValidIndex(offset)) {
					audioItem = playlist.getItem(offset);
				}
				
				if (audioItem != null) {
					if (audioItem.getSourceType().isLive()) {
						// getSoundTypeName accepts only the three RingtoneManager types that the
						// callers pass.
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
					} else if (!hasPhoneService() && soundType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
						setRingtoneIntent.putExtra("com.mivorio.dev315366.app339868.SetRingtoneService.AUDIO_ITEM", audioItem);
						setRingtoneIntent.putExtra("com.mivorio.dev315366.app339868.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						setRingtoneIntent.putExtra("com.mivorio.dev315366.app339868.SetRingtoneService.RINGTONE_TYPE", soundType);
						startService(setRingtoneIntent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks the manager to load the saved JSON playlist; maxAge is in milliseconds, so 86400000 is
	 * 24 hours. The receiver handles PLAYLIST_LOADED and PLAYLIST_NOT_LOADED.
	 */
	private void startPlaylistLoad(long maxAge) {
		Intent loadIntent = new Intent("com.mivorio.dev315366.app339868.Radio57114.PlaylistManager.action.LOAD", null, this, Radio57114_PlaylistManager.class);
		loadIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", "Radio57114_playlist.json");
		loadIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(loadIntent);
	}
	
	/* package scope */ void updateListView(ListView lv) {
		// The adapter is created once and afterwards only given the current playlist, so the list
		// keeps one adapter across reloads.
		if (lv != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio57114));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Restores the position written by saveListPosition; with nothing saved the list
			// starts at row 0 with offset 0.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				
				getListView().setSelectionFromTop(index, top);
			}
			
			if (pendingListRefresh && playlist != null && audioService != null) {
				boolean newListCompatible = playlist.matches(audioService.getPlaylist());
				// Playback restarts from the first track when the service is playing, or when it
				// is paused on a playlist that does not match the new one; in every case the
				// pending flag is cleared.
				if (audioService.isPlaying() || (audioService.isPaused() && !newListCompatible)) {
					playTrack(0);
				}

				pendingListRefresh = false;
			}
		}
	}
	
	/**
	 * Applies the mode to both the screen's and the service's playlist, persists its name under
	 * PLAYLIST_MODE and toasts a non-empty message; getPlaybackMode then reads it back from the
	 * screen's playlist.
	 */
	private void setPlaylistMode(PlaylistMode mode, String msg) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist audioServicePlaylist = audioService != null ? audioService.getPlaylist() : null; 
		if (audioServicePlaylist != null) {
			audioServicePlaylist.setPlaylistMode(mode);
		}
		
		// This named preferences file is separate from the per-activity preferences used for the
		// list position.
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339868.AudioActivity", MODE_PRIVATE);
		
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}
	
	/**
	 * Same pattern as setPlaylistMode, for repeat: the field, the service, the playlist and the
	 * REPEAT_MODE preference, then an optional toast.
	 */
	private void setRepeatMode(RepeatMode mode, String msg) {
		repeatMode = mode;
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339868.AudioActivity", MODE_PRIVATE);
		
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}

	/**
	 * A null or empty message shows nothing.
	 */
	private void showToast(String msg) {
		if (msg != null && msg.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			
			if (toast != null) {
				toast.setText(msg);
				toast.show();
			}
		}
	}
	
	/* package scope */ void updatePlayPauseButtons(boolean isStarting) {
		// showPlay is true only when starting and this screen's playlist is the playing one; then
		// play is hidden and pause shown, otherwise the reverse. Both buttons are looked up on
		// first use.
		boolean showPlay = isStarting && isPlayingPlaylist();
		
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		
		if (playButton != null) {
			if (showPlay) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		
		if (pauseButton != null) {
			if (showPlay) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	// True when the cache service has a local file for the given uri.
	/* package scope */ boolean isCachedFile(String uri) {
		// A missing cache service or a null or empty uri gives false without touching the file
		// system.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getCachedFilePath(uri)).exists();
	}
	
	/**
	 * Selects a track and asks the service to play it. The index is set on the playlist, the item
	 * is read through the list adapter, which must already be set, and the service gets the
	 * playlist with auto-play off before a play intent carrying TRACK_INDEX starts it. When the
	 * audio service is not connected, the same intent also binds it; otherwise the screen repaints
	 * at once.
	 */
	void playTrack(int offset) {
		if (playlist != null) {
			playlist.setCurrentIndex(offset);
		}
		
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(offset);
		
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoPlay(false);
			
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev315366.app339868.extra.TRACK_INDEX", offset);
			startService(intent);
			
			// Clearing the title view makes refreshPlaybackUi write the title again, since it only
			// does so while this reference is null.
			trackTitleView = null;
			
			if (!serviceConnected) {
				bindingPending = true;
				bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);	// unbindService() is called in onStop()
			} else {
				refreshPlaybackUi();
			}
		}
	}
	
	// Hands the new playlist to the audio service, keeping its current track and player state.
	/* package scope */ void applyPlaylistToService(Playlist newPlaylist) {
		// Carries the service's current track into a new playlist. With no service playlist the
		// new one is installed as is; when the service's list equals the screen's in content, only
		// the player state is copied. Otherwise the new list must match the service's or nothing
		// happens; the service's index is kept while it still points at the current item, else
		// that item is searched in the new list by item, then by uri. Example: the current item
		// sits at 5 in the new list, so index 5 is set.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				if (!servicePlaylist.contentEquals(playlist)) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOf(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The player state is copied whenever the service holds a playlist, including when
				// the index is left alone.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}
	
	/* package scope */ void setCurrentTime(String timeString) {
		// The view is found on first use; when the layout has none the call does nothing.
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		
		if (currentTimeView != null) {
			currentTimeView.setText(timeString);
		}
	}

	private String getSoundTypeName(int soundType) {
		String name;

		switch (soundType) {
		case RingtoneManager.TYPE_ALARM :
			name = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION :
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE :
			name = getString(R.string.ringtone);
			break;
		default :
			// Any other type is rejected by throwing.
			throw new IllegalArgumentException("Invalid type: " + soundType);
		}

		return name;
	}
	
	/* package scope */ void setTrackTitle(String title) {
		// statusText is stored even when no title view exists, so it survives in saved state and
		// the receivers can compare it with the no-track string.
		statusText = title;
		
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}
	
	/**
	 * Rebuilds the playlist from bundled resources through the manager. A partial list built from
	 * the asset path is placed in the manager's static slot, then the service is started with the
	 * resource array ids, the JSON file name and the save flag, and refresh progress stays shown
	 * until the receiver gets PLAYLIST_EXPANDED or an expansion error. When no partial list can be
	 * built, a toast is shown and the list is redrawn with the current playlist.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent("com.mivorio.dev315366.app339868.Radio57114.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio57114_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist partialList = expander.setPath("Radio57114/radio_playlist_339868_315366_57114")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaybackMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
		if (partialList != null) {
			Radio57114_PlaylistManager.setPlaylist(partialList);
			expandIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILES_RES_ID", 
					R.array.Radio57114_track_files);
			expandIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.TITLES_RES_ID", 
					R.array.Radio57114_track_titles);
			expandIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
					R.array.Radio57114_track_descriptions);
			expandIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
					R.array.Radio57114_track_types);
			expandIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", "Radio57114_playlist.json");
			expandIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			
			updateListView(getListView());
		}
	}
	
	/* package scope */ final PlaylistMode getPlaybackMode() {
		// The mode comes from the screen's playlist, else from the service, else SEQUENTIAL.
		PlaylistMode mode = null;
		
		if (mode == null) {
			if (playlist != null) {
			// get the saved mode
				mode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		
		return mode;
	}

	private void saveListPosition() {
		// Stores the first visible row and how far that row sits from the list's top, which
		// updateListView passes to setSelectionFromTop; with no rows the offset is 0. The player
		// state and current index are stored too when a playlist exists.
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);

		//this is the offset of the child with respect to the top of the screen
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				
				editor.commit();
			}
		}
	}

	final boolean isPlayingPlaylist() {
		// The shared guard: true only when the service exists and holds a playlist matching the
		// screen's.
		return audioService != null && playlist != null &&
				playlist.matches(audioService.getPlaylist());
	}
	
	private boolean hasPhoneService() {
		TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		
		// A missing TelephonyManager counts as phone service; otherwise any phone type other than
		// none does.
		return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * Share text comes from the first available source: the service's current track text, unless
	 * it is the no-track string, plus the uri when the item shows it; else the playlist's current
	 * item; else the listening_to string around the title from ActionBarHelper.
	 */
	private Intent createShareIntent() {
		// Create the share intent
		String nowPlaying = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String nowPlayingText = audioService.getNowPlayingText();
			if (nowPlayingText != null && nowPlayingText.length() > 0 && !nowPlayingText.equals(getString(R.string.no_track))) {
				nowPlaying = getString(R.string.listening_to, nowPlayingText);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null) {
				if (audioItem.isUriShown()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += audioItem.getUri();
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			nowPlaying = getNowPlayingText(playlist.getCurrentItem());
		}
		if (nowPlaying.length() == 0) {
			nowPlaying = getString(R.string.listening_to, ActionBarHelper.getTitle(this, contextMenuOffset));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		return shareIntent;
	}
	
	/**
	 * Until the refresh item exists, the request is remembered and onCreateOptionsMenu applies it.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenActionReady = false;
		} else {
			startProgressWhenActionReady = true;
		}
	}

	/* package scope */ final void hideRefreshProgress() {
		// The flag is cleared too, so a menu built later does not start the progress again.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}

		startProgressWhenActionReady = false;
	}

	/* package scope */ final void refreshPlaybackUi() {
		// Repaints only for this screen's own playlist. The title is written only when no title
		// view is cached, and a position of -1 shows 0:00. While playing, progressUpdater is
		// posted after 1000 ms on the time view that setCurrentTime has just looked up, so updates
		// start only if the layout has that view.
		if (audioService != null && isPlayingPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int currentPosition = audioService.getPosition();
				if (currentPosition != -1) {
					setCurrentTime(formatTime(currentPosition));
				} else {
					setCurrentTime("0:00");
				}

				if (audioService.isPlaying()) {
					if (currentTimeView != null) {
						currentTimeView.postDelayed(progressUpdater, 1000);
					}
				}
			} else {
				setCurrentTime("0:00");
			}

			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	final void savePlaylist() {
		Intent saveIntent = new Intent("com.mivorio.dev315366.app339868.Radio57114.PlaylistManager.action.SAVE", null, this, Radio57114_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", "Radio57114_playlist.json");
		// The manager reads the playlist from its static slot, so it is stored there before the
		// service starts.
		Radio57114_PlaylistManager.setPlaylist(playlist);
		startService(saveIntent);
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
	
	@Override
	public void onClick(View view) {
		// Play, pause and stop become intents to the audio service; play first hands it this
		// screen's playlist, with the current index (0 without a playlist) and player type 3.
		// Previous and next go through the service only when it plays this playlist; otherwise
		// they move the local index and redraw the list.
		if (view != null) {
			int id = view.getId();
			
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					playIntent.putExtra("com.mivorio.dev315366.app339868.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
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
				if (isPlayingPlaylist()) {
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
				if (isPlayingPlaylist()) {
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
				// Shuffle toggles against the mode getPlaybackMode reports; repeat cycles OFF,
				// ONE_TRACK, ALL_TRACKS and back to OFF.
				if (getPlaybackMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;

		// Items carry the list position as their id, so playlistOffset is added again to get the
		// playlist index, and the group id picks the action.
		int itemId = item.getItemId();
		
		if (itemId != AdapterView.INVALID_POSITION) {
			int offset = playlistOffset + itemId;
			switch (item.getGroupId()) {
			// Each case marks the item handled even when its feature flag is off, so those
			// selections never reach the superclass.
			case 1 : { // ringtone
				handled = true;
				if (ringtoneEnabled) {
					setAsSound(offset, RingtoneManager.TYPE_RINGTONE);
				}
			}
			break;
			case 4 : { // share
				handled = true;
				Intent shareIntent = null;
				if (shareEnabled) {
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(offset);
						if (audioItem != null) {
							String nowPlaying = getNowPlayingText(audioItem);
							if (nowPlaying.length() == 0) {
								nowPlaying = getString(R.string.listening_to, ActionBarHelper.getTitle(this, contextMenuOffset));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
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
			case 2 : { // notification sound
				handled = true;
				if (notificationEnabled) {
					setAsSound(offset, RingtoneManager.TYPE_NOTIFICATION);
				}
			}
			break;
			case 3 : { // alarm sound
				handled = true;
				if (alarmEnabled) {
					setAsSound(offset, RingtoneManager.TYPE_ALARM);
				}
			}
			break;
			// Storing the item and showing dialog 3 starts the fetch, since onPrepareDialog for
			// that id launches the task.
			case 6 : { // track info
				handled = true;
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(offset);
					if (audioItem != null) {
						audioItem.getSourceType().isLive();
						trackInfoItem = audioItem;
						showDialog(3);
					}
				}
			}
			break;
			case 11 : { // download and play
				handled = true;
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(offset);
					// Downloads need a downloadable, non-live item; with a bound cache service the
					// call is direct, otherwise a DOWNLOAD intent carries the uri and the
					// auto-play choice.
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSourceType().isLive()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, true);
						} else {
							Intent intent = new Intent("com.mivorio.dev315366.app339868.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app339868.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.mivorio.dev315366.app339868.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
			}
			break;
			case 12 : { // download only
				handled = true;
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(offset);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSourceType().isLive()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.mivorio.dev315366.app339868.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app339868.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.mivorio.dev315366.app339868.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
			}
			break;
			case 13 : { // cancel download
				handled = true;
				// Cancelling goes only through the bound cache service.
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(offset);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
			}
			break;
			// Play and resume both go through playTrack.
			case 14 : { // play
				handled = true;
				playTrack(offset);
			}
			break;
			case 15 : { // resume
				handled = true;
				playTrack(offset);
			}
			break;
			case 16 : { // pause
				handled = true;
				// Pause and stop act only when the chosen row is the current track of the playlist
				// that the service holds.
				if (audioService != null && playlist != null) {
					boolean currentTrack =playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(offset);
					if (currentTrack) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}
			}
			break;
			case 17 : { // stop
				handled = true;
				if (audioService != null && playlist != null) {
					boolean currentTrack =playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(offset);
					if (currentTrack) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}
			}
			break;
			case 18 : { // put on hold
				// On the current track the service rewinds and the cached progress is reset to 0;
				// on other tracks only the cached progress is reset, which needs the cache
				// service. The list is redrawn whenever either happened.
				handled = true;
				if (audioService != null && playlist != null) {
					boolean currentTrack = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(offset);
					boolean clearUi = false;
					if (currentTrack) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						audioService.rewind();
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(offset), 0);
						}
						clearUi = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItemUri(offset), 0);
						clearUi = true;
					}
					if (clearUi) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
			break;
			case 19 : { // delete cached file
				// Deleting goes directly to the cache service when bound, and otherwise through a
				// DELETE intent with the uri.
				handled = true;
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(offset);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCached(audioItem.getUri());
						} else {
							Intent intent = new Intent("com.mivorio.dev315366.app339868.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app339868.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
			}
			break;
			}
		}

		// Only unknown groups or an invalid position reach the superclass.
		if (!handled) {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	/**
	 * Builds the controls and theme, restores saved dialog and status state, then chooses how the
	 * playlist arrives. When the manager is idle and resources exist, an asynchronous load starts
	 * and the list fills once the receiver gets the result; without those resources the playlist
	 * is built here and shown at once. When the manager is busy, only the refresh flags are set,
	 * and progress is shown if it is expanding.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// Inflate the appropriate control
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// With NO_ID the inflated controls keep the ids from their own layout, which the
			// button lookups below rely on.
			stub.setInflatedId(View.NO_ID);
			View v = stub.inflate();
			if (v == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) v.findViewById(R.id.track_title);
				if (trackTitle != null) {
					// A colour the parser rejects leaves the title in its default colour.
					try {
						trackTitle.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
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
		
		if (contextMenuOffset == -1) {
		  contextMenuOffset = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setup(actionBar, false, themeHelper.getStyle(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, contextMenuOffset);
		}

		ListView listView = getListView();

		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);
		
		backgroundImageView = (ImageView) findViewById(R.id.background_image);
		if (backgroundImageView != null) {
			BitmapLoader.loadBitmap(backgroundImageView, getResources(), R.drawable.radio57114_background_image);
		}
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(2134061875);
		}

		boolean restoringState = false;

		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			
			// A pending or shown track info counts as restoring state, which changes the max age
			// of the load below.
			restoringState = trackInfoItem != null || showingTrackInfo;
			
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
			
			startProgressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		pendingListRefresh = false;
				
		if (!Radio57114_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.hasResources(this, 
					R.array.Radio57114_track_types, 
					R.array.Radio57114_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Only accept a day-old saved playlist when no track info is being restored.
				boolean needNewList = !showingTrackInfo && !restoringState;
				// 86400000 ms is 24 × 60 × 60 × 1000, one day.
				long maxAge = needNewList ? 86400000L : 0;
				startPlaylistLoad(maxAge);
			} else {
				PlaylistExpander expander = new PlaylistExpander(this);
				playlist = expander.setPath("Radio57114/radio_playlist_339868_315366_57114")
					.setResources(this, 
							R.array.Radio57114_track_files, 
							R.array.Radio57114_track_titles, 
							R.array.Radio57114_track_descriptions,
							R.array.Radio57114_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(getPlaybackMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(getClass().getName())
					.build();
	
				updateListView(listView);
			}
		} else {
			// On recreation the restored flags are kept; only a fresh start recomputes them.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.hasResources(this, 
						R.array.Radio57114_track_types, 
						R.array.Radio57114_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio57114_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		// Hardware volume keys then adjust the music stream on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityTracker.onCreate(this);
		ActivityTracker2.onCreate(this);

		Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		if (d != null) {
			displayRotation = d.getRotation();
		}
	}

	/**
	 * info.position is used as the item id, and playlistOffset is added again when an item is
	 * chosen. Entries appear only for a valid playlist index, and the ringtone entry also needs
	 * phone service.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int offset = info.position + playlistOffset;

		if (playlist != null && playlist.isValidIndex(offset)) {
			AudioItem audioItem = playlist.getItem(offset);
			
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
	 * Dialog 3 is the indeterminate progress shown while info is fetched, with
	 * TaskCancelOnDismissListenerAlt on cancel; dialog 2 shows the fetched fields in the inflated
	 * info layout that onPrepareDialog fills.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case 0: // waiting
			dialog = DialogFactory.create(this);
			break;

		case 2 : { // track info
			// The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach its
			// fields and scroll view.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new ResetFlagOnClickListenerAlt(this))
				.setOnCancelListener(new ResetFlagOnCancelListenerAlt(this))
				.create();
		}
		break;

		case 3 : { // getting track info
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;

			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new TaskCancelOnDismissListenerAlt(this));
		}
		break;

		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);

		// The share provider gets an intent built now, so its text reflects the track at menu
		// creation.
		if (shareVisible) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");
				provider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}

		menuInflater.inflate(R.menu.default_options_menu, menu);
		
		// The refresh item is kept only when needed, and a progress request made earlier is
		// applied now that it exists.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenActionReady) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		
		AudioService service = audioService;

		// A running info fetch is cancelled, the service reference dropped and the background
		// image drawables released.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		
		trackInfoItem = null;
		
		audioService = null;
		
		if (backgroundImageView != null) {
			backgroundImageView.setImageDrawable(null);
			backgroundImageView.setBackgroundDrawable(null);
			backgroundImageView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// A negative index is ignored.
		int offset = playlistOffset + position;

		if (offset >= 0) {
			playTrack(offset);
		}

		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		// Shuffle entries leave handled false, so they also reach ActionBarHelper and the
		// superclass; repeat entries count as handled only with a playlist.
		switch (item.getItemId()) {
		case R.id.stop : {
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}

			handled = true;
		}
		break;
		
		case R.id.refresh :
			// The position is saved before expanding, so updateListView can restore it when the
			// new list arrives.
			saveListPosition();

			expandPlaylist();
			
			handled = true;
			break;
		
		case R.id.share :
			startActivity(createShareIntent());
			
			handled = true;
			break;

		case R.id.shuffle_mode_on :
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off :
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;

		case R.id.repeat_mode_off :
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_single :
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_all :
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;

		case R.id.goto_current_track :
			if (playlist != null) {
				AudioService service = audioService;
			}

			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}

		if (!handled) {
			handled = ActionBarHelper.handleOptionsItem(this, item);
		}

		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();

		// Saving here keeps the position current for the next updateListView.
		saveListPosition();

		retainingConfiguration = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {
		case 2: { // track info
			// Filled only while results are shown and the view exists. The title falls back to a
			// fixed string, and each of artist, album, year, stream info and description is shown
			// with its heading and divider only when non-empty, and hidden otherwise.
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView;
				
				View artistHeading;
				View artistLine;
				
				textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				} 
				
				artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				artistLine = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {	
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {	
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {	
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
	
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {	
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				View descHeading = trackInfoView.findViewById(R.id.description_heading);
				View descLine = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descHeading != null) {
						descHeading.setVisibility(View.VISIBLE);
					}
					
					if (descLine != null) {
						descLine.setVisibility(View.VISIBLE);
					}
					
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						
						ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						
						if (sv != null) {
							// The scroll view runs ScrollToPositionRunnableAlt on a later pass of
							// the message queue, after the text set above.
							sv.post(new ScrollToPositionRunnableAlt(this, sv));
						}
					}
				} else {	
					if (descHeading != null) {
						descHeading.setVisibility(View.GONE);
					}
					
					if (descLine != null) {
						descLine.setVisibility(View.GONE);
					}
					
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		}
		break;

		case 3: { // getting track info
			// Chooses the fetcher by source: live items use LocalTrackInfoTask on the uri, assets
			// a MetadataTask on a file descriptor, and anything else a DownloadInfoTask on the
			// uri. Each task is stored so onDestroy can cancel it.
			AudioItem item = trackInfoItem;
			
			if (item != null) {
				boolean isLive = item.getSourceType().isLive();
				if (isLive) {
					trackInfoItem = item;
					StreamInfoUpdater updater = new StreamInfoUpdater(this, item);
					LocalTrackInfoTask streamTask = new LocalTrackInfoTask(updater);
					trackInfoTask = streamTask;
					streamTask.execute(item.getUri());
				} else {
					trackInfoItem = item;
					MetadataUpdater metadataUpdater = new MetadataUpdater(this, item);
					if (item.isAsset()) {
						MetadataTask metadataTask = new MetadataTask(metadataUpdater);
						trackInfoTask = metadataTask;
						try {
							String from = item.getUri();
							// An asset path is the playlist folder, a slash and the uri, so folder
							// music and uri a.mp3 give music/a.mp3; with no folder the uri is used
							// alone.
							String path = playlist != null ? playlist.getFolder() : null;
							if (path != null && !"".equals(path)) {
								String fold = path + "/";
								from = fold + from;
							}
							AssetFileDescriptor afd = getAssets().openFd(from);
							metadataTask.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();
							
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new TrackInfoUpdaterAlt(this, item));
							}
						}
					} else {
						DownloadInfoTask downloadTask = new DownloadInfoTask(metadataUpdater);
						trackInfoTask = downloadTask;
						downloadTask.execute(item.getUri());
					}
				}
			} else {
				// Without an item, ErrorToastRunnable3 is posted and no task starts.
				if (handler != null) {
					handler.post(new ErrorToastRunnable3(this));
				}
			}
		}
		break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only an expandable playlist is reread: an EXPANDED status expands again, and a SAVED one
		// reloads with a one-day max age.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio57114_PlaylistManager.readStatus(this);
			
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				startPlaylistLoad(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// Held until onResume, when the list view applies it.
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

		// Any earlier refresh task is cancelled before a new one is started with this screen as
		// its target.
		if (refreshTask != null) {
			refreshTask.cancel(true);
		}
		refreshTask = new CacheRefreshTaskAlt();
		refreshTask.radio = this;
		refreshTask.execute();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfiguration = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The list state is also kept in the field.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		// The scroll offset is captured only while results are shown and the view exists;
		// otherwise no offset is written.
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View sv = trackInfoView.findViewById(R.id.scrollview);
				if (sv != null) {
					trackInfoScrollY = sv.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		
		outState.putString("TrackInfoTitle", trackInfoTitle);
		
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		
		outState.putString("TrackInfoArtist", trackInfoArtist);
		
		outState.putString("TrackInfoYear", trackInfoYear);
		
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		
		outState.putString("TrackInfoDescription", trackInfoDescription);
		
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenActionReady);
		
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service unless it is connected or a bind is pending, binds the cache
	 * service, and registers the three receivers, each once per start since onStop clears their
	 * references. The final refreshPlaybackUi repaints from the service if it is already
	 * connected.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.onStart(this);

		ActionBar actionBar = getSupportActionBar();
		
		ActionBarHelper.applyTheme(actionBar, contextMenuOffset);
		
		playbackSource = PodcastPreferences.getDefaultPlayMode(this);

		if (!serviceConnected && !bindingPending) {
			bindingPending = true;
			Intent playIntent = new Intent("com.mivorio.dev315366.app339868.audio.action.START", null, this, AudioService.class);
			// Player type 3 is the same value the play button sends.
			playIntent.putExtra("com.mivorio.dev315366.app339868.extra.PLAYER_TYPE", 3);
			bindService(playIntent, audioServiceConnection, BIND_AUTO_CREATE);	// unbindService() is called in onStop()
		}

		if (!serviceBound) {
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339868.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339868.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339868.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339868.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339868.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio57114$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339868.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app339868.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio57114$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339868.Radio57114.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app339868.Radio57114.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app339868.Radio57114.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app339868.Radio57114.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app339868.Radio57114.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio57114$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		refreshPlaybackUi();
	}

	/**
	 * Mirrors onStart: saves the playlist unless the manager is already saving or expanding,
	 * cancels the refresh task, unbinds both services, unregisters the receivers and drops cached
	 * views so the next start looks them up again.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable && !Radio57114_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (refreshTask != null) {
			refreshTask.cancel(true);
			refreshTask = null;
		}

		if (serviceConnected) {
			unbindService(audioServiceConnection);	// Not the same as calling stopService
			serviceConnected = false;
			bindingPending = false;
		}

		if (serviceBound) {
			unbindService(cacheServiceConnection);
			serviceBound = false;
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
		AudioService service = audioService;
	}

	/*
	 * The helper classes reach these members through the static names below.
	 */

	/* package scope */ static boolean cacheFileExists(Radio57114 radio, String uri) {
		// Through isCachedFile, a missing cache service or an empty uri gives false.
		return radio.isCachedFile(uri);
	}

	/* package scope */ static void clearTrackInfoItem(Radio57114 radio) {
		radio.trackInfoItem = null;
	}

	/**
	 * The repeat mode the service is given when the screen connects; playlists start with it too.
	 */
	/* package scope */ static RepeatMode defaultRepeatMode() {
		return RepeatMode.OFF;
	}

	/* package scope */ static void resetTrackInfoScroll(Radio57114 radio) {
		radio.trackInfoScrollY = 0;
	}

	/* package scope */ static void clearTrackInfoTask(Radio57114 radio) {
		radio.trackInfoTask = null;
	}

	/* package scope */ static void setCurrentTimerText(Radio57114 radio, String timeString) {
		radio.setCurrentTime(timeString);
	}
}
