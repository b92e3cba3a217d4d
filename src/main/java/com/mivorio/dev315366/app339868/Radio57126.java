/*
 * Shows one radio playlist as a list and turns user actions into start-service intents: playback
 * goes to AudioService, downloads and deletes go to AudioCacheService, and loading, expanding and
 * saving go to the playlist manager service. Results come back asynchronously through registered
 * receivers, which call package-private methods such as setTrackTitle, refreshPlaybackUi,
 * syncPlaylist and refreshList. onCreate either asks the manager for a saved copy or builds the
 * list directly, and onStart binds the services and registers the receivers before those callbacks
 * can arrive. Shared state lives in fields such as playlist, audioService and statusText, and the
 * static helpers at the end wrap access to them for other classes.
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

/**
 * List activity for one radio playlist with play, pause and stop controls, the twin of Radio57127
 * (same layout, menus and dialogs) with its own playlist manager, resources and helper classes.
 * While started it binds AudioService and AudioCacheService and registers three broadcast
 * receivers, and onStop undoes both. List row positions become playlist indexes by adding
 * listOffset.
 */
public class Radio57126 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Static, so one instance serves every Radio57126; onCreate uses it for the action bar style
	 * of the "list" layout.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();

	/**
	 * -1 means not yet resolved; onCreate fills it once from ActionBarHelper, and later theming
	 * calls reuse it.
	 */
	int themeId = -1;
	
	/**
	 * Checked in onStart so the cache service is bound only once, and in onStop so only a bound
	 * connection is unbound; onStop clears it.
	 */
	boolean audioCacheBound;
	private Radio57126$AudioServiceReceiver audioReceiver;
	AudioService audioService;
	Playlist playlist;
	/**
	 * Added to a list position to get a playlist index. No code here assigns it, so it stays 0:
	 * row 3 maps to index 3.
	 */
	private int listOffset;
	/**
	 * When false, onCreateOptionsMenu removes the refresh item. Saved and restored with the
	 * instance state.
	 */
	private boolean needRefreshAction;
	
	/**
	 * Cleared in onStop after unbinding, and read by onStart and playTrack to decide whether a new
	 * bind is needed.
	 */
	boolean serviceBound = false;
	/**
	 * Set when a bind is issued, so that onStart does not issue a second bind while the first is
	 * still pending; reset on unbind.
	 */
	private boolean bindRequested = false;
	AudioCacheService audioCacheService;
	private Radio57126$SetRingtoneReceiver ringtoneReceiver;
	private Radio57126$PlaylistManagerReceiver playlistReceiver;
	
	private RadioCacheSyncTask57126 cacheSyncTask;

	/**
	 * These three are false and never change here, so their context-menu entries and actions stay
	 * off; only sharing is enabled.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;

	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingInstance;

	/**
	 * Written in onSaveInstanceState and onRestoreInstanceState, then applied once to the list in
	 * onResume and cleared so that later resumes keep the user's scroll.
	 */
	private Parcelable listState;
	private View trackInfoView;
	/**
	 * Track whose info dialog 3 is loading. It is saved as a Parcelable, and on recreation it
	 * makes onCreate load the playlist with a max age of 0.
	 */
	AudioItem pendingTrack;
	private boolean shareInOptionsMenu = false;
	private MenuItem refreshMenuItem;
	/**
	 * Remembers a spinner request made before the refresh menu item exists; onCreateOptionsMenu
	 * replays it. Saved across recreation.
	 */
	private boolean startProgressWhenReady;
	/**
	 * While true, onPrepareDialog fills dialog 2 from the trackInfo fields below, and
	 * onSaveInstanceState records the dialog's scroll offset.
	 */
	boolean showingTrackInfo;
	TrackInfoTask itemLoadTask;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	int trackInfoScrollY;
	/**
	 * True when the track type and file resource arrays exist. It decides whether onCreate asks
	 * the manager for a saved copy or builds the list directly, and whether onStop and onRestart
	 * talk to the manager.
	 */
	private boolean playlistExpandable;
	/**
	 * When set, the next refreshList with a bound service plays track 0 and clears it; onCreate
	 * starts it false.
	 */
	boolean pendingPlaylistSync;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Replaced in onStart with the default play mode from PodcastPreferences.
	 */
	private SourceType playbackSource = SourceType.STREAM;
	/**
	 * One Toast reused by showToast, so that a new message replaces the text of the shown one.
	 */
	private Toast statusToast = null;

	ArtworkLoadTask artworkTask;
	private ImageView backgroundImage;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	boolean unusedFlag = false;
	SeekBar seekBar;
	/**
	 * Mirror of the title text, kept even when the title view is missing. It is saved in the
	 * instance state and compared with the no-track string by the receivers and createShareIntent.
	 */
	String statusText;

	TextView currentTimeView;
	private TextView trackTitleView;

	/**
	 * Created on the thread that builds the activity, the main thread, so posted runnables run
	 * there after the current callback returns.
	 */
	private final Handler handler = new Handler();
	/**
	 * -1 until onCreate reads the display rotation.
	 */
	private int lastRotation = -1;
	
	/**
	 * The same connection object is passed to bindService in onStart and playTrack and to
	 * unbindService in onStop; Android unbinds by connection identity.
	 */
	private ServiceConnection audioConnection = new AudioServiceConnection57126(this);
	
	private ServiceConnection cacheConnection = new CacheServiceConnection57126(this);

	/**
	 * pauseProgressTicker starts this ticker and resumeProgressTicker stops it. timeUpdater is
	 * posted one second ahead by refreshPlaybackUi while playing.
	 */
	ProgressTicker progressTicker = new ProgressTicker(new BlinkRunnable57126(this));
	Runnable timeUpdater = new ProgressUpdateRunnable57126(this);

	/**
	 * Builds "title (artist, album, year)" using only the non-empty parts and appends the URI
	 * after a space when the item shows it. Example: title "Song", no artist, album "A", year
	 * "1999" gives "Song (A, 1999)". Without a title, the URI alone is used. A null track gives
	 * empty text. The result always goes through the listening_to format string.
	 */
	private String describeTrack(AudioItem track) {
		String text = "";

		if (track != null) {
			String title = track.getTitle();
			if ((title != null) && (title.length() > 0)) {
				String artist = track.getArtist();
				String album = track.getAlbum();
				String year = track.getYear();

				boolean hasArtist = (artist != null) && (artist.length() > 0);
				boolean hasAlbum = (album != null) && (album.length() > 0);
				boolean hasYear = (year != null) && (year.length() > 0);

				text = title;

				if (hasArtist || hasAlbum || hasYear) {
					text += " (";

					// Each part after the first is joined with ", ", so artist plus year gives
					// "(Artist, 1999)".
					if (hasArtist) {
						text += artist;
						if (hasAlbum) {
							text += ", " + album;
						}
						if (hasYear) {
							text += ", " + year;
						}
					} else if (hasAlbum) {
						text += album;
						if (hasYear) {
							text += ", " + year;
						}
					} else if (hasYear) {
						text += year;
					}

					text += ")";
				}

				if (track.isUriShown()) {
					if (text.length() > 0) {
						text += " ";
					}
					text += track.getUri();
				}
			} else {
				String uri = track.getUri();
				if ((uri != null) && (uri.length() > 0)) {
					text = track.getUri();
				}
			}
		}

		return getString(R.string.listening_to, text);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The tracker is told before the default handling, which finishes the activity.
		ActivityTracker.onBackPressed(this);

		super.onBackPressed();
	}

	/**
	 * Play hands this playlist to the service and starts its play action at the playlist's current
	 * index (0 when there is none) with player type 3. Pause and stop only send their actions.
	 * Prev and next go through the service only when it holds this playlist; otherwise they move
	 * the index locally and redraw the rows, or show an error toast with no playlist.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// The service gets this playlist first, so that TRACK_INDEX refers to it.
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(),
							null,
					        Radio57126.this,
							audioService.getClass());
					int trackIndex = (playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev315366.app339868.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev315366.app339868.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(),
							null,
					        Radio57126.this,
					        audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(),
							null,
					        Radio57126.this,
					        audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(),
							null,
					        Radio57126.this,
					        audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(Radio57126.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getSkipAction(),
							null,
					        Radio57126.this,
					        audioService.getClass()));
				} else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(Radio57126.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then OFF again. The current
				// mode is read from the preferences that setRepeatMode writes, not from the
				// playlist, and an unknown stored name makes valueOf throw.
				switch (RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev315366.app339868.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()))) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * The item id carries the list position that onCreateContextMenu stored, and the group id
	 * picks the action. An id of -1 or an unknown group goes to the default handling. Only groups
	 * 1 to 4 and 6 are added by onCreateContextMenu.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean status = false;

		int index = item.getItemId();
		if (index != -1) {
			status = true;

			// Position to playlist index; with listOffset 0, the row at position 2 is index 2.
			index += listOffset;

			int groupId = item.getGroupId();
			switch (groupId) {
			case 1:
			    // Each sound action also checks its flag here, so a stale menu cannot run a
			    // disabled action.
			    if (ringtoneAllowed) {
			        setAsSound(index, RingtoneManager.TYPE_RINGTONE);
			    }
			    break;
			case 2:
			    if (notificationAllowed) {
			        setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
			    }
			    break;
			case 3:
			    if (alarmAllowed) {
			        setAsSound(index, RingtoneManager.TYPE_ALARM);
			    }
			    break;
			case 4:
				// Shares a line describing the chosen row. If describeTrack yields empty text, the
				// app title is used inside the same listening_to format. No intent is started when
				// the track or the playlist is missing.
				if (shareAllowed) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem track = playlist.getItem(index);
						if (track != null) {
							String text = describeTrack(track);
							if (text.length() == 0) {
								text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
							}
							intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			// Remembers the row's track and opens progress dialog 3; onPrepareDialog for that
			// dialog starts the lookup.
			case 6:
				if (playlist != null) {
					AudioItem track = playlist.getItem(index);
					if (track != null) {
						track.getSourceType().isLive();
						pendingTrack = track;
						showDialog(3);
					}
				}
				break;
			// Downloads with autoplay; group 12 does the same without it. Live or non-downloadable
			// tracks are skipped. A bound cache service is called directly, and its last argument
			// matches the AUTOPLAY extra of the fallback intent; otherwise a DOWNLOAD intent
			// starts the service.
			case 11:
				if (playlist != null) {
					AudioItem track = playlist.getItem(index);
					if ((track != null) && track.isDownloadable() && !track.getSourceType().isLive()) {
						if (audioCacheService != null) {
							audioCacheService.download(track.getUri(), false, true);
						} else {
							// Let the cache service download the track
							Intent intent = new Intent("com.mivorio.dev315366.app339868.AudioCache.action.DOWNLOAD",
									null,
							        getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app339868.extra.FROM_URI", track.getUri());
							intent.putExtra("com.mivorio.dev315366.app339868.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem track = playlist.getItem(index);
					if ((track != null) && track.isDownloadable() && !track.getSourceType().isLive()) {
						if (audioCacheService != null) {
							audioCacheService.download(track.getUri(), false, false);
						} else {
							// Let the cache service download the track
							Intent intent = new Intent("com.mivorio.dev315366.app339868.AudioCache.action.DOWNLOAD",
									null,
							        getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app339868.extra.FROM_URI", track.getUri());
							intent.putExtra("com.mivorio.dev315366.app339868.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			// Cancelling needs the bound service; without it the item does nothing.
			case 13:
				if ((playlist != null) && (audioCacheService != null)) {
					AudioItem track = playlist.getItem(index);
					if (track != null) {
						String path = track.getUri();
						audioCacheService.cancelDownload(path);
					}
				}
				break;
			// Groups 14 and 15 both play the chosen row.
			case 14:
				playTrack(index);
				break;
			case 15:
				playTrack(index);
				break;
			// Pause acts only when the row is the current track of a playlist the service holds;
			// autoplay is turned off before the pause is sent. Group 17 stops under the same rule.
			case 16:
				if (audioService != null) {
					if (playlist != null) {
						boolean fromThisPlaylist = playlist.matches(audioService.getPlaylist());
						if (fromThisPlaylist && playlist.isCurrentIndex(index)) {
							audioService.refreshPlaylist();
							audioService.setAutoPlay(false);
							startService(new Intent(audioService.getPauseAction(),
									null,
							        Radio57126.this,
									audioService.getClass()));
						}
					}
				}
				break;
			case 17:
				if (audioService != null) {
					if (playlist != null) {
						boolean fromThisPlaylist = playlist.matches(audioService.getPlaylist());
						if (fromThisPlaylist && playlist.isCurrentIndex(index)) {
							audioService.refreshPlaylist();
							audioService.setAutoPlay(false);
							startService(new Intent(audioService.getStopAction(),
									null,
							        Radio57126.this,
									audioService.getClass()));
						}
					}
				}
				break;
			// For the current track of this playlist, the player is rewound before the cache
			// status is reset to 0. For any other track only the cache status is reset, which
			// needs a bound cache service. Rows are redrawn only when something changed.
			case 18:
				if (audioService != null) {
					if (playlist != null) {
						boolean refreshList = false;
						
						boolean fromThisPlaylist = playlist.matches(audioService.getPlaylist());
						if (fromThisPlaylist && playlist.isCurrentIndex(index)) {
							audioService.refreshPlaylist();
							audioService.setAutoPlay(false);
							audioService.rewind();
							refreshList = true;
							if (audioCacheService != null) {
								String path = playlist.getItemUri(index);
								audioCacheService.setProgress(path, 0);
							}
						} else if (audioCacheService != null) {
							String path = playlist.getItemUri(index);
							audioCacheService.setProgress(path, 0);
							refreshList = true;
						}

						if (refreshList) {
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
				}
				break;
			// Deleting the cached file goes through the bound service, or through a DELETE intent
			// when it is not bound.
			case 19:
				if (playlist != null) {
					AudioItem track = playlist.getItem(index);
					if (track != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCached(track.getUri());
						} else {
							Intent intent = new Intent("com.mivorio.dev315366.app339868.AudioCache.action.DELETE",
									null,
							        getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app339868.extra.FROM_URI", track.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				status = super.onContextItemSelected(item);
				break;
			}
		} else {
			status = super.onContextItemSelected(item);
		}

		return status;
	}

	/**
	 * Inflates the list and control layouts, wires the buttons and theme, restores the dialog and
	 * title state, then obtains a playlist. If the manager is busy, it waits for the manager's
	 * broadcast. If the resources allow expanding, it asks the manager for the saved copy.
	 * Otherwise it builds the list directly from the resource arrays and shows it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// The control bar is a stub filled with radio_controls. If inflating yields no view, the
		// stub is hidden.
		ViewStub stub2 = (ViewStub) findViewById(R.id.music_controls);
		if (stub2 != null) {
			stub2.setLayoutResource(R.layout.radio_controls);
			// With View.NO_ID, the inflated root keeps the id from its own layout.
			stub2.setInflatedId(View.NO_ID);
			View view = stub2.inflate();
			if (view == null) {
				stub2.setVisibility(View.GONE);
			} else {
				String themeColor = "#bebebe";
				TextView textView = (TextView)view.findViewById(R.id.track_title);
				if (textView != null) {
					// ColorParser errors are swallowed, and the title then keeps its layout
					// colour.
					try {
						textView.setTextColor(ColorParser.parse(themeColor));
					} catch (IllegalArgumentException error) {
					}
				}
			}
		}

		// Each button is looked up only once and gets this activity as its click handler, so
		// onClick routes by view id.
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}

		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		if (stopButton == null) {
			stopButton = (ImageButton)findViewById(R.id.stop);
		}

		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		// Resolved only once, since the field keeps any earlier value.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setup(actionBar, false, themeHelper.getStyle(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		boolean restoreTrackInfo = false;

		ListView listView = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);
		
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			BitmapLoader.loadBitmap(backgroundImage, getResources(), R.drawable.radio57126_background_image);
		}
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			int backgroundColor = 2134061875;
			frostingView.setBackgroundColor(backgroundColor);
		}

		// Keys here must match those written in onSaveInstanceState. restoreTrackInfo is true when
		// the info dialog was open or a lookup was pending.
		if (savedInstanceState != null) {

			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrack = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			restoreTrackInfo = (showingTrackInfo || (pendingTrack != null));
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				// Restores the title text on screen as well as in statusText.
				setTrackTitle(statusText);
			}

			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		pendingPlaylistSync = false;

		// While the manager is loading or expanding, no second request is sent and the result
		// arrives through playlistReceiver. On a fresh start the expandability flags are computed
		// here; the spinner appears only for an expansion.
		if (Radio57126_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.hasResources(this, R.array.Radio57126_track_types, R.array.Radio57126_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio57126_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		} else {
			// 86400000 ms is 24 × 60 × 60 × 1000, one day. When the info dialog is being restored,
			// a max age of 0 is passed instead.
			playlistExpandable = Playlist.hasResources(this, R.array.Radio57126_track_types, R.array.Radio57126_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				long maxAge = 86400000;	// One day
				if (showingTrackInfo || restoreTrackInfo) {
					maxAge = 0;
				}
				startPlaylistLoad(maxAge);
			} else {
				// Without expandable resources, the playlist is built synchronously from the
				// resource arrays and shown at once, and the manager is not involved.
				playlist = new PlaylistExpander(this)
				    .setPath("Radio57126/radio_playlist_339868_315366_57126")
				    .setResources(this, R.array.Radio57126_track_files, R.array.Radio57126_track_titles, R.array.Radio57126_track_descriptions, R.array.Radio57126_track_types)
				    .setLoadMode(PlaylistLoadMode.AUTOMATIC)
				    .setPlaylistMode(getPlaylistMode())
				    .setRepeatMode(RepeatMode.OFF)
				    .setOwner(getClass().getName())
				    .build();
				refreshList(listView);
			}
		}
		
		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);
		ActivityTracker2.onCreate(this);
        // The rotation is recorded once per creation; it stays -1 when there is no display.
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

	/**
	 * Items use the list position as their item id, which onContextItemSelected turns back into an
	 * index. Nothing is added without a playlist or for an out-of-range index. A null track gets
	 * the generic header and no info item. The ringtone entry also requires a phone radio.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int index = info.position + listOffset;

		if (playlist != null) {
			if (playlist.isValidIndex(index)) {
				AudioItem track = playlist.getItem(index);

				if (track != null) {
					menu.setHeaderTitle(track.getTitle());

					menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}

	            if (ringtoneAllowed && isPhoneCapable()) {
					menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
	            }
	
	        	if (notificationAllowed) {
	        		menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
	        	}
	
	        	if (alarmAllowed) {
	        		menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
	        	}

				if (shareAllowed) {
					menu.add(4, info.position, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}

	/**
	 * Dialog 3 is the indeterminate "getting info" spinner, which cancels the lookup when
	 * dismissed. Dialog 2 shows the info and keeps its view in trackInfoView for onPrepareDialog.
	 * Dialog 0 comes from DialogFactory.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTaskListener5(this));
			break;
		case 2:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DialogClickListener2(this))
				.setOnCancelListener(new DialogCancelListener2(this)).create();
			break;
		case 0:
			dialog = DialogFactory.create(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * The share action provider is used only when shareInOptionsMenu is set, which here is false,
	 * so the share item is removed. The refresh item is kept only when needRefreshAction is true,
	 * and a spinner requested earlier is shown now that the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		
		inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareInOptionsMenu) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)shareMenuItem.getActionProvider();
				// The provider keeps its share history in this file.
				shareActionProvider.setShareHistoryFileName("share_history.xml");

				Intent intent = createShareIntent();
				shareActionProvider.setShareIntent(intent);
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any running info lookup, drops the service reference, and clears both drawables of
	 * the background view before releasing it, so the loaded bitmap is no longer referenced from
	 * here.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		
		super.onDestroy();

		AudioService service = audioService;

		if (itemLoadTask != null) {
			itemLoadTask.cancel(true);
			itemLoadTask = null;
		}

		pendingTrack = null;

		audioService = null;
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Rows map to playlist indexes by adding listOffset; a negative result is ignored.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = listOffset + position;
		if (index >= 0) {
			playTrack(index);
		}

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Items not marked as handled fall through to ActionBarHelper and then to the default
	 * handling. The shuffle items leave status false, so they reach both. Repeat items count as
	 * handled only when there is a playlist.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean status = false;

		int id = item.getItemId();
		if (id == R.id.stop) {
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(),
						null,
				        Radio57126.this,
				        audioService.getClass()));
			}
			status = true;
		} else if (id == R.id.refresh) {
			// The scroll position is saved before the expansion, so refreshList can restore it
			// when PLAYLIST_EXPANDED arrives.
			savePosition();
			expandPlaylist();
			status = true;
		} else if (id == R.id.share) {
			Intent intent = createShareIntent();
			startActivity(intent);
			status = true;
		} else if (id == R.id.shuffle_mode_on) {
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
		} else if (id == R.id.shuffle_mode_off) {
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
		} else if (id == R.id.repeat_mode_off) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				status = true;
			}
		} else if (id == R.id.repeat_mode_single) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				status = true;
			}
		} else if (id == R.id.repeat_mode_all) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				status = true;
			}
		} else if (id == R.id.goto_current_track) {
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			status = true;
		}

		if (!status) {
			status = ActionBarHelper.handleOptionsItem(this, item);
		}
		
		if (!status) {
			status = super.onOptionsItemSelected(item);
		}

		return status;
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();

		// Saves the scroll offset and playback index so refreshList can put the list back.
		savePosition();
		
		retainingInstance = false;
	}

	/**
	 * Dialog 2 is filled from the trackInfo fields: each optional section shows its heading,
	 * divider and text only when the value is non-empty, and hides all three otherwise. Dialog 3
	 * starts the lookup that fills those fields.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		super.onPrepareDialog(id, dialog);

		if (id == 2) {

			if (showingTrackInfo) {
				if (trackInfoView != null) {

					TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (titleText != null) {
						// An empty or missing title shows the track_has_no_title text instead of a
						// blank.
						if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
							titleText.setText(trackInfoTitle);
						} else {
							titleText.setText(getString(R.string.track_has_no_title));
						}
					}

					// Artist
					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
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

					// Album
					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
					if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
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

					// Year
					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
					if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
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

					// Shoutcast
					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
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

					// Description
					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
					if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (descriptionText != null) {
							descriptionText.setText(trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);
							ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// Posted to the scroll view's queue, so it runs after the dialog
								// preparation has returned.
								scrollView.post(new ScrollToPositionRunnable7(this, scrollView));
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
			}
		} else if (id == 3) {
			// Dialog 3 starts the lookup. Live streams use LocalTrackInfoTask, assets use
			// AssetMetadataTask on an opened file descriptor, and other tracks use
			// StreamTrackTask. The running task is kept in itemLoadTask so it can be cancelled.
			if ((pendingTrack != null) && pendingTrack.getSourceType().isLive()) {
				final AudioItem targetTrack = pendingTrack;
				RadioMetadataHandler57126 handler = new RadioMetadataHandler57126(this, targetTrack);
				LocalTrackInfoTask infoTask = new LocalTrackInfoTask(handler);
				itemLoadTask = infoTask;
				infoTask.execute(new String[] {
				    targetTrack.getUri() });
			} else {
				if (pendingTrack != null) {
					final AudioItem targetTrack = pendingTrack;
					RadioInfoHandler57126 callback = new RadioInfoHandler57126(this, targetTrack);
					if (targetTrack.isAsset()) {
						AssetMetadataTask task = new AssetMetadataTask(callback);
						itemLoadTask = task;
						try {
							String filename = targetTrack.getUri();
							// Assets are opened relative to the playlist folder when it has one:
							// folder "radio" and URI "a.mp3" open "radio/a.mp3".
							String assetFolder = (playlist != null ? playlist.getFolder() : null);
							if ((assetFolder != null) && !"".equals(assetFolder)) {
								filename = assetFolder + "/" + filename;
							}
							task.execute(new AssetFileDescriptor[] {
							    getAssets().openFd(filename) });
						} catch (IOException error1) {
							error1.printStackTrace();
							itemLoadTask = null;
							pendingTrack = null;
							if (handler != null) {
								// Without the asset's tags the dialog shows the item's title and
								// description. Posted so it runs after showDialog has finished.
								handler.post(new ShowTrackInfoRunnable57126(this, targetTrack));
							}
						}
					} else {
						StreamTrackTask task = new StreamTrackTask(callback);
						itemLoadTask = task;
						task.execute(new String[] {
						    targetTrack.getUri() });
					}
				} else {
					// Without a track to look up, an error runnable is posted instead of starting
					// a task.
					if (handler != null) {
						handler.post(new ShowTrackErrorRunnable(this));
					}
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only expandable playlists are refreshed here. An EXPANDED status leads to a new expansion, a
	 * SAVED status reloads the saved copy with a one-day max age, and any other status does
	 * nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			ActivityTracker.onRestart();

			PlaylistStatus status = Radio57126_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long maxAge = 86400000;	// One day
				startPlaylistLoad(maxAge);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		// onResume restores the list scroll once, then restarts the cache sync task; any earlier
		// task is cancelled first so that only one runs.
		super.onResume();

		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityTracker.onResume(this);

		// Brings the cache entries in line with the playlist and the player state.
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
		}
		cacheSyncTask = new RadioCacheSyncTask57126();
		// The task reads the activity through this field, so it is set before execute.
		cacheSyncTask.radio = this;
		cacheSyncTask.execute();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list scroll, the pending lookup, the dialog fields and the flags under the keys
	 * that onCreate reads. The dialog's scroll offset is saved only while the dialog is shown and
	 * its scroll view exists.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (pendingTrack != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrack);
		}

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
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

		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds AudioService with the START action and player type 3 unless it is bound or a bind is
	 * pending, binds the cache service if needed, and registers each receiver when its field is
	 * null. onStop unbinds and unregisters, so every start pairs with one stop.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.onStart(this);
		
		ActionBarHelper.applyTheme(getSupportActionBar(), themeId);

		// Reread on every start, so a changed preference takes effect when the screen returns.
		playbackSource = PodcastPreferences.getDefaultPlayMode(this);
		
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent serviceIntent = new Intent("com.mivorio.dev315366.app339868.audio.action.START", null, this, AudioService.class);
			serviceIntent.putExtra("com.mivorio.dev315366.app339868.extra.PLAYER_TYPE", 3);
			bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// The cache connection fills audioCacheService; it is bound next to the audio service.
		if (!audioCacheBound) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Make sure to be registered for these events
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339868.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339868.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339868.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339868.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339868.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Radio57126$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339868.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app339868.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio57126$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339868.Radio57126.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app339868.Radio57126.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app339868.Radio57126.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app339868.Radio57126.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app339868.Radio57126.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio57126$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}

		// Before the service connection completes, audioService is still null and this call does
		// nothing.
		refreshPlaybackUi();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding it. It then
	 * stops the sync task, unbinds both services and unregisters the receivers, so no broadcast
	 * reaches a stopped screen. The cached title view and seek bar are dropped so they are looked
	 * up again, and the spinner is hidden.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable && !Radio57126_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}

		if (audioCacheBound) {
			unbindService(cacheConnection);
			audioCacheBound = false;
		}

		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Nulling these forces setTrackTitle and resetProgress to look the views up again, and
		// receivers skip the seek bar until then.
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();

		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	/**
	 * Requires mounted external storage, a playlist, a valid index and a non-live track, and a
	 * ringtone also requires a phone radio. SetRingtoneService then receives the item, the
	 * playlist folder and the RingtoneManager type, and replies through ringtoneReceiver. Each
	 * failed check shows its own toast instead.
	 */
	private void setAsSound(int index, final int soundType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem track = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
				if (track != null) {
					if (track.getSourceType().isLive()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream,
								        getSoundTypeName(soundType)),
								Toast.LENGTH_LONG).show();
					} else {
						if (!isPhoneCapable() && (soundType == RingtoneManager.TYPE_RINGTONE)) {
							Toast.makeText(this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						} else {
							final Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev315366.app339868.SetRingtoneService.AUDIO_ITEM", track);
							intent.putExtra("com.mivorio.dev315366.app339868.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev315366.app339868.SetRingtoneService.RINGTONE_TYPE", soundType);
							startService(intent);
						}
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage,
					        getSoundTypeName(soundType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the manager to load Radio57126_playlist.json if it is not older than maxAgeMillis. The
	 * reply arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED in playlistReceiver.
	 */
	private void startPlaylistLoad(long maxAgeMillis) {
		Intent msgIntent = new Intent("com.mivorio.dev315366.app339868.Radio57126.PlaylistManager.action.LOAD", null,
				this, Radio57126_PlaylistManager.class);
		msgIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME",
		        "Radio57126_playlist.json");
        msgIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillis);
		startService(msgIntent);	
	}

	/**
	 * Creates the row adapter on first use and otherwise swaps in the current playlist, then
	 * restores the scroll saved by savePosition, which defaults to row 0 at offset 0. A null view
	 * skips everything, including the pending sync.
	 */
	void refreshList(ListView layout) {
		if (layout != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio57126));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				int index = preferences.getInt("listIndex", 0);
				int offset = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, offset);
			}

			if (pendingPlaylistSync && (playlist != null) && (audioService != null)) {
				boolean fromThisPlaylist = playlist.matches(audioService.getPlaylist());
				// The deferred sync plays track 0 only when the service is idle or busy with
				// another playlist. The flag is cleared either way, so it runs at most once.
				if (audioService.isIdle() ||
						(audioService.isActive() && !fromThisPlaylist)) {
					playTrack(0);
				}
				pendingPlaylistSync = false;
			}
		}
	}

	/**
	 * Applies the mode to both this screen's playlist and the service's playlist, which may be
	 * different objects. It then stores the mode under PLAYLIST_MODE and shows the message only
	 * when it is non-empty. commit writes synchronously.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}

		Playlist temp = ((audioService != null) ? audioService.getPlaylist() : null);
		if (temp != null) {
			temp.setPlaylistMode(playlistMode);
		}
		
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app339868.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}

		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	/**
	 * The mode is stored under REPEAT_MODE, which the repeat indicator reads to pick the next
	 * mode, and is also set on the service and the playlist.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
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

		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	private void showToast(String message) {
		if ((message != null) && (message.length() > 0)) {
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
	 * The pause button is shown and play hidden only when playing is true and the service holds
	 * this playlist; otherwise the reverse. Example: playing true while the service plays another
	 * screen's list shows play.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean isPlayingThisPlaylist = (playing && isPlayingThisPlaylist());
		
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlayingThisPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlayingThisPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// True when the cache service holds a downloaded file for the given path
	boolean isCached(String path) {
		return (audioCacheService != null) && (path != null) && (path.length() > 0)
				&& new File(audioCacheService.getCachedFilePath(path)).exists();
	}

	/**
	 * The index is set on the playlist and then used to fetch the row from the list adapter, so
	 * the adapter must exist. trackTitleView is nulled so refreshPlaybackUi reloads the
	 * now-playing title. The same play intent is used for binding when no bind has completed yet.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		
    	AudioItem track = (AudioItem)getListAdapter().getItem(index);
    	if (track != null) {
    		if (audioService != null) {
    			audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				audioService.setAutoPlay(false);

        		Intent intent = new Intent(
    					audioService.getPlayAction(),
    					null,
    			        Radio57126.this,
    					audioService.getClass());
        		intent.putExtra("com.mivorio.dev315366.app339868.extra.TRACK_INDEX", index);
        		startService(intent);

    			trackTitleView = null;

        		// Bind if not bound yet, otherwise just refresh the controls
    			if (!serviceBound) {
    				bindRequested = true;
    				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    			} else {
    				refreshPlaybackUi();
    			}
    		}
    	}
	}

	/**
	 * Hands temp to the service with the service's player state. If the service's playlist matches
	 * neither this screen's playlist nor temp, nothing happens. If it matches only temp, the
	 * playing track is marked in temp: the service's current index is kept when it still points at
	 * the playing item, otherwise temp is searched by item, then by URI. Example: the playing item
	 * is found at index 4 of temp, so temp's current index becomes 4.
	 */
	void syncPlaylist(Playlist temp) {
		if ((audioService != null) && (temp != null)) {
			Playlist temp2 = audioService.getPlaylist();

			if (temp2 != null) {
				if (!temp2.matches(playlist)) {
					if (temp2.matches(temp)) {
						// Find a same track in the updated list and mark it as current
						int index = -1;
						int currentIndex = temp2.getCurrentIndex();
						// An index of -1, or one pointing at another item after a reload, cannot
						// be trusted, so a search is done instead.
						if ((currentIndex == -1) ||
						        !AudioItem.isSame(temp2.getItem(currentIndex), audioService.getCurrentItem())) {
							AudioItem currentTrack = audioService.getCurrentItem();
							if (currentTrack != null) {
								index = temp.indexOf(currentTrack);
								if (index == -1) {
									index = temp.indexOf(currentTrack.getUri());
								}
							}
						} else {
							index = currentIndex;
						}
						// A track that is not found leaves index -1, which fails this check, so
						// temp's current index is left as it was.
						if (temp.isValidIndex(index)) {
							temp.setCurrentIndex(index);
						}
					} else {
						return;
					}
				}
				
				// Carry over the service's player state
				temp.setPlayerState(audioService.getState());
			}
			
			audioService.setPlaylist(temp);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * The time view is looked up lazily, so calls made before the controls exist do nothing.
	 */
	void setTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}

		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * Only the three RingtoneManager types are accepted; any other value throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int soundType) {
		String name;
		switch (soundType) {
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
			throw new IllegalArgumentException("Invalid type: " + soundType);
		}
		return name;
	}

	/**
	 * statusText is updated even when the view is missing, so saved state and the receivers see
	 * the latest text.
	 */
	void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Puts the bar at 0 and the time at "0:00"; the bar is looked up if onStop dropped it.
	 */
	void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	/**
	 * Starts progressTicker, the state the screen uses while Paused; resumeProgressTicker stops
	 * it.
	 */
	void pauseProgressTicker() {
		if (progressTicker != null) {
			progressTicker.start();
		}
	}

	/**
	 * Stops the blinking only when the time view exists, and makes that view visible.
	 */
	void resumeProgressTicker() {
		// With no time view yet, nothing is stopped.
		if ((progressTicker != null) && (currentTimeView != null)) {
			progressTicker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Builds a playlist from the path only, with no resource arrays, and makes it the manager's
	 * current playlist before sending EXPAND. The manager fills it from the resource ids in the
	 * intent and saves it afterwards, and PLAYLIST_EXPANDED then reaches playlistReceiver. If the
	 * build fails, a toast is shown and the existing list is redrawn.
	 */
	void expandPlaylist() {
		Playlist temp = new PlaylistExpander(this)
		    .setPath("Radio57126/radio_playlist_339868_315366_57126")
		    .setLoadMode(PlaylistLoadMode.AUTOMATIC)
		    .setPlaylistMode(getPlaylistMode())
		    .setRepeatMode(RepeatMode.OFF)
		    .setOwner(getClass().getName())
		    .build();
		if (temp != null) {
			Radio57126_PlaylistManager.setCurrentPlaylist(temp);

			Intent intent = new Intent(
					"com.mivorio.dev315366.app339868.Radio57126.PlaylistManager.action.EXPAND",
					null,
					getApplicationContext(),
					Radio57126_PlaylistManager.class);
			intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILES_RES_ID", R.array.Radio57126_track_files);
			intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio57126_track_titles);
			intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio57126_track_descriptions);
			intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio57126_track_types);
			intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", "Radio57126_playlist.json");
			intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			ListView view = getListView();
			refreshList(view);
		}
	}

	/**
	 * Uses this screen's playlist first, then the service's mode, and SEQUENTIAL when neither is
	 * available.
	 */
	PlaylistMode getPlaylistMode() {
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
	 * Stores the first visible row and its top offset, which is negative when that row is scrolled
	 * partly off, for example -40. When there is a playlist, its player state and current index
	 * are stored too.
	 */
	private void savePosition() {
		int index = getListView().getFirstVisiblePosition();
		View listView = getListView().getChildAt(0);
		int offset = (listView == null ? 0 : listView.getTop());
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", offset);

				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	/**
	 * True whenever the bound service holds a matching playlist, even while it is paused or
	 * stopped.
	 */
	boolean isPlayingThisPlaylist() {
		return (audioService != null) && (playlist != null) && (playlist.matches(audioService.getPlaylist()));
	}

	/**
	 * Assumes a phone radio when there is no telephony manager, and reports none only for
	 * PHONE_TYPE_NONE.
	 */
	private boolean isPhoneCapable() {
		boolean capable = true;
		TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (manager != null) {
			capable = (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		}
		return capable;
	}

	/**
	 * With a current track in the service, the share text is its now-playing text (unless that is
	 * the no-track string), followed by the URI when the item shows it. Otherwise it describes
	 * this playlist's current item. Empty text falls back to the app title.
	 */
	private Intent createShareIntent() {
		String text = "";
		if ((audioService != null) && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if ((title != null) && (title.length() > 0)) {
				if (!title.equals(getString(R.string.no_track))) {
					text = getString(R.string.listening_to, title);
				}
			}

			AudioItem track = audioService.getCurrentItem();
			if (track != null) {
				if (track.isUriShown()) {
					if (text.length() > 0) {
						text += " ";
					}
					text += track.getUri();
				}
			}
		} else {
			if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
				text = describeTrack(playlist.getCurrentItem());
			}
		}
		if (text.length() == 0) {
			text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		
		return intent;
	}

	/**
	 * If the refresh item does not exist yet, the request is kept in startProgressWhenReady and
	 * onCreateOptionsMenu shows the spinner later.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Runs only while the service is playing this playlist. A position of -1 shows "0:00", and
	 * timeUpdater is scheduled one second ahead while playing.
	 */
	void refreshPlaybackUi() {
		if (audioService != null) {
			if (isPlayingThisPlaylist()) {
				if (audioService.hasCurrentTrack()) {
					// The title is set only when the view has not been looked up yet; playTrack
					// nulls trackTitleView to force this.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					// Example: position -1 shows "0:00"; any other value goes through
					// TimeFormatter.
					int position = audioService.getPosition();
					if (position != -1) {
						setTimeText(TimeFormatter.format(position));
					} else {
						setTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						if (currentTimeView != null) {
							currentTimeView.postDelayed(timeUpdater, 1000);
						}
					}
				} else {
					setTimeText("0:00");
				}

				// Buttons follow the service's playing flag only while it holds this playlist,
				// since this block is inside that check.
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	/**
	 * The playlist goes to the manager through its static current slot, not through the intent,
	 * and is set before the service is started.
	 */
	void savePlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev315366.app339868.Radio57126.PlaylistManager.action.SAVE",
				null,
				Radio57126.this,
				Radio57126_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", "Radio57126_playlist.json");
		Radio57126_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/** Default repeat mode handed to the service when the playlists are synced. */
	static RepeatMode defaultRepeatMode() {
		return RepeatMode.OFF;
	}

	/**
	 * Formats a playback time with the same TimeFormatter used by the screen.
	 */
	static String formatTime(int ms) {
		return TimeFormatter.format(ms);
	}

	/**
	 * Sets the elapsed-time label, looking up the view if it is not cached yet.
	 */
	static void setCurrentTimeLabel(Radio57126 radio, String text) {
		radio.setTimeText(text);
	}

	/** True when the cache service holds a downloaded file for the path (see isCached). */
	static boolean isCacheInUse(Radio57126 radio, String path) {
		return radio.isCached(path);
	}

	/** Clears the track whose info is being looked up. */
	static void clearTrackInfoItem(Radio57126 radio) {
		radio.pendingTrack = null;
	}

	/** A new track info dialog starts at the top. */
	static void resetTrackInfoScroll(Radio57126 radio) {
		radio.trackInfoScrollY = 0;
	}

	/** Clears the finished or cancelled track info lookup. */
	static void resetTrackInfoState(Radio57126 radio) {
		radio.itemLoadTask = null;
	}

	/** What the screen does on Paused: the elapsed time blinks. */
	static void startTimeFlashing(Radio57126 radio) {
		radio.pauseProgressTicker();
	}

	/** Runs the deferred sync: plays the first track. */
	static void applyPendingSync(Radio57126 radio) {
		radio.playTrack(0);
	}

	/**
	 * Clears the flag without playing anything, unlike applyPendingSync.
	 */
	static void clearPendingSync(Radio57126 radio) {
		radio.pendingPlaylistSync = false;
	}

	/**
	 * Drops the finished artwork task reference.
	 */
	static void clearArtworkTask(Radio57126 radio) {
		radio.artworkTask = null;
	}

}
