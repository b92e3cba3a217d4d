/*
 * Radio57113 is a list screen that shows one station's playlist and drives a bound AudioService
 * through start-service intents built from the service's own action strings. In onCreate the
 * playlist either comes from Radio57113_PlaylistManager (load of a saved JSON file, or expansion
 * from resource arrays when that fails) or is built directly from the arrays. The manager's
 * answers arrive through Radio57113$PlaylistManagerReceiver, which swaps in the playlist and calls
 * syncPlaylist. onStart binds the audio and cache services and registers three receivers, and
 * onStop saves the playlist, unbinds and unregisters them. The playlist, audioService and the
 * track-info fields are shared with small helper classes, which reach private parts through the
 * static methods at the end.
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

public class Radio57113 extends SherlockListActivity implements View.OnClickListener {
	private static boolean sEnabled = true;
	/**
	 * Supplies the action-bar style named "list" in onCreate.
	 */
	private static ThemeHelper sThemeHelper = new ThemeHelper();

	private Radio57113$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Restarted on every onResume (any earlier one is cancelled first) and cancelled and dropped
	 * in onStop.
	 */
	private CacheRefreshTask2 pendingTask;

	/**
	 * The layout of track-info dialog 2. onPrepareDialog fills it and onSaveInstanceState reads
	 * its scroll offset.
	 */
	private View trackInfoView;

	/**
	 * Scroll offset of the track-info text. It is stored under TrackInfoScrollY and set to 0 by
	 * resetTrackInfoScroll.
	 */
	int trackInfoScrollY;

	/**
	 * The track-info fields survive recreation through the bundle. A null or empty value hides
	 * that field's heading, rule and text in dialog 2.
	 */
	String trackInfoTitle;

	String trackInfoAlbum;

	String trackInfoArtist;

	String trackInfoYear;

	String trackInfoShoutcast;

	String trackInfoDetails;

	/**
	 * Item whose info dialog 3 is fetching. Context-menu group 6 sets it, and a failed asset open,
	 * onDestroy or clearTrackInfoItem clears it.
	 */
	AudioItem gettingInfoItem;

	TrackInfoTask trackInfoTask;

	/**
	 * True when the track types and files arrays hold data. Only then does the screen load, expand
	 * and save through the playlist manager.
	 */
	private boolean playlistExpandable;

	/**
	 * onCreate sets this to false. When it is true, refreshList may start track 0 and then clears
	 * it.
	 */
	boolean needsRestore;

	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean configRetained;

	/**
	 * List scroll state taken in onSaveInstanceState and applied once in onResume.
	 */
	private Parcelable listState;

	/**
	 * Null until onCreateOptionsMenu finds the refresh item, and also when the refresh action is
	 * removed.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * Remembers a spinner request made before the refresh item existed, so onCreateOptionsMenu can
	 * show it later.
	 */
	private boolean progressWhenReady;

	/**
	 * Decides whether the options menu keeps the refresh action, which is only useful for an
	 * expandable playlist.
	 */
	private boolean needRefreshAction;

	boolean showingTrackInfo;

	/**
	 * Added to list positions to get playlist indexes in clicks and context menus.
	 */
	private int playlistOffset;

	/**
	 * The playlist shown in the list. It can differ from the one the service is playing;
	 * isPlayingPlaylist tells them apart.
	 */
	Playlist playlist;

	ArtworkLoadTask loadTask;

	/**
	 * Looked up lazily in resetProgress and dropped in onStop so it is looked up again.
	 */
	SeekBar seekBar;

	/**
	 * Looked up lazily by setCurrentTime. Also used to post tickerRunnable and the target the
	 * blink ticker toggles.
	 */
	TextView elapsedTimeView;

	/**
	 * A null here makes the next updateNowPlaying write the service's now-playing text. playTrack
	 * and onStop clear it for that reason.
	 */
	private TextView trackTitleView;

	private ImageView backgroundImage;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * Last title text shown, saved as StatusText so a recreated screen shows it before the service
	 * answers.
	 */
	String statusText;

	/**
	 * Null while no service is attached and cleared in onDestroy. Most uses check it first.
	 */
	AudioService audioService;

	private Radio57113$AudioServiceReceiver audioReceiver;

	/**
	 * Binding flag for the cache service: onStart binds when false and onStop unbinds when true.
	 */
	boolean serviceBound;

	AudioCacheService audioCacheService;

	private Radio57113$SetRingtoneReceiver ringtoneReceiver;

	/**
	 * -1 means the theme has not been read yet. onCreate fills it once.
	 */
	int themeId = -1;

	/**
	 * Default until onStart reads the stored play mode from PodcastPreferences.
	 */
	private SourceType playbackSource;

	/**
	 * A single Toast reused by showToast, so quick toggles replace the text instead of queueing
	 * several toasts.
	 */
	private Toast toast;

	/**
	 * serviceBoundFlag is cleared in onStop only after a successful unbind. bindRequested stops
	 * onStart and playTrack from issuing a second bindService while one is still pending.
	 */
	boolean serviceBoundFlag = false;
	private boolean bindRequested = false;

	/** Whether to show "Set as ringtone" in the context menu. */
	private boolean ringtoneAllowed = false;

	/** Whether to show "Set as notification sound" in the context menu. */
	private boolean notificationAllowed = false;

	/** Whether to show "Set as alarm sound" in the context menu. */
	private boolean alarmAllowed = false;

	/** Whether to show "Share" in the context menu. */
	private boolean shareAllowed = true;

	/** Whether the "Share" action is present in the action bar. */
	private boolean shareEnabled = false;

	boolean blinkVisible = false;

	/**
	 * Posts track-info results and errors from onPrepareDialog back to the main thread.
	 */
	private final Handler uiHandler = new Handler();

	/**
	 * Display rotation recorded at the end of onCreate.
	 */
	private int lastRotation = -1;

	private ServiceConnection audioServiceConnection = new RadioServiceConnectionV2(this);

	private ServiceConnection cacheServiceConnection = new CacheServiceConnectionV2(this);

	/**
	 * Makes the elapsed time blink through BlinkTaskV2. startTicker runs it while paused and
	 * stopTicker ends it.
	 */
	ProgressTicker playbackTimer;

	/**
	 * Posted one second apart by updateNowPlaying while the service is playing.
	 */
	Runnable tickerRunnable;

	public Radio57113() {
		// STREAM stays in effect only until onStart replaces it with the stored default.
		this.playbackSource = SourceType.STREAM;
		this.toast = null;
		this.playbackTimer = new ProgressTicker(new BlinkTaskV2(this));
		this.tickerRunnable = new ProgressUpdaterV2(this);
	}

	/**
	 * Builds "listening to" text for an item: the title with a parenthesised list of the non-empty
	 * artist, album and year, plus the URI when the item asks for it. With no title the URI alone
	 * is used. For example, title "Song", artist "A", no album, year "1999" gives "Song (A,
	 * 1999)". A null item yields the formatted string around "".
	 */
	private String formatTrackText(final AudioItem obj) {
		String c = "";
		if (obj != null) {
			c = obj.getTitle();
			if (c == null || c.length() <= 0) {
				c = obj.getUri();
				if (c != null && c.length() > 0) {
					c = obj.getUri();
				}
				else {
					c = "";
				}
			}
			else {
				String s = obj.getArtist();
				boolean b;
				if (s != null && s.length() > 0) {
					b = true;
				}
				else {
					b = false;
				}
				String s2 = obj.getAlbum();
				boolean b2;
				if (s2 != null && s2.length() > 0) {
					b2 = true;
				}
				else {
					b2 = false;
				}
				String h = obj.getYear();
				boolean b3;
				if (h != null && h.length() > 0) {
					b3 = true;
				}
				else {
					b3 = false;
				}
				// Parentheses are added only when at least one of the three parts is present, so a
				// bare title stays "Song".
				if (b || b2 || b3) {
					String string = c + " (";
					if (b) {
						String s3 = string + s;
						if (b2) {
							s3 = s3 + ", " + s2;
						}
						if (b3) {
							s3 = s3 + ", " + h;
						}
						c = s3;
					}
					else if (b2) {
						String s4 = string + s2;
						if (b3) {
							s4 = s4 + ", " + h;
						}
						c = s4;
					}
					else if (b3) {
						c = string + h;
					}
					else {
						c = string;
					}
					c += ")";
				}
				// The URI is appended after a space, so "Song (A)" becomes "Song (A) " followed by
				// the URI. This happens only on the titled path, because the untitled path already
				// shows the URI.
				if (obj.isUriShown()) {
					if (c.length() > 0) {
						c += " ";
					}
					c += obj.getUri();
				}
			}
		}
		return this.getString(R.string.listening_to, c);
	}

	/**
	 * Sets playlist item n as the sound of type n2, a RingtoneManager type. Checks run in order:
	 * storage mounted, playlist present, valid index, not a live stream, and a phone for
	 * ringtones. Each failure shows its own toast, and only after all pass does SetRingtoneService
	 * get the item, folder and type.
	 */
	private void setTrackAsSound(final int n, final int n2) {
		final String externalStorageState = Environment.getExternalStorageState();
		if ("mounted".equals(externalStorageState)) {
			AudioItem b;
			if (this.playlist != null) {
				if (this.playlist.isValidIndex(n)) {
					b = this.playlist.getItem(n);
				}
				else {
					b = null;
				}
				if (b != null) {
					if (b.getSourceType().isLive()) {
						Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getSoundTypeName(n2)), Toast.LENGTH_LONG).show();
						return;
					}
					// Ringtones need telephony; notification and alarm sounds are allowed on
					// devices without it.
					if (!this.hasPhoneService() && n2 == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						return;
					}
					final Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.mivorio.dev315366.app339868.SetRingtoneService.AUDIO_ITEM", b);
					intent.putExtra("com.mivorio.dev315366.app339868.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
					intent.putExtra("com.mivorio.dev315366.app339868.SetRingtoneService.RINGTONE_TYPE", n2);
					this.startService(intent);
					return;
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				return;
			}
			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			return;
		}
		Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getSoundTypeName(n2)), Toast.LENGTH_LONG).show();
	}

	/**
	 * Asks the manager to read Radio57113_playlist.json with the given maximum age in ms. The
	 * answer comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(final long n) {
		final Intent intent = new Intent("com.mivorio.dev315366.app339868.Radio57113.PlaylistManager.action.LOAD", null, this, Radio57113_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", "Radio57113_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.MAX_AGE_MILLISECS", n);
		this.startService(intent);
	}

    void refreshList(final ListView listView) {
        if (listView != null) {
            // The first call creates the adapter; later calls only swap its playlist so the list
            // keeps its adapter.
            if (this.getListAdapter() == null) {
				this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio57113));
            }
            else {
                final PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(this.playlist);
                }
            }
            final SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                // Restores the row and pixel offset that savePlaybackState stored, both defaulting
                // to 0.
                final int int1 = preferences.getInt("listIndex", 0);
                this.getListView().setSelectionFromTop(int1, preferences.getInt("listTop", 0));
            }
            if (this.needsRestore && this.playlist != null && this.audioService != null) {
                int n;
                if (this.playlist.matches(this.audioService.getPlaylist())) {
                    n = 1;
                }
                else {
                    n = 0;
                }
                // Track 0 is started only when the service is idle, or stopped while on a
                // different playlist, so playback of this playlist is not restarted.
                if (this.audioService.isIdle() || (this.audioService.isStopped() && n == 0)) {
                    this.playTrack(0);
                }
                this.needsRestore = false;
            }
        }
    }

    /**
     * Applies the mode to both the screen's and the service's playlist and stores its name under
     * PLAYLIST_MODE in the shared AudioActivity preferences. A non-empty message is shown as a
     * toast. commit writes before returning.
     */
    private void setPlaylistMode(final PlaylistMode playlistMode, final String s) {
        if (this.playlist != null) {
            this.playlist.setPlaylistMode(playlistMode);
        }
        Playlist playlist;
		if (this.audioService != null) {
            playlist = this.audioService.getPlaylist();
        }
        else {
            playlist = null;
        }
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
        }
		final SharedPreferences sharedPreferences = this.getSharedPreferences("com.mivorio.dev315366.app339868.AudioActivity", MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
				edit.putString("PLAYLIST_MODE", playlistMode.name());
                edit.commit();
            }
        }
        if (s != null && s.length() > 0) {
			this.showToast(s);
        }
    }

    /**
     * Same pattern for repeat mode, stored under REPEAT_MODE. The repeat button in onClick reads
     * that stored value back to pick the next mode.
     */
    private void setRepeatMode(final RepeatMode repeatMode, final String s) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(repeatMode);
        }
		final SharedPreferences sharedPreferences = this.getSharedPreferences("com.mivorio.dev315366.app339868.AudioActivity", MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
				edit.putString("REPEAT_MODE", repeatMode.name());
                edit.commit();
            }
        }
        if (s != null && s.length() > 0) {
			this.showToast(s);
        }
    }

	private void showToast(String title) {
		if (title != null && title.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(title);
				toast.show();
			}
		}
	}

    /**
     * The pause button shows only when the caller reports playing and the service's playlist is
     * this screen's. Otherwise play shows, so another screen's playback never shows pause here.
     */
    void updatePlayPauseButtons(final boolean b) {
        boolean showPause;
        if (b && this.isPlayingPlaylist()) {
            showPause = true;
        }
        else {
            showPause = false;
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            }
            else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /** Whether the given track has already been downloaded to the audio cache. */
    boolean isCached(final String uri) {
        return this.audioCacheService != null && uri != null && uri.length() > 0 && new File(this.audioCacheService.getCacheFilePath(uri)).exists();
    }

    /**
     * Selects the index, hands the playlist to the service and sends the play action with
     * TRACK_INDEX. If the service is not bound yet, the same intent is used to bind, and the
     * connection callback takes over. Otherwise the now-playing display is refreshed at once.
     */
    void playTrack(final int index) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }
        if (this.getListAdapter().getItem(index) != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.refreshPlaylist();
            this.audioService.setAutoPlay(false);
            final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app339868.extra.TRACK_INDEX", index);
            this.startService(intent);
            // Clearing the view makes updateNowPlaying rewrite the title for the new track.
            this.trackTitleView = null;
            if (!this.serviceBoundFlag) {
                this.bindRequested = true;
                this.bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
            else {
				this.updateNowPlaying();
            }
        }
    }

    /**
     * Hands a newly loaded playlist to the audio service, keeping the track the
     * service is currently on selected in the new playlist.
     */
    void syncPlaylist(final Playlist newPlaylist) {
        if (this.audioService != null && newPlaylist != null) {
            final Playlist current = this.audioService.getPlaylist();
            if (current != null) {
                // The index is carried over only when the service is on a different version of a
                // playlist that matches the new one. If the service's own index no longer points
                // at its current item, that item is found in the new playlist first by item, then
                // by URI.
                if (!current.contentEquals(this.playlist)) {
                    if (!current.matches(newPlaylist)) {
                        return;
                    }
                    int index = current.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(current.getItem(index), this.audioService.getCurrentItem())) {
                        final AudioItem item = this.audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOf(item.getUri());
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    // An index of -1, which means not found, leaves the new playlist's index as it
                    // was.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The player state is copied whenever the service had a playlist, so the list
                // shows playing or paused correctly.
                newPlaylist.setPlayerState(this.audioService.getState());
            }
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.refreshPlaylist();
        }
    }

    void setCurrentTime(final String text) {
        if (this.elapsedTimeView == null) {
            this.elapsedTimeView = (TextView)this.findViewById(R.id.time_current);
        }
        if (this.elapsedTimeView != null) {
            this.elapsedTimeView.setText(text);
        }
    }

    /**
     * Only the three RingtoneManager types have names. Any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(final int n) {
        switch (n) {
            default: {
                throw new IllegalArgumentException("Invalid type: " + n);
            }
            case RingtoneManager.TYPE_RINGTONE: {
                return this.getString(R.string.ringtone);
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                return this.getString(R.string.notification_sound);
            }
            case RingtoneManager.TYPE_ALARM: {
                return this.getString(R.string.alarm_sound);
            }
        }
    }

    void setTrackTitle(final String statusText) {
        this.statusText = statusText;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(statusText);
        }
    }

    /**
     * Builds an AUTOMATIC playlist for this station's path and puts it in the manager's static
     * slot. It then asks the manager to expand it from the four resource arrays and save it to the
     * JSON file, and starts the refresh spinner. A null build shows a toast and redisplays the
     * current list instead.
     */
    final void expandPlaylist() {
        final Intent intent = new Intent("com.mivorio.dev315366.app339868.Radio57113.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio57113_PlaylistManager.class);
        final Playlist e = new PlaylistExpander(this).setPath("Radio57113/radio_playlist_339868_315366_57113").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
        if (e != null) {
            Radio57113_PlaylistManager.setCurrentPlaylist(e);
            intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILES_RES_ID", R.array.Radio57113_track_files);
            intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio57113_track_titles);
            intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio57113_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio57113_track_types);
            intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", "Radio57113_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);
            this.showRefreshProgress();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            this.refreshList(this.getListView());
        }
    }

    /**
     * Preference order: the screen's playlist, then the service's, then SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        if (mode == null) {
            if (this.playlist != null) {
                mode = this.playlist.getPlaylistMode();
            }
            else if (this.audioService != null) {
                mode = this.audioService.getPlaylistMode();
            }
            else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Stores the first visible row and its top offset for refreshList, plus the playlist's player
     * state and index. For example, row 5 scrolled 12 px above the top stores listIndex 5 and
     * listTop -12. An empty list stores top 0.
     */
    private void savePlaybackState() {
        final int firstVisiblePosition = this.getListView().getFirstVisiblePosition();
        View child = this.getListView().getChildAt(0);
        int top;
        if (child == null) {
            top = 0;
        }
        else {
            top = child.getTop();
        }
        final SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor edit = preferences.edit();
            if (edit != null) {
                edit.putInt("listIndex", firstVisiblePosition);
                edit.putInt("listTop", top);
                if (this.playlist != null) {
                    edit.putString("playerState", this.playlist.getPlayerState().name());
                    edit.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                edit.commit();
            }
        }
    }

    final boolean isPlayingPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist());
    }

    /**
     * The ticker may have left the time invisible, so the view is shown again after stopping.
     * Nothing happens until the time view has been looked up.
     */
    void stopTicker() {
        if (this.playbackTimer != null && this.elapsedTimeView != null) {
            this.playbackTimer.stop();
            this.elapsedTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An unavailable TelephonyManager counts as having a phone.
     */
    private boolean hasPhoneService() {
        final TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return true;
        }
        if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            return true;
        }
        return false;
    }

    /**
     * Share text, in order of preference: the service's now-playing text (skipped when it is the
     * no_track placeholder) with the URI if shown; otherwise the screen's current item; otherwise
     * "listening to" the station title.
     */
    private Intent createShareIntent() {
        String source = "";
        if (this.audioService != null && this.audioService.hasCurrentTrack()) {
            final String x = this.audioService.getNowPlayingText();
            if (x != null && x.length() > 0 && !x.equals(this.getString(R.string.no_track))) {
                source = this.getString(R.string.listening_to, x);
            }
            final AudioItem z = this.audioService.getCurrentItem();
            if (z != null && z.isUriShown()) {
                if (source.length() > 0) {
                    source += " ";
                }
                source += z.getUri();
            }
        }
        else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            source = this.formatTrackText(this.playlist.getCurrentItem());
        }
        if (source.length() == 0) {
            source = this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeId));
        }
        final Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", source);
        return intent;
    }

    /**
     * If the options menu is not built yet, the request is kept in progressWhenReady and applied
     * in onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.progressWhenReady = false;
        }
        else {
            this.progressWhenReady = true;
        }
    }

    void resetProgress() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        // Passes through setCurrentTime so the time view is looked up if needed.
        this.setCurrentTime("0:00");
    }

    final void hideRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }
        // Clearing the flag also cancels a request still waiting for the menu.
        this.progressWhenReady = false;
    }

    /**
     * Position -1 means unknown and shows "0:00". While playing, tickerRunnable is posted again
     * one second later.
     */
    final void updateNowPlaying() {
        if (this.audioService != null && this.isPlayingPlaylist()) {
            if (this.audioService.hasCurrentTrack()) {
                // The title is only written when the view reference is null, which happens after
                // playTrack or onStop.
                if (this.trackTitleView == null) {
                    this.setTrackTitle(this.audioService.getNowPlayingText());
                }
                final int a = this.audioService.getPosition();
                if (a != -1) {
                    this.setCurrentTime(TimeFormatter.format(a));
                }
                else {
                    this.setCurrentTime("0:00");
                }
                if (this.audioService.isPlaying() && this.elapsedTimeView != null) {
                    this.elapsedTimeView.postDelayed(this.tickerRunnable, 1000L);
                }
            }
            else {
                this.setCurrentTime("0:00");
            }
            this.updatePlayPauseButtons(this.audioService.isPlaying());
        }
    }

    /**
     * The manager saves its static current playlist, so it is set before the save request starts.
     */
    final void savePlaylist() {
        final Intent intent = new Intent("com.mivorio.dev315366.app339868.Radio57113.PlaylistManager.action.SAVE", null, this, Radio57113_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", "Radio57113_playlist.json");
        Radio57113_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    void startTicker() {
        if (this.playbackTimer != null) {
            this.playbackTimer.start();
        }
    }

	@Override
	protected void onActivityResult(final int n, final int n2, final Intent intent) {
		super.onActivityResult(n, n2, intent);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(final View view) {
		// Next and previous move the service when it plays this playlist. Otherwise they only move
		// the screen playlist's selection and redraw the list. Play always restarts from the
		// screen playlist's current index, or 0 without a playlist.
		if (view != null) {
			switch (view.getId()) {
			case R.id.next:
				if (!this.isPlayingPlaylist()) {
					if (this.playlist != null) {
						this.playlist.advance(AdvanceReason.MANUAL);
						final BaseAdapter baseAdapter = (BaseAdapter) this.getListAdapter();
						if (baseAdapter != null) {
							baseAdapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				else {
					this.startService(new Intent(this.audioService.getSkipAction(), null, this, this.audioService.getClass()));
				}
				return;
			case R.id.play:
				if (this.audioService != null) {
					this.audioService.setPlaylist(this.playlist);
					this.audioService.refreshPlaylist();
					final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
					int j;
					if (this.playlist != null) {
						j = this.playlist.getCurrentIndex();
					}
					else {
						j = 0;
					}
					intent.putExtra("com.mivorio.dev315366.app339868.extra.TRACK_INDEX", j);
					// PLAYER_TYPE 3 is the same value onStart binds with.
					intent.putExtra("com.mivorio.dev315366.app339868.extra.PLAYER_TYPE", 3);
					this.startService(intent);
					return;
				}
				break;
			case R.id.pause:
				if (this.audioService != null) {
					this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
				}
				return;
			case R.id.stop:
				if (this.audioService != null) {
					this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
				}
				break;
			case R.id.prev:
				if (this.isPlayingPlaylist()) {
					this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
					return;
				}
				if (this.playlist != null) {
					this.playlist.moveToPrevious();
					final BaseAdapter baseAdapter2 = (BaseAdapter) this.getListAdapter();
					if (baseAdapter2 != null) {
						baseAdapter2.notifyDataSetChanged();
					}
					return;
				}
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				return;
			case R.id.indicator_shuffle_box:
				if (this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					this.setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
					return;
				}
				this.setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				return;
			case R.id.indicator_repeat_box:
				// The cycle is OFF to ONE_TRACK to ALL_TRACKS to OFF, starting from the stored
				// name (OFF if none). A stored name that is not a RepeatMode constant makes
				// valueOf throw IllegalArgumentException.
				final RepeatMode repeatMode = RepeatMode.valueOf(this.getSharedPreferences("com.mivorio.dev315366.app339868.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch (repeatMode) {
				default:
					break;
				case ONE_TRACK:
					this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
					break;
				case OFF:
					this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
					break;
				case ALL_TRACKS:
					this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
					break;
				}
				break;
			}
		}
	}

	/**
	 * Item ids are list positions and groups select the action. 1 to 3 set a sound, 4 shares, 6
	 * opens track info, 11 and 12 download, 13 cancels a download, 14 and 15 play, 16 pauses, 17
	 * stops, 18 rewinds and 19 deletes the cached copy. b starts true, so every listed group
	 * reports the item as handled even when it did nothing; only other groups reach the
	 * superclass.
	 */
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem menuItem) {
		boolean b = true;
		final int itemId = menuItem.getItemId();
		if (itemId != -1) {
			// For example, list position 2 with an offset of 0 is playlist index 2.
			final int n = itemId + this.playlistOffset;
			switch (menuItem.getGroupId()) {
			default:
				b = super.onContextItemSelected(menuItem);
				break;
			case 1:
				if (this.ringtoneAllowed) {
					this.setTrackAsSound(n, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (this.notificationAllowed) {
					this.setTrackAsSound(n, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (this.alarmAllowed) {
					this.setTrackAsSound(n, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (this.shareAllowed) {
					Intent intent = null;
					if (this.playlist != null) {
						final AudioItem b2 = this.playlist.getItem(n);
						if (b2 != null) {
							final String formatTrackText = this.formatTrackText(b2);
							String string = formatTrackText;
							if (formatTrackText.length() == 0) {
								string = this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeId));
							}
							intent = new Intent("android.intent.action.SEND");
							intent.setType("text/plain");
							intent.putExtra("android.intent.extra.TEXT", string);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						this.startActivity(intent);
						return true;
					}
					break;
				}
				break;
			case 6:
				if (this.playlist != null) {
					final AudioItem b3 = this.playlist.getItem(n);
					if (b3 != null) {
						b3.getSourceType().isLive();
						// Dialog 3's onPrepareDialog reads this item to choose and start its
						// lookup task.
						this.gettingInfoItem = b3;
						this.showDialog(3);
						return true;
					}
				}
				break;
			case 11:
				if (this.playlist != null) {
					final AudioItem b4 = this.playlist.getItem(n);
					if (b4 != null && b4.isDownloadable() && !b4.getSourceType().isLive()) {
						// With the cache service bound, the call goes straight to it. Otherwise a
						// DOWNLOAD intent starts the service, with AUTOPLAY true here and false in
						// group 12.
						if (this.audioCacheService != null) {
							this.audioCacheService.download(b4.getUri(), false, true);
							return true;
						}
						final Intent intent2 = new Intent("com.mivorio.dev315366.app339868.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
						intent2.putExtra("com.mivorio.dev315366.app339868.extra.FROM_URI", b4.getUri());
						intent2.putExtra("com.mivorio.dev315366.app339868.extra.AUTOPLAY", true);
						this.startService(intent2);
					}
					break;
				}
				break;
			case 12:
				if (this.playlist != null) {
					final AudioItem b5 = this.playlist.getItem(n);
					if (b5 != null && b5.isDownloadable() && !b5.getSourceType().isLive()) {
						if (this.audioCacheService != null) {
							this.audioCacheService.download(b5.getUri(), false, false);
							return true;
						}
						final Intent intent3 = new Intent("com.mivorio.dev315366.app339868.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
						intent3.putExtra("com.mivorio.dev315366.app339868.extra.FROM_URI", b5.getUri());
						intent3.putExtra("com.mivorio.dev315366.app339868.extra.AUTOPLAY", false);
						this.startService(intent3);
					}
					break;
				}
				break;
			case 13:
				if (this.playlist != null && this.audioCacheService != null) {
					final AudioItem b6 = this.playlist.getItem(n);
					if (b6 != null) {
						this.audioCacheService.cancelDownload(b6.getUri());
						return true;
					}
					break;
				}
				break;
			case 14:
				this.playTrack(n);
				break;
			case 15:
				this.playTrack(n);
				break;
			case 16:
				if (this.audioService != null && this.playlist != null) {
					// Pause and stop act only when the chosen row is the current item of the
					// playlist the service is playing.
					if (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(n)) {
						this.audioService.refreshPlaylist();
						this.audioService.setAutoPlay(false);
						this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
					}
					break;
				}
				break;
			case 17:
				if (this.audioService != null && this.playlist != null) {
					if (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(n)) {
						this.audioService.refreshPlaylist();
						this.audioService.setAutoPlay(false);
						this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
					}
					break;
				}
				break;
			case 18:
				if (this.audioService != null && this.playlist != null) {
					if (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(n)) {
						// The player is rewound only when the item is the one currently loaded in
						// the service. The stored progress is reset to 0 either way, provided the
						// cache service is bound.
						this.audioService.refreshPlaylist();
						this.audioService.setAutoPlay(false);
						this.audioService.rewind();
						if (this.audioCacheService != null) {
							this.audioCacheService.setProgress(this.playlist.getItemUri(n), 0);
						}
					}
					else if (this.audioCacheService != null) {
						this.audioCacheService.setProgress(this.playlist.getItemUri(n), 0);
					}
					else {
						break;
					}
					final BaseAdapter baseAdapter = (BaseAdapter) this.getListAdapter();
					if (baseAdapter != null) {
						baseAdapter.notifyDataSetChanged();
						return true;
					}
					break;
				}
				break;
			case 19:
				if (this.playlist != null) {
					final AudioItem b7 = this.playlist.getItem(n);
					if (b7 != null) {
						if (this.audioCacheService != null) {
							this.audioCacheService.deleteCached(b7.getUri());
							return true;
						}
						final Intent intent4 = new Intent("com.mivorio.dev315366.app339868.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
						intent4.putExtra("com.mivorio.dev315366.app339868.extra.FROM_URI", b7.getUri());
						this.startService(intent4);
					}
					break;
				}
				break;
			}
		}
		else {
			b = super.onContextItemSelected(menuItem);
		}
		return b;
	}

	@Override
	public void onCreate(final Bundle bundle) {
		super.onCreate(bundle);
		// The controls layout is inflated into the music_controls stub. A failed inflate hides the
		// stub, and an unparsable colour is ignored.
		this.setContentView(R.layout.audio_list);
		final ViewStub viewStub = (ViewStub) this.findViewById(R.id.music_controls);
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.radio_controls);
			// With View.NO_ID, the inflated layout keeps its own root id.
			viewStub.setInflatedId(View.NO_ID);
			final View inflate = viewStub.inflate();
			if (inflate == null) {
				viewStub.setVisibility(View.GONE);
			}
			else {
				final TextView textView = (TextView) inflate.findViewById(R.id.track_title);
				if (textView != null) {
					try {
						textView.setTextColor(ColorParser.parse("#bebebe"));
					}
					catch (IllegalArgumentException ex) {
					}
				}
			}
		}
		if (this.playButton == null) {
			this.playButton = (ImageButton) this.findViewById(R.id.play);
		}
		if (this.playButton != null) {
			this.playButton.setOnClickListener(this);
		}
		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
		}
		if (this.pauseButton != null) {
			this.pauseButton.setOnClickListener(this);
		}
		if (this.stopButton == null) {
			this.stopButton = (ImageButton) this.findViewById(R.id.stop);
		}
		if (this.stopButton != null) {
			this.stopButton.setOnClickListener(this);
		}
		// Reading the theme only when unset keeps an id already chosen.
		if (this.themeId == -1) {
			this.themeId = ActionBarHelper.getThemeId(this);
		}
		final ActionBar supportActionBar = this.getSupportActionBar();
		if (supportActionBar != null) {
			ActionBarHelper.setup(supportActionBar, false, Radio57113.sThemeHelper.getStyle(this, "list"));
			ActionBarHelper.applyTheme(this, supportActionBar, this.themeId);
		}
		final ListView listView = this.getListView();
		this.registerForContextMenu(listView);
		this.backgroundImage = (ImageView) this.findViewById(R.id.background_image);
		if (this.backgroundImage != null) {
			BitmapLoader.loadBitmap(this.backgroundImage, this.getResources(), R.drawable.radio57113_background_image);
		}
		final View viewById = this.findViewById(R.id.background_frosting);
		if (viewById != null) {
			viewById.setBackgroundColor(2134061875);
		}
		// A restored screen that was fetching or showing track info counts as busy with track
		// info.
		boolean showingTrackInfo;
		if (bundle != null) {
			this.showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
			this.gettingInfoItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
			showingTrackInfo = (this.gettingInfoItem != null || this.showingTrackInfo);
			this.trackInfoTitle = bundle.getString("TrackInfoTitle");
			this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
			this.trackInfoArtist = bundle.getString("TrackInfoArtist");
			this.trackInfoYear = bundle.getString("TrackInfoYear");
			this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
			this.trackInfoDetails = bundle.getString("TrackInfoDescription");
			this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
			this.statusText = bundle.getString("StatusText");
			if (this.statusText != null) {
				this.setTrackTitle(this.statusText);
			}
			this.progressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
			this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
		}
		else {
			showingTrackInfo = false;
		}
		this.needsRestore = false;
		// When no load is running, an expandable playlist is loaded from the saved file. The
		// maximum age is 86400000 ms (one day), or 0 while track info is being restored. Otherwise
		// the playlist is built directly from the arrays. While a load is already running, only
		// the flags are restored and the spinner reappears if the manager is expanding.
		if (!Radio57113_PlaylistManager.isLoading(this)) {
			this.playlistExpandable = Playlist.hasResources(this, R.array.Radio57113_track_types, R.array.Radio57113_track_files);
			if (this.playlistExpandable) {
				this.needRefreshAction = true;
				long n = 0L;
				if (!this.showingTrackInfo && !showingTrackInfo) {
					n = 86400000L;
				}
				this.loadPlaylist(n);
			}
			else {
				this.playlist = new PlaylistExpander(this).setPath("Radio57113/radio_playlist_339868_315366_57113").setResources(this, R.array.Radio57113_track_files, R.array.Radio57113_track_titles, R.array.Radio57113_track_descriptions, R.array.Radio57113_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
				this.refreshList(listView);
			}
		}
		else {
			if (bundle == null) {
				// Without a bundle these flags have no saved values, so they are derived from the
				// resources.
				this.playlistExpandable = Playlist.hasResources(this, R.array.Radio57113_track_types, R.array.Radio57113_track_files);
				this.needRefreshAction = this.playlistExpandable;
			}
			if (Radio57113_PlaylistManager.isExpanding(this)) {
				this.showRefreshProgress();
			}
		}
		// STREAM_MUSIC makes the volume keys adjust playback volume.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);
		ActivityTracker2.onCreate(this);
		// Display, for the rotation recorded in lastRotation.
		final Display defaultDisplay = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (defaultDisplay != null) {
			this.lastRotation = defaultDisplay.getRotation();
		}
	}

	/**
	 * Entries are added only for a valid playlist index. Their ids are the raw list positions, and
	 * onContextItemSelected adds playlistOffset again. The track-info entry needs a non-null item,
	 * and the ringtone entry also needs a phone.
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
		super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
		final AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) contextMenuInfo;
		final int n = adapterContextMenuInfo.position + this.playlistOffset;
		if (this.playlist != null && this.playlist.isValidIndex(n)) {
			final AudioItem b = this.playlist.getItem(n);
			if (b != null) {
				contextMenu.setHeaderTitle(b.getTitle());
				contextMenu.add(6, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (this.ringtoneAllowed && this.hasPhoneService()) {
				contextMenu.add(1, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (this.notificationAllowed) {
				contextMenu.add(2, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (this.alarmAllowed) {
				contextMenu.add(3, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (this.shareAllowed) {
				contextMenu.add(4, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog 0 comes from DialogFactory. Dialog 2 shows track info and resets its flag on OK or
	 * cancel. Dialog 3 is the indeterminate "getting track info" progress, whose cancel listener
	 * stops the lookup.
	 */
	@Override
	protected Dialog onCreateDialog(final int n) {
		Dialog dialog = null;
		switch (n) {
		default:
			dialog = super.onCreateDialog(n);
			break;
		case 0:
			dialog = DialogFactory.create(this);
			break;
		case 2:
			this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new ResetFlagOnClickListener(this)).setOnCancelListener(new ResetFlagOnCancelListener(this)).create();
			break;
		case 3: {
			final ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(this.getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new TaskCancelOnDismissListener(this));
			break;
		}
		}
		return dialog;
	}

	/**
	 * The share intent is built once when the menu is created. The refresh item is kept only when
	 * needRefreshAction is set, and a spinner requested earlier is applied now that the item
	 * exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater supportMenuInflater = this.getSupportMenuInflater();
		supportMenuInflater.inflate(R.menu.radio_list_options_menu, menu);
		if (this.shareEnabled) {
			final MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				final ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
				shareActionProvider.setShareHistoryFileName("share_history.xml");
				shareActionProvider.setShareIntent(this.createShareIntent());
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		supportMenuInflater.inflate(R.menu.default_options_menu, menu);
		if (this.needRefreshAction) {
			this.refreshMenuItem = menu.findItem(R.id.refresh);
			if (this.progressWhenReady) {
				this.showRefreshProgress();
			}
		}
		else {
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a pending lookup and drops the service and bitmap references. Both background
	 * drawables are cleared so the large image can be released.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		final AudioService audioService = this.audioService;
		if (this.trackInfoTask != null) {
			this.trackInfoTask.cancel(true);
			this.trackInfoTask = null;
		}
		this.gettingInfoItem = null;
		this.audioService = null;
		if (this.backgroundImage != null) {
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(final ListView listView, final View view, final int n, final long n2) {
		// A negative adjusted position starts no track.
		final int n3 = n + this.playlistOffset;
		if (n3 >= 0) {
			this.playTrack(n3);
		}
		super.onListItemClick(listView, view, n, n2);
	}

	/**
	 * n stays 1 for items consumed here. Shuffle items set n back to 0, so after changing the mode
	 * they still reach ActionBarHelper and the superclass. goto_current_track always ends with the
	 * no-current-track toast.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem menuItem) {
		int n = 1;
		switch (menuItem.getItemId()) {
		default:
			n = 0;
			break;
		case R.id.repeat_mode_single:
			if (this.playlist != null) {
				this.setRepeatMode(RepeatMode.ONE_TRACK, null);
			}
			else {
				n = 0;
			}
			break;
		case R.id.repeat_mode_off:
			if (this.playlist != null) {
				this.setRepeatMode(RepeatMode.OFF, null);
			}
			else {
				n = 0;
			}
			break;
		case R.id.goto_current_track:
			if (this.playlist != null) {
				final AudioService audioService = this.audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			break;
		case R.id.repeat_mode_all:
			if (this.playlist != null) {
				this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
			}
			else {
				n = 0;
			}
			break;
		case R.id.shuffle_mode_on:
			this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
			n = 0;
			break;
		case R.id.shuffle_mode_off:
			this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			n = 0;
			break;
		case R.id.share:
			this.startActivity(this.createShareIntent());
			break;
		case R.id.refresh:
			// The list position is saved before expanding so refreshList can restore it when
			// PLAYLIST_EXPANDED arrives.
			this.savePlaybackState();
			this.expandPlaylist();
			break;
		case R.id.stop:
			if (this.audioService != null) {
				this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
			}
			break;
		}
		return n != 0 || ActionBarHelper.handleOptionsItem(this, menuItem) || super.onOptionsItemSelected(menuItem);
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// Saves list position and playback state each time the screen leaves the foreground.
		this.savePlaybackState();
		this.configRetained = false;
	}

	/**
	 * For dialog 3 a lookup task is chosen by item. A live stream uses UrlTrackTask on the URI, an
	 * asset uses MetadataTask on the packaged file, and anything else uses DownloadInfoTask. No
	 * item posts an error toast. For dialog 2 each field's heading, rule and text are shown or
	 * hidden by whether the field is empty.
	 */
	@Override
	protected void onPrepareDialog(final int n, final Dialog dialog) {
		super.onPrepareDialog(n, dialog);
		if (n != 2) {
			if (n != 3) {
				return;
			}
			final AudioItem item = this.gettingInfoItem;
			if (item != null) {
				if (item.getSourceType().isLive()) {
					this.gettingInfoItem = item;
					final MetadataReadyListenerV2 metadataReadyListener = new MetadataReadyListenerV2(this, item);
					final UrlTrackTask urlTrackTask = new UrlTrackTask(metadataReadyListener);
					this.trackInfoTask = urlTrackTask;
					urlTrackTask.execute(new String[] { item.getUri() });
					return;
				}
				this.gettingInfoItem = item;
				final InfoReadyListenerV2 infoReadyListener = new InfoReadyListenerV2(this, item);
				if (item.isAsset()) {
					final MetadataTask metadataTask = new MetadataTask(infoReadyListener);
					this.trackInfoTask = metadataTask;
					try {
						final String uri = item.getUri();
						final String folder = this.playlist != null ? this.playlist.getFolder() : null;
						// The asset path is the playlist folder joined with the URI. Folder
						// "Radio57113" and URI "a.mp3" give "Radio57113/a.mp3"; a null or empty
						// folder leaves "a.mp3".
						final String assetPath = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
						metadataTask.execute(new AssetFileDescriptor[] { this.getAssets().openFd(assetPath) });
					}
					catch (IOException e) {
						// A missing asset clears the lookup state and posts TrackInfoUpdater, so
						// the dialog still gets an answer.
						e.printStackTrace();
						this.trackInfoTask = null;
						this.gettingInfoItem = null;
						if (this.uiHandler != null) {
							this.uiHandler.post(new TrackInfoUpdater(this, item));
						}
					}
					return;
				}
				final DownloadInfoTask downloadInfoTask = new DownloadInfoTask(infoReadyListener);
				this.trackInfoTask = downloadInfoTask;
				downloadInfoTask.execute(new String[] { item.getUri() });
				return;
			}
			else if (this.uiHandler != null) {
				this.uiHandler.post(new TrackInfoErrorToast4(this));
			}
		}
		else if (this.showingTrackInfo && this.trackInfoView != null) {
			final TextView textView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
			if (textView != null) {
				if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
					textView.setText(this.trackInfoTitle);
				}
				else {
					textView.setText(this.getString(R.string.track_has_no_title));
				}
			}
			final View viewById = this.trackInfoView.findViewById(R.id.artist_heading);
			final View viewById2 = this.trackInfoView.findViewById(R.id.artist_line);
			final TextView textView2 = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
			if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
				if (viewById != null) {
					viewById.setVisibility(View.VISIBLE);
				}
				if (viewById2 != null) {
					viewById2.setVisibility(View.VISIBLE);
				}
				if (textView2 != null) {
					textView2.setText(this.trackInfoArtist);
					textView2.setVisibility(View.VISIBLE);
				}
			}
			else {
				if (viewById != null) {
					viewById.setVisibility(View.GONE);
				}
				if (viewById2 != null) {
					viewById2.setVisibility(View.GONE);
				}
				if (textView2 != null) {
					textView2.setVisibility(View.GONE);
				}
			}
			final View viewById3 = this.trackInfoView.findViewById(R.id.album_heading);
			final View viewById4 = this.trackInfoView.findViewById(R.id.album_line);
			final TextView textView3 = (TextView) this.trackInfoView.findViewById(R.id.album_text);
			if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
				if (viewById3 != null) {
					viewById3.setVisibility(View.VISIBLE);
				}
				if (viewById4 != null) {
					viewById4.setVisibility(View.VISIBLE);
				}
				if (textView3 != null) {
					textView3.setText(this.trackInfoAlbum);
					textView3.setVisibility(View.VISIBLE);
				}
			}
			else {
				if (viewById3 != null) {
					viewById3.setVisibility(View.GONE);
				}
				if (viewById4 != null) {
					viewById4.setVisibility(View.GONE);
				}
				if (textView3 != null) {
					textView3.setVisibility(View.GONE);
				}
			}
			final View viewById5 = this.trackInfoView.findViewById(R.id.year_heading);
			final View viewById6 = this.trackInfoView.findViewById(R.id.year_line);
			final TextView textView4 = (TextView) this.trackInfoView.findViewById(R.id.year_text);
			if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
				if (viewById5 != null) {
					viewById5.setVisibility(View.VISIBLE);
				}
				if (viewById6 != null) {
					viewById6.setVisibility(View.VISIBLE);
				}
				if (textView4 != null) {
					textView4.setText(this.trackInfoYear);
					textView4.setVisibility(View.VISIBLE);
				}
			}
			else {
				if (viewById5 != null) {
					viewById5.setVisibility(View.GONE);
				}
				if (viewById6 != null) {
					viewById6.setVisibility(View.GONE);
				}
				if (textView4 != null) {
					textView4.setVisibility(View.GONE);
				}
			}
			final View viewById7 = this.trackInfoView.findViewById(R.id.shoutcast_heading);
			final View viewById8 = this.trackInfoView.findViewById(R.id.shoutcast_line);
			final TextView textView5 = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
			if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
				if (viewById7 != null) {
					viewById7.setVisibility(View.VISIBLE);
				}
				if (viewById8 != null) {
					viewById8.setVisibility(View.VISIBLE);
				}
				if (textView5 != null) {
					textView5.setText(this.trackInfoShoutcast);
					textView5.setVisibility(View.VISIBLE);
				}
			}
			else {
				if (viewById7 != null) {
					viewById7.setVisibility(View.GONE);
				}
				if (viewById8 != null) {
					viewById8.setVisibility(View.GONE);
				}
				if (textView5 != null) {
					textView5.setVisibility(View.GONE);
				}
			}
			final View viewById9 = this.trackInfoView.findViewById(R.id.description_heading);
			final View viewById10 = this.trackInfoView.findViewById(R.id.description_line);
			final TextView textView6 = (TextView) this.trackInfoView.findViewById(R.id.description_text);
			if (this.trackInfoDetails != null && this.trackInfoDetails.length() > 0) {
				if (viewById9 != null) {
					viewById9.setVisibility(View.VISIBLE);
				}
				if (viewById10 != null) {
					viewById10.setVisibility(View.VISIBLE);
				}
				if (textView6 != null) {
					textView6.setText(this.trackInfoDetails);
					textView6.setVisibility(View.VISIBLE);
					final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
					if (scrollView != null) {
						// Posting delays the scroll until the text has been laid out, so the saved
						// offset can be reached.
						scrollView.post(new ScrollToPositionRunnable3(this, scrollView));
						return;
					}
				}
			}
			else {
				if (viewById9 != null) {
					viewById9.setVisibility(View.GONE);
				}
				if (viewById10 != null) {
					viewById10.setVisibility(View.GONE);
				}
				if (textView6 != null) {
					textView6.setVisibility(View.GONE);
					return;
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * On return to the screen, a playlist left EXPANDED by the manager is expanded again, and a
	 * SAVED one is reloaded with a one-day maximum age.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (this.playlistExpandable) {
			ActivityTracker.onRestart();
			final PlaylistStatus status = Radio57113_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				this.expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				this.loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		this.listState = bundle.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.listState != null) {
			// Applied once and then dropped, so a later resume keeps the user's scrolling.
			this.getListView().onRestoreInstanceState(this.listState);
			this.listState = null;
		}
		ActivityTracker.onResume(this);
		// Only one cache refresh task runs: an older one is cancelled before a new one starts for
		// this screen.
		if (this.pendingTask != null) {
			this.pendingTask.cancel(true);
		}
		this.pendingTask = new CacheRefreshTask2();
		this.pendingTask.radio = this;
		this.pendingTask.execute();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		this.configRetained = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The bundle keys match the ones onCreate reads. The scroll offset is stored only while dialog
	 * 2 is showing.
	 */
	@Override
	public void onSaveInstanceState(final Bundle bundle) {
		super.onSaveInstanceState(bundle);
		this.listState = this.getListView().onSaveInstanceState();
		bundle.putParcelable("listState", this.listState);
		if (this.gettingInfoItem != null) {
			bundle.putParcelable("GettingTrackInfo", this.gettingInfoItem);
		}
		bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		if (this.showingTrackInfo && this.trackInfoView != null) {
			final View viewById = this.trackInfoView.findViewById(R.id.scrollview);
			if (viewById != null) {
				bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY = viewById.getScrollY());
			}
		}
		bundle.putString("TrackInfoTitle", this.trackInfoTitle);
		bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
		bundle.putString("TrackInfoArtist", this.trackInfoArtist);
		bundle.putString("TrackInfoYear", this.trackInfoYear);
		bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		bundle.putString("TrackInfoDescription", this.trackInfoDetails);
		bundle.putBoolean("StartProgressWhenActionReady", this.progressWhenReady);
		bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
		bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		bundle.putString("StatusText", this.statusText);
	}

	/**
	 * Binds the audio service unless it is bound or a bind is pending, and binds the cache service
	 * if not bound. The three receivers are registered only when not already present. The
	 * now-playing display is then refreshed from whatever service is already connected.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		ActionBarHelper.applyTheme(this.getSupportActionBar(), this.themeId);
		this.playbackSource = PodcastPreferences.getDefaultPlayMode(this);
		if (!this.serviceBoundFlag && !this.bindRequested) {
			this.bindRequested = true;
			final Intent intent = new Intent("com.mivorio.dev315366.app339868.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev315366.app339868.extra.PLAYER_TYPE", 3);
			this.bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (!this.serviceBound) {
			this.bindService(new Intent(this, AudioCacheService.class), this.cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (this.audioReceiver == null) {
			final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app339868.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app339868.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app339868.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app339868.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app339868.broadcast.ERROR");
			intentFilter.addCategory("android.intent.category.DEFAULT");
			this.audioReceiver = new Radio57113$AudioServiceReceiver(this);
			if (this.audioReceiver != null) {
				this.registerReceiver(this.audioReceiver, intentFilter);
			}
		}
		if (this.ringtoneReceiver == null) {
			final IntentFilter intentFilter2 = new IntentFilter("com.mivorio.dev315366.app339868.SetRingtoneService.RINGTONE_SET");
			intentFilter2.addAction("com.mivorio.dev315366.app339868.SetRingtoneService.ERROR");
			intentFilter2.addCategory("android.intent.category.DEFAULT");
			this.ringtoneReceiver = new Radio57113$SetRingtoneReceiver(this);
			if (this.ringtoneReceiver != null) {
				this.registerReceiver(this.ringtoneReceiver, intentFilter2);
			}
		}

		if (this.playlistManagerReceiver == null) {
			final IntentFilter intentFilter4 = new IntentFilter("com.mivorio.dev315366.app339868.Radio57113.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter4.addAction("com.mivorio.dev315366.app339868.Radio57113.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter4.addAction("com.mivorio.dev315366.app339868.Radio57113.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter4.addAction("com.mivorio.dev315366.app339868.Radio57113.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter4.addAction("com.mivorio.dev315366.app339868.Radio57113.PlaylistManager.broadcast.ERROR");
			intentFilter4.addCategory("android.intent.category.DEFAULT");
			this.playlistManagerReceiver = new Radio57113$PlaylistManagerReceiver(this);
			if (this.playlistManagerReceiver != null) {
				this.registerReceiver(this.playlistManagerReceiver, intentFilter4);
			}
		}
		this.updateNowPlaying();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The playlist is saved on every stop of an expandable playlist, unless the manager is
		// already saving.
		if (this.playlistExpandable && !Radio57113_PlaylistManager.isSaving(this)) {
			this.savePlaylist();
		}
		if (this.pendingTask != null) {
			this.pendingTask.cancel(true);
			this.pendingTask = null;
		}
		// Clearing both flags lets the next onStart bind again.
		if (this.serviceBoundFlag) {
			this.unbindService(this.audioServiceConnection);
			this.serviceBoundFlag = false;
			this.bindRequested = false;
		}
		if (this.serviceBound) {
			this.unbindService(this.cacheServiceConnection);
			this.serviceBound = false;
		}
		if (this.audioReceiver != null) {
			this.unregisterReceiver(this.audioReceiver);
			this.audioReceiver = null;
		}
		if (this.ringtoneReceiver != null) {
			this.unregisterReceiver(this.ringtoneReceiver);
			this.ringtoneReceiver = null;
		}
		if (this.playlistManagerReceiver != null) {
			this.unregisterReceiver(this.playlistManagerReceiver);
			this.playlistManagerReceiver = null;
		}
		// Dropping these views makes them be looked up again, and makes the next updateNowPlaying
		// rewrite the title.
		this.trackTitleView = null;
		this.seekBar = null;
		this.hideRefreshProgress();
		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		final AudioService audioService = this.audioService;
	}

	/*
	 * The helper classes reach these members through the static methods below.
	 */

	static String formatTime(final int ms) {
		return TimeFormatter.format(ms);
	}

	static boolean cacheFileExists(final Radio57113 radio, final String uri) {
		return radio.isCached(uri);
	}

	static void clearTrackInfoItem(final Radio57113 radio) {
		radio.gettingInfoItem = null;
	}

	/** The repeat mode the service is given when the screen connects; playlists start with it too. */
	static RepeatMode defaultRepeatMode() {
		// Matches the repeat mode that both playlist builders and the receiver apply.
		return RepeatMode.OFF;
	}

	static void resetTrackInfoScroll(final Radio57113 radio) {
		radio.trackInfoScrollY = 0;
	}

	static void clearTrackInfoTask(final Radio57113 radio) {
		radio.trackInfoTask = null;
	}

	static void showElapsedTime(final Radio57113 radio, final String text) {
		radio.setCurrentTime(text);
	}

	static void startTimeFlashing(final Radio57113 radio) {
		radio.startTicker();
	}

	static void playFirstTrack(final Radio57113 radio) {
		// Starts playlist index 0 through playTrack, with the same binding and now-playing steps.
		radio.playTrack(0);
	}

	static void clearNeedsRestore(final Radio57113 radio) {
		radio.needsRestore = false;
	}

	static void clearLoadTask(final Radio57113 radio) {
		radio.loadTask = null;
	}

}
