/*
 * Shows a radio playlist as a list and drives a separately running audio service that plays it,
 * keeping the title, elapsed time, seek bar and buttons in step with the service's broadcasts.
 * Loading, expanding from bundled resource arrays and saving the playlist go through
 * Radio57119_PlaylistManager as startService intents. Its results come back as broadcasts that
 * PlaylistManagerReceiver uses to replace the shared playlist field and push it to the bound
 * AudioService. Player state comes back through AudioServiceReceiver, which acts only while
 * isPlayingHere says the service is serving this screen's playlist. onStart binds the services and
 * registers the receivers, and onStop unbinds and unregisters them, so service fields and
 * receivers are live only between those two calls.
 */
package com.mivorio.dev315366.app339868;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
 * The Sherlock list activity supplies the ListView that holds the tracks and the Sherlock menu
 * types used by the options menu. Implementing OnClickListener lets the transport, shuffle and
 * repeat views all route to the single onClick method below.
 */
public class Radio57119 extends SherlockListActivity
        implements View.OnClickListener {

    /**
     * Static nested receiver that holds an explicit back reference to the activity instead of
     * being an inner class. onStart creates and registers it once and onStop unregisters it and
     * drops the field, so it only receives playlist manager broadcasts while the activity is
     * started.
     */
    public static class PlaylistManagerReceiver extends BroadcastReceiver {

        final Radio57119 radio;

        public PlaylistManagerReceiver(Radio57119 radio) {
            super();
            this.radio = radio;
        }

        /**
         * Dispatches on the action string. The LOADED and EXPANDED branches both swap in the
         * manager's current playlist and sync it to the service. NOT_LOADED falls back to
         * expansion, and ERROR may stop the refresh spinner.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev315366.app339868.Radio57119.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // This must be computed before radio.playlist is replaced below. It is true when
                // the service holds no playlist, or holds one that matches reports as the
                // activity's previous playlist. Computing it after the assignment would compare
                // against the new list instead.
                final boolean serviceHasPlaylist = (radio.audioService != null)
                        && ((radio.audioService.getPlaylist() == null)
                        || (radio.audioService.getPlaylist().matches(radio.playlist)));
                // Repeat is reset to OFF on every load. The playlist mode is read before
                // radio.playlist is replaced, so getPlaylistMode returns the outgoing playlist's
                // mode and shuffle carries over to the new list.
                final RepeatMode repeatMode = RepeatMode.OFF;
                final PlaylistMode playlistMode = radio.getPlaylistMode();
                // The manager publishes its result through a static slot rather than in the
                // intent. A null here means there is nothing to apply, and the branch then changes
                // nothing.
                final Playlist playlist = Radio57119_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    radio.playlist = playlist;
                    radio.playlist.setRepeatMode(repeatMode);
                    radio.playlist.setPlaylistMode(playlistMode);
                    // applyPlaylist hands the new list to the service and can move its current
                    // index onto the track the service is playing. It returns early, leaving the
                    // service alone, when the service holds an unrelated playlist.
                    radio.applyPlaylist(radio.playlist);

                    // Rebinds the adapter to the new list and restores the scroll position that
                    // savePlaybackPosition stored in the activity preferences.
                    radio.refreshList(radio.getListView());

                    // Republishes the playlist to the manager and asks it to write the JSON file,
                    // so the saved copy carries the modes just applied.
                    radio.savePlaylist();

                    // If we have a player in progress, make sure its playlist is up-to-date
                    if (serviceHasPlaylist) {
                        // Guarded by the flag captured before the swap, so a service that was idle
                        // or serving the earlier version of this list is moved onto the new
                        // object.
                        radio.audioService.setPlaylist(radio.playlist);
                        radio.audioService.refreshPlaylist();
                    }

                    // Redraws the title, elapsed time and buttons from the service. It does
                    // nothing unless the service now matches this playlist.
                    radio.updatePlaybackUi();

                    // While paused, let the elapsed time ticker run
                    if ((radio.audioService != null) && radio.isPlayingHere()) {
                        // Paused is the one state where the ticker is restarted here. It matches
                        // the Paused case in AudioServiceReceiver, so a reload while paused does
                        // not freeze the elapsed-time display.
                        if (radio.audioService.getState() == PlayerState.Paused) {
                            if (radio.playerControls != null) {
                                radio.playerControls.start();
                            }
                        }
                    }
                }
            } else if ("com.mivorio.dev315366.app339868.Radio57119.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // When the manager reports it could not load, the list is rebuilt from the bundled
                // resource arrays. The result arrives later as PLAYLIST_EXPANDED or as ERROR.
                radio.expandPlaylist();
            } else if ("com.mivorio.dev315366.app339868.Radio57119.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Mirrors the LOADED branch with two differences. It does not save, because
                // expandPlaylist already asked the manager to save after expanding, and it does
                // not refresh the playback UI.
                final boolean serviceHasPlaylist = (radio.audioService != null)
                        && ((radio.audioService.getPlaylist() == null)
                        || (radio.audioService.getPlaylist().matches(radio.playlist)));
                final RepeatMode repeatMode = RepeatMode.OFF;
                final PlaylistMode playlistMode = radio.getPlaylistMode();
                final Playlist playlist = Radio57119_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    radio.playlist = playlist;
                    radio.playlist.setRepeatMode(repeatMode);
                    radio.playlist.setPlaylistMode(playlistMode);
                    radio.applyPlaylist(radio.playlist);

                    radio.refreshList(radio.getListView());

                    // If we have a player in progress, make sure its playlist is up-to-date
                    if (serviceHasPlaylist) {
                        radio.audioService.setPlaylist(radio.playlist);
                        radio.audioService.refreshPlaylist();
                    }
                }

                // Runs even when no playlist came back, so the spinner started by expandPlaylist
                // never stays on after an expansion result.
                radio.hideRefreshProgress();
            } else if ("com.mivorio.dev315366.app339868.Radio57119.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Nothing to do
            } else if ("com.mivorio.dev315366.app339868.Radio57119.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The STATUS extra must hold an exact PlaylistStatus name, because valueOf rejects
                // anything else. Only ERROR_EXPANDING clears the spinner; other error statuses
                // leave the menu item as it is.
                final String statusText = intent.getStringExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.STATUS");
                if (statusText != null) {
                    final PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                    switch (status) {
                        case ERROR_EXPANDING:
                            radio.hideRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Shared helper for looking up theme styles.
     */
    private static ThemeHelper sharedHelper = new ThemeHelper();

    private static boolean firstLaunch = true;

    /**
     * -1 means the theme has not been resolved yet. onCreate fills it from ActionBarHelper once,
     * and the share text and action bar theming read it later.
     */
    int themeId = -1;

    /** Source type to use for playing (e.g. stream or download) */
    private SourceType sourceType = SourceType.STREAM;

    /**
     * Created lazily by showToast and then reused, so quick repeated shuffle or repeat taps
     * replace the text of one toast instead of queueing several.
     */
    private Toast toast = null;

    /** True if we're bound to the AudioService */
    boolean serviceBound = false;

    /** True if we're in the process of binding to the AudioService. */
    private boolean bindPending = false;

    /** If true, show UI commands for setting the device ringtone. */
    private boolean allowRingtone = false;
    /** If true, show UI commands for setting the device alarm sound. */
    private boolean allowAlarm = false;
    /** If true, show UI commands for setting the device notification sound. */
    private boolean allowNotification = false;
    /** If true, show UI commands for sharing the current song. */
    private boolean allowShare = true;
    /** If true, show the "share" action on the Action Bar */
    private boolean showShareAction = false;

    boolean blinkOn = false;

    /** Handler for things to do in the UI thread */
    private final Handler uiHandler = new Handler();

    /**
     * Inflated in onCreateDialog for dialog 2 and filled in onPrepareDialog. onSaveInstanceState
     * reads the scroll view inside it to keep the description's scroll offset.
     */
    private View trackInfoView;

    /**
     * Whether or not the playlist can be expanded.
     */
    private boolean playlistExpandable;

    /** Used to store list position while changing device orientation */
    private Parcelable listState;

    /**
     * Display rotation captured at creation; it stays -1 if no default display was returned.
     */
    private int displayRotation = -1;

    /**
     * A fresh task is started on every resume with a back reference to this activity. The previous
     * one is cancelled first, and onStop cancels and drops it.
     */
    private CacheSyncTask4 artworkLoadTask;

    PlaylistTask playlistTask;

    /** Offset added to list positions to get playlist positions. */
    private int headerOffset;

    /**
     * Current playlist for this screen, null until a load or expansion produces one. The receivers
     * replace it wholesale, and several methods hand this same object to AudioService.setPlaylist.
     */
    Playlist playlist;

    @Override
    public void onBackPressed() {
        // The tracker is told before super runs, while the activity is still in its normal state.
        ActivityTracker.onBackPressed(this);

        super.onBackPressed();
    }

    /**
     * May be null before binding completes or after onDestroy clears it, so nearly every use is
     * null-checked. When it is null, isPlayingHere is false and most playback UI updates are
     * skipped.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;
    /**
     * Decides whether onStart binds the cache service and whether onStop unbinds it; onStop resets
     * it to false after unbinding.
     */
    boolean cacheReady;


    /**
     * Asks the manager to load the saved JSON playlist, passing the maximum age allowed for the
     * file. onCreate and onRestart pass 24 * 60 * 60000 = 86,400,000 ms, or 0 when a track info
     * dialog is being restored. The answer arrives as a LOADED or NOT_LOADED broadcast.
     */
    private void loadPlaylist(long maxAgeMillis) {
        final Intent intent = new Intent("com.mivorio.dev315366.app339868.Radio57119.PlaylistManager.action.LOAD",
                null, this, Radio57119_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", "Radio57119_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    public static class AudioCacheServiceReceiver extends BroadcastReceiver {
        Radio57119 radio;

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }


    /**
     * Handles the player broadcasts registered in onStart. The isPlayingHere check ignores every
     * one of them while the service is playing some other playlist, so another screen's playback
     * never changes this title or these buttons.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {

        final Radio57119 radio;

        public AudioServiceReceiver(Radio57119 radio) {
            super();
            this.radio = radio;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (radio.isPlayingHere()) {
                if ("com.mivorio.dev315366.app339868.broadcast.STATE_CHANGED".equals(action)) {
                    final String stateName = intent.getStringExtra("com.mivorio.dev315366.app339868.extra.STATE");
                    final int playerType = intent.getIntExtra("com.mivorio.dev315366.app339868.extra.PLAYER_TYPE", 0);
                    // The STATE extra must be an exact PlayerState name. valueOf throws for any
                    // other string, so the service and this switch must share the enum.
                    PlayerState state = PlayerState.valueOf(stateName);
                    switch (state) {
                        // Preparing shows the new title, switches to the pause button, stops the
                        // ticker, shows the time view and zeroes both the seek bar and the elapsed
                        // text.
                        case Preparing:
                            if (radio.audioService != null) {
                                radio.setTrackTitle(radio.audioService.getNowPlayingText());
                            }
                            radio.updatePlayPauseButtons(true);
                            if ((radio.elapsedTimeView != null) && (radio.playerControls != null)) {
                                radio.playerControls.stop();
                                radio.elapsedTimeView.setVisibility(View.VISIBLE);
                            }
                            if (radio.seekBar != null) {
                                radio.seekBar.setProgress(0);
                            }
                            radio.setElapsedTime("0:00");
                            break;
                        // Playing refreshes the full playback UI, which also starts the one-second
                        // elapsedTimeUpdater, and it stops the paused-state ticker.
                        case Playing:
                            final Radio57119 r = radio;
                            r.updatePlaybackUi();
                            radio.updatePlayPauseButtons(true);
                            if ((radio.elapsedTimeView != null) && (radio.playerControls != null)) {
                                radio.playerControls.stop();
                                radio.elapsedTimeView.setVisibility(View.VISIBLE);
                            }
                            break;
                        // Paused shows the play button and starts the ticker, which keeps driving
                        // the elapsed-time display while no position broadcasts arrive.
                        case Paused:
                            radio.updatePlayPauseButtons(false);
                            if (radio.playerControls != null) {
                                radio.playerControls.start();
                            }
                            break;
                        // onStop nulls seekBar, so it is looked up again here before it is zeroed.
                        case Stopped:
                            if (radio.seekBar == null) {
                                radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
                            }
                            if (radio.seekBar != null) {
                                radio.seekBar.setProgress(0);
                            }
                            radio.setElapsedTime("0:00");
                            radio.updatePlayPauseButtons(false);
                            if ((radio.elapsedTimeView != null) && (radio.playerControls != null)) {
                                radio.playerControls.stop();
                                radio.elapsedTimeView.setVisibility(View.VISIBLE);
                            }

                            // After a stop the title is blanked unless it already shows the
                            // no_track text, which is left on screen.
                            if (((radio.statusText != null)) && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                                radio.setTrackTitle("");
                            }

                            break;
                    }
                    // Rows are redrawn after every state change so that per-row play state in the
                    // adapter follows the player.
                    BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev315366.app339868.broadcast.POSITION_CHANGED".equals(action)) {
                    if (radio.seekBar != null) {
                        final int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app339868.extra.SEEK_POSITION", 0);
                        radio.seekBar.setProgress(seekPosition);
                        radio.setElapsedTime(TimeFormatter.format(seekPosition));
                    } else {
                        final int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app339868.extra.SEEK_POSITION", 0);
                        radio.setElapsedTime(TimeFormatter.format(seekPosition));
                    }
                } else if ("com.mivorio.dev315366.app339868.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String nowPlaying = intent.getStringExtra("com.mivorio.dev315366.app339868.extra.NOW_PLAYING_TEXT");
                    if ((nowPlaying == null) || (nowPlaying.length() == 0)) {
                        nowPlaying = radio.getString(R.string.no_track);
                    } else {
                        if ((radio.audioService != null)
                                && (radio.audioService.getState() == PlayerState.Stopped)) {
                            if ((radio.statusText != null)
                                    && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                                nowPlaying = "";
                            }
                        }
                    }
                    radio.setTrackTitle(nowPlaying);
                } else if ("com.mivorio.dev315366.app339868.broadcast.TRACK_CHANGED".equals(action)) {
                    ;
                } else if ("com.mivorio.dev315366.app339868.broadcast.ERROR".equals(action)) {
                    final String statusText = intent.getStringExtra("com.mivorio.dev315366.app339868.extra.ERROR_MESSAGE");
                    if (statusText != null) {
                        radio.setTrackTitle(statusText);
                    }
                }
            }
        }
    }

    private AudioServiceReceiver audioServiceReceiver;

    /**
     * Registered in onStart for the two SetRingtoneService result actions. Both recognised actions
     * currently lead to no UI change.
     */
    public static class SetRingtoneReceiver extends BroadcastReceiver {

        final Radio57119 radio;

        public SetRingtoneReceiver(Radio57119 radio) {
            super();
            this.radio = radio;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev315366.app339868.SetRingtoneService.RINGTONE_SET".equals(action)) {
                ;
            } else if ("com.mivorio.dev315366.app339868.SetRingtoneService.ERROR".equals(action)) {
                ;
            } else {
                return;
            }
        }
    }

    private SetRingtoneReceiver setRingtoneReceiver;

    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Lookup started by onPrepareDialog for dialog 3. Cancelling the progress dialog or destroying
     * the activity cancels it with interruption and nulls this field.
     */
    ListenableTask trackInfoTask;

	/** Information about the current track info dialog. */
	String trackTitle;
	String trackAlbum;
	String trackArtist;
	String trackYear;
	String trackShoutcast;
	String trackDescription;
    /**
     * Vertical scroll of the track info dialog's scroll view. It is saved in instance state and
     * reapplied after layout in onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * Item whose info is being fetched. The Track info context action sets it, and
     * onSaveInstanceState parcels it so onCreate knows a lookup was in progress.
     */
    AudioItem pendingTrackInfoItem;

	/** Whether we are in the process of changing configuration (changing orientation, etc.) */
	private boolean configChanging;

	/**
	 * The ticker wraps an ElapsedTimeBlinker built with this activity. The receivers start it on
	 * pause and stop it on prepare, play and stop.
	 */
	ProgressTicker playerControls = new ProgressTicker(new ElapsedTimeBlinker(this));

	/**
	 * Self-rescheduling updater: each run rewrites the elapsed time and posts itself again one
	 * second later, for as long as the service is playing this playlist and the time view exists.
	 * A position of -1 is shown as 0:00. The chain ends on the first run that finds playback
	 * stopped or serving another list.
	 */
	Runnable elapsedTimeUpdater = new Runnable() {
		public void run() {
			if ((audioService != null) && isPlayingHere()) {
				final int position = audioService.getPosition();
				if (position != -1) {
					setElapsedTime(TimeFormatter.format(position));
				} else {
					setElapsedTime("0:00");
				}
				if (audioService.isPlaying() && (elapsedTimeView != null)) {
					elapsedTimeView.postDelayed(elapsedTimeUpdater, 1000);
				}
			}
		};
	};

	/**
	 * Returns a description for an AudioItem
	 * 
	 * @param item (The item to get a description for)
	 * @return (The item description)
	 */
	private String describeItem(AudioItem item) {
		// Builds the share text for one item. With title "Song", album "A", no artist and composer
		// "C", the result is "Song (A, C)", followed by a space and the URI when isUriShown is
		// true. Without a title it uses the URI alone, or "" when that is empty. The result is
		// always wrapped in the listening_to format string.
		String description = "";
		if (item != null) {
			description = item.getTitle();
			if ((description != null) && (description.length() > 0)) {
				final String album = item.getAlbum();
				final String artist = item.getArtist();
				final String composer = item.getComposer();
				final boolean hasAlbum = (album != null) && (album.length() > 0);
				final boolean hasArtist = (artist != null) && (artist.length() > 0);
				final boolean hasComposer = (composer != null) && (composer.length() > 0);
				
				// The parentheses are added only when at least one of album, artist or composer is
				// non-empty, and the fields keep the order album, artist, composer.
				if (hasAlbum || hasArtist || hasComposer) {
					description += " (";
					if (hasAlbum) {
						description += album;
						if (hasArtist) {
							description += ", " + artist;
						}
						if (hasComposer) {
							description += ", " + composer;
						}
					} else if (hasArtist) {
						description += artist;
						if (hasComposer) {
							description += ", " + composer;
						}
					} else {
						if (hasComposer) {
							description += composer;
						}
					}
					description += ")";
				}
				if (item.isUriShown()) {
					if (description.length() > 0) {
						description += " ";
					}
					description += item.getUri();
				}
			} else {
				// With no title, the URI alone becomes the description, and a null URI becomes ""
				// so that format never receives null.
				description = item.getUri();
				if ((description == null) || (description.length() <= 0)) {
					description = "";
				} else {
					description = item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, description);
	}

	/**
	 * Sets the device ringtone to a specified track on the playlist.
	 *
     * @param position (The track that should become the new ringtone)
	 */
	private void setAsRingtone(int position, final int ringtoneType) {
		// Checks in order that external storage is mounted, a playlist exists, the index is valid,
		// the item is not live and, for the ringtone type only, that the device has phone
		// capability. Each failed check shows a long toast. On success the item, the playlist
		// folder and the type go to SetRingtoneService, whose result comes back to
		// SetRingtoneReceiver. The position is a playlist index, already including headerOffset.
		String msg = "";

		// Verify that preconditions are met and provide feedback to user

		final String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				final AudioItem item = (playlist.isValidIndex(position) ? playlist.getItem(position) : null);
				if (item != null) {
					if (item.getSourceType().isLive()) {
						msg = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType));
						Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
					} else {
						// A ringtone can only be set on devices with phone capability
						if (isPhoneAvailable() || (ringtoneType != RingtoneManager.TYPE_RINGTONE)) {
							Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev315366.app339868.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev315366.app339868.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.mivorio.dev315366.app339868.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(intent);
                        } else {
                            msg = getString(R.string.unable_to_set_ringtone_on_wifi);
							Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
						}
					}
				} else {
					// Couldn't get selected item
					msg = getString(R.string.error_could_not_get_selected_item);
					Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
				}
			} else {
				// No playlist
				msg = getString(R.string.error_no_playlist);
				Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			}
		} else {
			// No external storage
			msg = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType));
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Binds the list adapter to the current playlist and restores the saved list position.
	 */
	private void refreshList(ListView listView) {
		// Creates the adapter on the first call and afterwards only swaps its playlist, so the
		// ListView keeps the same adapter. It then restores the scroll that savePlaybackPosition
		// stored. When restoreSelection is set, it may start the first track once.
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new AudioListAdapter(this, playlist, R.layout.audio_list_row_radio57119));
			} else {
				AudioListAdapter adapter = (AudioListAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				final int listIndex = prefs.getInt("listIndex", 0);
				final int listTop = prefs.getInt("listTop", 0);
				// listIndex and listTop default to 0, so a first launch scrolls to the top.
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			if (restoreSelection && (playlist != null) && (audioService != null)) {
				final boolean ourPlaylist = playlist.matches(audioService.getPlaylist());
				// && binds tighter than ||, so this reads as idle, or stopped while serving
				// another list. A stopped service already on this list does not restart, but an
				// idle one always does.
				if (audioService.isIdle() || audioService.isStopped() && !ourPlaylist) {
					playTrack(0);
				}
				// Cleared whether or not playback started, so only the first refresh after the
				// flag is set can auto-start a track.
				restoreSelection = false;
			}
		}
	}

	/**
	 * Sets the mode on both this activity's list and the service's list, which may be different
	 * objects. It stores the name under PLAYLIST_MODE in the shared AudioActivity preferences and
	 * commits synchronously. Null or empty messages show no toast, as the options-menu callers
	 * pass.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}
		final Playlist servicePlaylist;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		} else {
			servicePlaylist = null;
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(playlistMode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339868.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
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
	 * Applies the repeat mode to the service and to the local list and stores it under
	 * REPEAT_MODE. onClick's repeat toggle reads that stored value back to choose the next mode,
	 * so it must be written here.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339868.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	/** Shows a short message, reusing one Toast. */
	private void showToast(String message) {
		// Null or empty messages are ignored, so callers may pass a missing message.
		if ((message != null) && (message.length() > 0)) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/** Returns true if the given URI has a downloaded file in the audio cache. */
	private boolean isCached(String uri) {
		// False when the cache service is unbound or the URI is empty. Otherwise it checks whether
		// the cache's file path for the URI exists on disk.
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(audioCacheService.getCachedFilePath(uri)).exists();
	}

	/**
	 * Last text passed to setTrackTitle. It is saved in instance state and compared with no_track
	 * to decide when a stopped player should blank the title.
	 */
	String statusText;

	private TextView trackTitleView;
	/**
	 * The time view and seek bar are looked up lazily. onStop nulls the seek bar so it is found
	 * again in the new view state.
	 */
	TextView elapsedTimeView;
	SeekBar seekBar;

	/** Background image view. */
	private ImageView backgroundImage;

	/** Play button. */
	private ImageButton playButton;
	/** Pause button. */
	private ImageButton pauseButton;
	/** Stop button. */
	private ImageButton stopButton;

	/** Refresh menu item, if shown. */
	private MenuItem refreshMenuItem;

	/** If true, indicates that the refresh progress indicator should be shown. */
	private boolean refreshProgressPending;

	/** If true, show the refresh action */
	private boolean needsRefreshAction;

	/**
	 * Selects a track and asks the AudioService to play it.
	 * @param position (Position of track to begin playing.)
	 */
	void playTrack(int position) {
		// The current index is set before the playlist goes to the service, so the service
		// receives the selected position. The same value also serves as the adapter position for
		// the null-item check, so it assumes list rows line up with playlist entries.
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		if (((AudioItem) getListAdapter().getItem(position) != null) && (audioService != null)) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			// Disables auto-play before the play intent, which itself carries the index to play.
			audioService.setAutoPlay(false);

			Intent intent = new Intent(audioService.getPlayAction(), null, Radio57119.this, audioService.getClass());
			intent.putExtra("com.mivorio.dev315366.app339868.extra.TRACK_INDEX", position);
			startService(intent);

			// Nulling the cached view makes updatePlaybackUi, which only sets the title when this
			// is null, write the new track title.
			trackTitleView = null;
			// If the service is not bound yet, the same play intent is used to bind, and
			// bindPending stops onStart from binding a second time.
			if (!serviceBound) {
				bindPending = true;
				bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updatePlaybackUi();
			}
		}
	}

	/**
	 * Builds a playlist skeleton with PlaylistExpander, keeping the current mode and repeat OFF,
	 * and publishes it through the manager's static slot before starting the EXPAND service. The
	 * intent carries the four resource array ids, the JSON file name and a save-after-expanding
	 * flag. The spinner stays on until an EXPANDED or ERROR_EXPANDING broadcast.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app339868.Radio57119.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio57119_PlaylistManager.class);

		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist expandedPlaylist = expander
				.setPath("Radio57119/radio_playlist_339868_315366_57119")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
		if (expandedPlaylist != null) {
			Radio57119_PlaylistManager.setCurrentPlaylist(expandedPlaylist);

			intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILES_RES_ID", R.array.Radio57119_track_files);
			intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio57119_track_titles);
			intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio57119_track_descriptions);
			intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio57119_track_types);
			intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", "Radio57119_playlist.json");
			intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);

			showRefreshProgress();
		} else {
			String statusText = getString(R.string.unable_to_expand_playlist);
			Toast.makeText(this, statusText, Toast.LENGTH_LONG).show();

			refreshList(getListView());
		}
	}

	/**
	 * Since there are several places in the call graph that want to choose
	 * the playlist mode, pull the code into one place and let it handle any
	 * additional checks that are needed.
	 *
	 * @return The PlaylistMode that should be set on the main playlist object.
	 */
	final PlaylistMode getPlaylistMode() {
		// The mode comes from the first source available: the local playlist, then the service,
		// then SEQUENTIAL. The starting null check always passes, so that order is the whole rule.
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
     * Records the first visible row and its pixel offset so refreshList can restore the exact
     * scroll. For example, row 7 scrolled 30 px off the top stores listIndex 7 and listTop -30.
     * The player state name and current index are added when a playlist exists. Values go to this
     * activity's private preferences, not the shared AudioActivity file.
     */
    private void savePlaybackPosition() {
        final int listIndex = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        final int listTop = (v == null) ? 0 : v.getTop();

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

	/**
	 * Returns true if the current active player is serving our playlist.
	 */
	final boolean isPlayingHere() {
		// True only when the service exists, a local playlist exists and the service's playlist
		// matches it. Every receiver action and most UI updates depend on this.
		return (audioService != null) && (playlist != null) && playlist.matches(audioService.getPlaylist());
	}

    /**
     * Returns whether the device has Phone capability.
     * 
     * @return True if the phone is available, false otherwise.
     */
    private boolean isPhoneAvailable() {
    	// A null TelephonyManager counts as a phone being present; only PHONE_TYPE_NONE rules it
    	// out.
    	final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    	return ((telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
    }

	/**
	 * Get SEND intent for currently playing track.
	 */
	private Intent buildShareIntent() {
		// The text comes from the first usable source. A service with a current track gives the
		// now-playing text, unless it is the no_track string, plus the URI when shown. Otherwise
		// the local current item is passed through describeItem. If nothing was found, it falls
		// back to listening_to with the action bar title.
		String nowPlaying = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			final String nowPlayingText = audioService.getNowPlayingText();
			if ((nowPlayingText != null) && (nowPlayingText.length() > 0)
					&& !nowPlayingText.equals(getString(R.string.no_track))) {
				nowPlaying = getString(R.string.listening_to, nowPlayingText);
			}
			
			final AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isUriShown()) {
				if (nowPlaying.length() > 0) {
					nowPlaying += " ";
				}
				nowPlaying += item.getUri();
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			nowPlaying = describeItem(playlist.getCurrentItem());
		}
		if (nowPlaying.length() == 0) {
			nowPlaying = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}

	    final Intent sendIntent = new Intent(Intent.ACTION_SEND);
	    sendIntent.setType("text/plain");
	    sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
	    return sendIntent;
	}

	/**
	 * Sets the refresh button to show a spinner progress indicator, or remembers
	 * to do so once the menu item exists.
	 */
	private void showRefreshProgress() {
		// The menu item may not exist yet, because the options menu is built after onCreate. The
		// pending flag records the request, and onCreateOptionsMenu applies it once the item is
		// found.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshProgressPending = false;
		} else {
			refreshProgressPending = true;
		}
	}

	/** Turns refresh progress indicator off. */
	final void hideRefreshProgress() {
		// Clears the pending flag even when the menu item is absent, so a later menu creation does
		// not start a spinner for a finished operation.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshProgressPending = false;
	}

	/**
	 * Returns the name of the specified ringtone type.
	 * @param type (The ringtone type)
	 * @return The name of the ringtone type (ringtone, alarm sound, or notification sound)
	 */
	private String getRingtoneTypeName(int type) {
	    // Maps the three RingtoneManager types to display names and throws for any other value.
	    // setAsRingtone only passes these three.
	    String name = null;
	    switch (type) {
	    	case RingtoneManager.TYPE_RINGTONE:
	    		name = getString(R.string.ringtone);
	    		break;
	    	case RingtoneManager.TYPE_ALARM:
	    		name = getString(R.string.alarm_sound);
	    		break;
	    	case RingtoneManager.TYPE_NOTIFICATION:
	    		name = getString(R.string.notification_sound);
	    		break;
	    	default:
	    		throw new IllegalArgumentException("Invalid type: " + type);
	    }
	    return name;
	}

	/**
	 * Updates the track title, elapsed time and play/pause buttons from the
	 * AudioService when it is serving our playlist.
	 */
	final void updatePlaybackUi() {
		// Nothing happens unless the service is serving this playlist. When there is no current
		// track, only the time is reset to 0:00, and the buttons are updated in both cases.
		if ((audioService == null) || !isPlayingHere()) {
			return;
		}

		if (audioService.hasCurrentTrack()) {
			if (trackTitleView == null) {
				setTrackTitle(audioService.getNowPlayingText());
			}
			final int pos = audioService.getPosition();
			if (pos != -1) {
				setElapsedTime(TimeFormatter.format(pos));
			} else {
				setElapsedTime("0:00");
			}
			// Starts the one-second elapsedTimeUpdater chain only while the player is actually
			// playing.
			if (audioService.isPlaying() && (elapsedTimeView != null)) {
				elapsedTimeView.postDelayed(elapsedTimeUpdater, 1000);
			}
		} else {
			setElapsedTime("0:00");
		}
		updatePlayPauseButtons(audioService.isPlaying());
	}

	/** Save the current playlist so it can be reloaded when the Activity restarts. */
	final void savePlaylist() {
		// The manager reads the playlist from its static slot when it handles SAVE, so
		// setCurrentPlaylist must run before startService.
		final Intent saveIntent = new Intent("com.mivorio.dev315366.app339868.Radio57119.PlaylistManager.action.SAVE",
				null, this, Radio57119_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", "Radio57119_playlist.json");

		Radio57119_PlaylistManager.setCurrentPlaylist(playlist);

		startService(saveIntent);
	}

	/** Notifies the AudioService about a new playlist. */
	private void applyPlaylist(Playlist newPlaylist) {
		// When the service already holds the same list with different content, the service's
		// current index is carried onto the new list. If that index no longer points at the item
		// the service is playing, the item is looked up by object, then by URI. For example, if
		// the playing track moved from index 3 to 5, the new index becomes 5. Unrelated service
		// playlists cause an early return. An index of -1 leaves the new list's index untouched.
		AudioService service = audioService;
		if ((service != null) && (newPlaylist != null)) {
			Playlist oldPlaylist = service.getPlaylist();
			if (oldPlaylist != null) {
				// This compares against the playlist field rather than newPlaylist; the receivers
				// assign the field before calling, so both refer to the same object.
				if (!(oldPlaylist.contentEquals(playlist))) {
					if (!oldPlaylist.matches(newPlaylist)) {
						return;
					}
					
					int currentTrack = oldPlaylist.getCurrentIndex();
					if ((currentTrack == -1) || !AudioItem.isSame(oldPlaylist.getItem(currentTrack),
							service.getCurrentItem())) {
						final AudioItem lastPlayed2 = service.getCurrentItem();
						if (lastPlayed2 != null) {
							currentTrack = newPlaylist.indexOf(lastPlayed2);
							if (currentTrack == -1) {
								currentTrack = newPlaylist.indexOf(lastPlayed2.getUri());
							}
						} else {
							currentTrack = -1;
						}
					}
					if (newPlaylist.isValidIndex(currentTrack)) {
						newPlaylist.setCurrentIndex(currentTrack);
					}
				}

				// Copies the service's player state onto the new list whenever the service held
				// any playlist, including when the content was equal.
				newPlaylist.setPlayerState(service.getState());
			}
			service.setPlaylist(newPlaylist);
			service.refreshPlaylist();
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The ids in the view's layout decide the action. Play always re-sends the local playlist and
     * asks for its current index, or 0 with no playlist. Pause and stop only forward the service's
     * own action.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            final int id = v.getId();
            
            if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();

					Intent intent = new Intent(audioService.getPlayAction(), null, Radio57119.this, audioService.getClass());
					intent.putExtra("com.mivorio.dev315366.app339868.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    // PLAYER_TYPE 3 matches the value onStart uses when binding the service.
                    intent.putExtra("com.mivorio.dev315366.app339868.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
            } else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, Radio57119.this, audioService.getClass()));
				}
            } else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, Radio57119.this, audioService.getClass()));
				}
            } else if (id == R.id.prev) {
				// While the service is serving this list, previous and next go to the service.
				// Otherwise only the on-screen current index moves and the rows are redrawn;
				// nothing starts playing.
				if (isPlayingHere()) {
					startService(new Intent(audioService.getPreviousAction(), null, Radio57119.this, audioService.getClass()));
				} else {
					// Advance screen state
					if (playlist != null) {
						playlist.moveToPrevious();

						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
	                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
            } else if (id == R.id.next) {
                if (isPlayingHere()) {
					startService(new Intent(audioService.getSkipAction(), null, Radio57119.this, audioService.getClass()));
                } else {
					// Advance screen state
					if (playlist != null) {
						playlist.advance(AdvanceReason.MANUAL);

						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
	                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
            } else if (id == R.id.indicator_shuffle_box) {
            	// Any mode other than SEQUENTIAL counts as on, so the toggle always lands on
            	// either SHUFFLE or SEQUENTIAL.
            	if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
            		setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
            	} else {
            		setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
            	}
            } else if (id == R.id.indicator_repeat_box) {
            	// Cycles OFF, ONE_TRACK, ALL_TRACKS, OFF using the stored preference rather than
            	// the playlist's own mode. A missing value is read as OFF, and a stored string
            	// that is not a RepeatMode name makes valueOf throw.
            	final RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev315366.app339868.AudioActivity",
            			Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
            		default:
            			break;
            	}
            }
        }
    }

    /**
     * Context items use the platform MenuItem type, not the Sherlock one. onCreateContextMenu
     * stores the adapter position as the item id and the action as the group id. An id of -1 goes
     * to super, and unknown groups return super's answer directly.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;

        final int position0 = item.getItemId();
        if (position0 != -1) {
            // headerOffset turns the adapter position back into a playlist index, undoing the
            // subtraction implied when the menu was built.
            final int position = headerOffset + position0;
            switch (item.getGroupId()) {
	            case 1:
	            	// Set item as ringtone
	            	if (allowRingtone) {
	            		setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
	            	}
	            	break;
	            case 2:
	            	// Set item as notification sound
	            	if (allowNotification) {
	            		setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
	            	}
	            	break;
	            case 3:
	            	// Set item as alarm sound
	            	if (allowAlarm) {
	            		setAsRingtone(position, RingtoneManager.TYPE_ALARM);
	            	}
	            	break;
	            case 4:
	            	// Share
	            	if (allowShare) {
		                Intent intent = null;
		    			if (playlist != null) {
		    				final AudioItem audioItem = playlist.getItem(position);
		    				if (audioItem != null) {
		    					String text = describeItem(audioItem);
		    					if (text.length() == 0) {
		    						text = getString(R.string.listening_to,
		    								ActionBarHelper.getTitle(Radio57119.this, themeId));
		    					}
				                intent = new Intent(Intent.ACTION_SEND);
				                intent.setType("text/plain");
				                intent.putExtra(Intent.EXTRA_TEXT, text);
		    				} else {
		                        String msg = getString(R.string.error_could_not_get_selected_item);
		                        Toast.makeText(Radio57119.this, msg, Toast.LENGTH_LONG).show();
		    				}
		    			} else {
	                        String msg = getString(R.string.error_no_playlist);
	                        Toast.makeText(Radio57119.this, msg, Toast.LENGTH_LONG).show();
		    			}
						if (intent != null) {
							startActivity(intent);
						}
	            	}
	            	break;
	            case 6:
					// Track info
					if (playlist != null) {
						final AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							audioItem.getSourceType().isLive();
							pendingTrackInfoItem = audioItem;
							// Opens the progress dialog. Its onPrepareDialog reads
							// pendingTrackInfoItem and starts the matching lookup task.
							showDialog(3);
						}
					}
					break;
	            case 11:
	            	// Download
	    			if (playlist != null) {
	    				final AudioItem audioItem = playlist.getItem(position);
	    				if (audioItem != null) {
	    					// Live streams are excluded even when marked downloadable. A bound
	    					// cache service is called directly; otherwise an intent starts it with
	    					// the same URI and auto-play flag. Group 11 asks for auto-play, and
	    					// group 12 below does not.
	    					boolean canDownload = audioItem.isDownloadable();
	    					if (canDownload && audioItem.getSourceType().isLive()) {
	    						canDownload = false;
	    					}
                            if (canDownload) {
	    						if (audioCacheService != null) {
	    							audioCacheService.download(audioItem.getUri(), false, true);
	    						} else {
	    							Intent intent = new Intent("com.mivorio.dev315366.app339868.AudioCache.action.DOWNLOAD",
	    									null, getApplicationContext(), AudioCacheService.class);
	    							intent.putExtra("com.mivorio.dev315366.app339868.extra.FROM_URI", audioItem.getUri());
	    							intent.putExtra("com.mivorio.dev315366.app339868.extra.AUTOPLAY", true);
	    							startService(intent);
	    						}
	    					}
	    				}
	    			}
	            	break;
	            case 12:
	            	// Download, don't autoplay
	    			if (playlist != null) {
	    				final AudioItem audioItem = playlist.getItem(position);
	    				if (audioItem != null) {
	    					boolean canDownload = audioItem.isDownloadable();
	    					if (canDownload && audioItem.getSourceType().isLive()) {
	    						canDownload = false;
	    					}
							if (canDownload) {
	    						if (audioCacheService != null) {
	    							audioCacheService.download(audioItem.getUri(), false, false);
	    						} else {
	    							Intent intent = new Intent("com.mivorio.dev315366.app339868.AudioCache.action.DOWNLOAD",
	    									null, getApplicationContext(), AudioCacheService.class);
	    							intent.putExtra("com.mivorio.dev315366.app339868.extra.FROM_URI", audioItem.getUri());
	    							intent.putExtra("com.mivorio.dev315366.app339868.extra.AUTOPLAY", false);
	    							startService(intent);
	    						}
	    					}
	    				}
	    			}
	            	break;
	            case 13:
	            	// Cancel download
	    			if ((playlist != null) && (audioCacheService != null)) {
	    				AudioItem audioItem = playlist.getItem(position);
	    				if (audioItem != null) {
	    					audioCacheService.cancelDownload(audioItem.getUri());
	    				}
	    			}
	            	break;
	            case 14:
	            	// Play
    				playTrack(position);
	            	break;
	            case 15:
	            	// Start
    				playTrack(position);
	            	break;
	            case 16:
	            	// "Pause" action on menu for a selected track
	            	if ((audioService != null) && (playlist != null)) {
						// Pause and stop only act when the chosen row is the current track of the
						// list the service is playing. Other rows are ignored.
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
							audioService.refreshPlaylist();
							audioService.setAutoPlay(false);

							startService(new Intent(audioService.getPauseAction(), null, Radio57119.this,
									audioService.getClass()));
						}
	            	}
	            	break;
	            case 17:
	            	// "Stop" action on menu for a selected track
	            	if ((audioService != null) && (playlist != null)) {
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
							audioService.refreshPlaylist();
							audioService.setAutoPlay(false);

							startService(new Intent(audioService.getStopAction(), null, Radio57119.this,
									audioService.getClass()));
						}
	            	}
	            	break;
	            case 18:
	            	// "Clear" control
	            	if ((audioService != null) && (playlist != null)) {
	            		boolean changed = false;
						// For the playing track, the service rewinds and its stored cache progress
						// is reset to 0. For any other row, only the stored progress is reset, and
						// only when the cache service is bound. Rows redraw only if something
						// changed.
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
							audioService.refreshPlaylist();
							audioService.setAutoPlay(false);
							audioService.rewind();
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getItemUri(position), 0);
							}
							changed = true;
						} else {
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getItemUri(position), 0);
								changed = true;
							}
						}
	            		if (changed) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
	            		}
	            	}
	            	break;
	            case 19:
	            	// Delete downloaded file
	    			if (playlist != null) {
	    				AudioItem audioItem = playlist.getItem(position);
	    				if (audioItem != null) {
	    					if (audioCacheService != null) {
	    						// A bound cache service deletes directly; otherwise a DELETE
	    						// intent carries the URI to the service.
	    						audioCacheService.deleteCached(audioItem.getUri());
	    					} else {
	    						Intent intent = new Intent("com.mivorio.dev315366.app339868.AudioCache.action.DELETE",
	    								null, getApplicationContext(), AudioCacheService.class);
	    						intent.putExtra("com.mivorio.dev315366.app339868.extra.FROM_URI", audioItem.getUri());
	    						startService(intent);
	    					}
	    				}
	    			}
	                break;
	            default:
	            	return super.onContextItemSelected(item);
            }
            // Every recognised group reports handled, even when a permission flag or null check
            // skipped the action.
            handled = true;
        } else {
        	handled = super.onContextItemSelected(item);
        }

        return handled;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before the stub and buttons can be found.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// NO_ID keeps the inflated controls' own ids, so the play, pause, stop and track title
			// views in that layout stay findable.
			stub.setInflatedId(View.NO_ID);
			View v = stub.inflate();
			if (v == null) {
				stub.setVisibility(View.GONE);
			} else {
				final TextView trackTitle = (TextView) v.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						trackTitle.setTextColor(ColorParser.parse(
								"#" + Integer.toHexString(0xbebebe)));
					} catch (IllegalArgumentException ex) {
						// The color is hard-coded as a constant so it can't fail
					}
				}
			}
		}

		// Only play, pause and stop are wired here; the other controls routed in onClick need this
		// activity registered as their listener elsewhere.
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

		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setup(actionBar, false, sharedHelper.getStyle(this, "list"));
			final int temp = themeId;
			ActionBarHelper.applyTheme(this, actionBar, temp);
		}

		final ListView listView = getListView();

		// Registering the list makes long presses call onCreateContextMenu with an
		// AdapterContextMenuInfo.
		registerForContextMenu(listView);

		// Load background image
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
        	BitmapLoader.loadBitmap(backgroundImage, getResources(), R.drawable.radio57119_background_image);
        }

		View background = findViewById(R.id.background_frosting);
		if (background != null) {
			background.setBackgroundColor(2134061875);
		}

		boolean startTrackInfoTask = false;
		// Restores the track info dialog fields, status text and refresh flags written by
		// onSaveInstanceState under the same keys. A saved pending item means a lookup was
		// running.
		if (savedInstanceState != null) {
			// Activity is being re-created
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null) {
            	startTrackInfoTask = true;
            }

            trackTitle = savedInstanceState.getString("TrackInfoTitle");
            trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackArtist = savedInstanceState.getString("TrackInfoArtist");
            trackYear = savedInstanceState.getString("TrackInfoYear");
            trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackDescription = savedInstanceState.getString("TrackInfoDescription");

            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
            	setTrackTitle(statusText);
            }

            refreshProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");

            needsRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		restoreSelection = false;

		// If the manager is idle and the resource arrays exist, the saved file is loaded
		// asynchronously. Otherwise the playlist is built right away from resources and shown. A
		// restored track info dialog or lookup passes a maximum age of 0 instead of one day.
		if (!Radio57119_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.hasResources(this, R.array.Radio57119_track_types, R.array.Radio57119_track_files);
			if (playlistExpandable) {
				needsRefreshAction = true;

				loadPlaylist(((!showingTrackInfo) && !startTrackInfoTask) ? 24 * 60 * 60000L : 0);
			} else {
				PlaylistExpander expander = new PlaylistExpander(this);
				playlist = expander.setPath("Radio57119/radio_playlist_339868_315366_57119")
						.setResources(this, R.array.Radio57119_track_files,
								R.array.Radio57119_track_titles,
								R.array.Radio57119_track_descriptions,
								R.array.Radio57119_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName())
						.build();

				refreshList(listView);
			}
		} else {
			// While the manager is busy, a fresh create still decides whether the refresh action
			// appears. A recreated activity keeps its saved flags, and the spinner is requested if
			// an expansion is in progress.
			if (savedInstanceState == null) {
				// Ensure that the action is displayed when the list view is first created
				playlistExpandable = Playlist.hasResources(this, R.array.Radio57119_track_types,
						R.array.Radio57119_track_files);
				needsRefreshAction = playlistExpandable;			
			}
			if (Radio57119_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Allow user to press volume buttons when they aren't being used elsewhere
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);
        ActivityTracker2.onCreate(this);

        // Only the rotation is read from the default display.
        final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
        	displayRotation = display.getRotation();
        }
	}

	/**
	 * Uses the adapter position as the item id so onContextItemSelected can add headerOffset back.
	 * Items are added only for a valid playlist index. Track info needs a non-null item, and the
	 * ringtone entry additionally needs phone capability. The other entries depend only on their
	 * allow flags.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		final AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int offsetPosition = adapterMenuInfo.position + headerOffset;
		if ((playlist != null) && (playlist.isValidIndex(offsetPosition))) {
			final AudioItem item = playlist.getItem(offsetPosition);

			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (allowRingtone) {
				if (isPhoneAvailable()) {
					menu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
				}
			}
			if (allowNotification) {
				menu.add(2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (allowAlarm) {
				menu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (allowShare) {
				menu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog 0 comes from DialogFactory, 2 is the track info view and 3 is the indeterminate
	 * progress dialog. Other ids go to super.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case 0:
				dialog = DialogFactory.create(this);
				break;
			case 2: {
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				alertDialogBuilder.setTitle(R.string.track_info_dialog_title);
				alertDialogBuilder.setView(trackInfoView);
				alertDialogBuilder.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
					// OK calls cancel rather than dismiss so the cancel listener runs and clears
					// showingTrackInfo.
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						showingTrackInfo = false;
					}
				});
				dialog = alertDialogBuilder.create();
				break;
			}
            case 3:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// Cancelling the progress dialog cancels and forgets the lookup task and the
				// pending item, so a later save or recreation does not restart the lookup.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						// Cancel the task
						if (trackInfoTask != null) {
							trackInfoTask.cancel(true);
							trackInfoTask = null;
						}
						pendingTrackInfoItem = null;
						
						dialog.dismiss();
					}
				});
                break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * The share action is kept only when showShareAction is set, with its intent built at menu
	 * creation time. The refresh item is kept only when needsRefreshAction is set; then it is
	 * remembered and any pending spinner is applied.
	 */
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu sMenu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, sMenu);

		if (showShareAction) {
			final MenuItem shareMenuItem = sMenu.findItem(R.id.share);
			if (shareMenuItem != null) {
				final ShareActionProvider actionProvider1 = (ShareActionProvider) shareMenuItem.getActionProvider();
				actionProvider1.setShareHistoryFileName("share_history.xml");
				actionProvider1.setShareIntent(buildShareIntent());
			}
		} else {
			sMenu.removeItem(R.id.share);
		}

		// The default menu is inflated after the share handling, so the refresh lookup and removal
		// below apply to items from both menus.
		inflater.inflate(R.menu.default_options_menu, sMenu);

		if (needsRefreshAction) {
			refreshMenuItem = sMenu.findItem(R.id.refresh);
			if (refreshProgressPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;

			sMenu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(sMenu);
	}

	@Override
	protected void onDestroy() {
		// Cancels any info lookup and drops the service reference. The background drawables are
		// also cleared, so the image view stops referencing the loaded bitmap.
		ActivityTracker.onDestroy(this);

		super.onDestroy();

		final AudioService tempService = audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;

		audioService = null;

		if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null); // deprecated alternative for < API 16
			backgroundImage = null;
		}
	}

	/**
	 * The clicked row plus headerOffset gives the playlist index; negative results are ignored
	 * before playTrack.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Start playing the selected item
		final int offsetPosition = headerOffset + position;
		if (offsetPosition >= 0) {
			playTrack(offsetPosition);
		}

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Items not marked handled fall through to ActionBarHelper and then to super. The shuffle
	 * items never set handled, and the repeat items set it only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				handled = true;
				break;
			case R.id.refresh:
				// Scroll is saved first so refreshList can restore it once the expanded playlist
				// arrives.
				savePlaybackPosition();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				startActivity(buildShareIntent());
				handled = true;
				break;
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			case R.id.goto_current_track:
				if (playlist != null) {
					final AudioService audioService = this.audioService;
				}
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			default:
				break;
		}
		if (!handled) {
			handled = ActionBarHelper.handleOptionsItem(this, item);
			if (!handled) {
				handled = super.onOptionsItemSelected(item);
			}
		}
		return handled;
	}

	@Override
	protected void onPause() {
		// Saving the scroll on every pause means refreshList can restore it later, including after
		// the list is rebuilt.
		ActivityTracker.onPause(this);

		super.onPause();

		savePlaybackPosition();

    	configChanging = false;
	}

	/**
	 * For dialog 2, each of the artist, album, year, shoutcast and description fields shows its
	 * heading, divider and text when non-empty and hides all three otherwise. The title falls back
	 * to track_has_no_title. For dialog 3 it starts the lookup that fits the pending item.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == 2) {
			if (showingTrackInfo && (trackInfoView != null)) {
	            TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if ((trackTitle != null) && (trackTitle.length() > 0)) {
						textView.setText(trackTitle);
					} else {
			            textView.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if ((trackArtist != null) && (trackArtist.length() > 0)) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackArtist);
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
				if ((trackAlbum != null) && (trackAlbum.length() > 0)) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackAlbum);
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
				if ((trackYear != null) && (trackYear.length() > 0)) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackYear);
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
				if ((trackShoutcast != null) && (trackShoutcast.length() > 0)) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackShoutcast);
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

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if ((trackDescription != null) && (trackDescription.length() > 0)) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackDescription);
						textView.setVisibility(View.VISIBLE);

						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Restore the saved scroll position once the view is laid out
							scrollView.post(new Runnable() {
								public void run() {
									scrollView.setScrollY(trackInfoScrollY);
								}
							});
						}
						
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// Live items use LocalTrackInfoTask with a StreamInfoListener. Assets use MetadataTask
			// on an asset file descriptor, and any other item uses DownloadInfoTask on its URI.
			// Each task is stored in trackInfoTask so cancellation can reach it.
			final AudioItem item = pendingTrackInfoItem;
			if (item != null) {
				if (item.getSourceType().isLive()) {
					pendingTrackInfoItem = item;
					StreamInfoListener listener = new StreamInfoListener(this, item);
					LocalTrackInfoTask tempTask = new LocalTrackInfoTask(listener);
					trackInfoTask = tempTask;
					tempTask.execute(item.getUri());
				} else {
					pendingTrackInfoItem = item;
					TrackInfoListener listener = new StreamInfoCallback2(this, item);
					if (item.isAsset()) {
						MetadataTask tempTask = new MetadataTask(listener);
						trackInfoTask = tempTask;
						try {
							String itemFilename = item.getUri();

							// A non-empty playlist folder is prefixed to the asset name, so folder
							// "music" and URI "a.mp3" open "music/a.mp3".
							String audioFolder = playlist != null ? playlist.getFolder() : null;
							if ((audioFolder != null) && !"".equals(audioFolder)) {
								audioFolder += "/" + itemFilename;
								itemFilename = audioFolder;
							}

							// openFd throws IOException when the asset cannot be opened. The
							// handler then clears the task and pending item and shows an alert
							// with the URI.
							AssetFileDescriptor afd = this.getAssets().openFd(itemFilename);
							tempTask.execute(afd);
						} catch (IOException ex) {
							ex.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfoItem = null;

							if (uiHandler != null) {
								// The alert is posted to the UI handler so it is shown after the
								// current dialog preparation returns.
								uiHandler.post(new Runnable() {
									public void run() {
										String msg = getString(R.string.track_info_not_available, item.getUri()); 

										AlertDialog.Builder builder = new AlertDialog.Builder(Radio57119.this);
								        AlertDialog alert = builder.create();
								        alert.setTitle(R.string.dialog_title);
								        alert.setIcon(android.R.drawable.ic_dialog_alert);
								        alert.setMessage(msg);
								        alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() { 
								            public void onClick(DialogInterface dialog, int which) { 
								                dialog.dismiss();
								            }
								        });
								        alert.show();
									}
								});
	                        }
						}
					} else {
						DownloadInfoTask tempTask = new DownloadInfoTask(listener);
						trackInfoTask = tempTask;
						tempTask.execute(item.getUri());
					}
				}
			} else if (uiHandler != null) {
                // With no pending item, as after a cancel or a lost state, an alert reports that
                // track info is unavailable with an empty name.
                uiHandler.post(new Runnable() {
                    public void run() {
						String msg = getString(R.string.track_info_not_available, "");

						AlertDialog.Builder builder = new AlertDialog.Builder(Radio57119.this);
				        AlertDialog alert = builder.create();
				        alert.setTitle(R.string.dialog_title);
				        alert.setIcon(android.R.drawable.ic_dialog_alert);
				        alert.setMessage(msg);
				        alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() { 
				            public void onClick(DialogInterface dialog, int which) { 
				                dialog.dismiss();
				            }
				        });
				        alert.show();
                    }
                });
            }
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		return super.onPrepareOptionsMenu(menu);
	}

    @Override
    protected void onRestart() {
        // Only expandable playlists are refreshed. EXPANDED status expands again, SAVED reloads
        // with a one-day maximum age, and any other status leaves the playlist as it is.
        super.onRestart();

		if (playlistExpandable) {
			ActivityTracker.onRestart();
			final PlaylistStatus status = Radio57119_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				// Need to expand the file again
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The list state is kept until onResume, where the ListView and adapter are ready to
		// accept it.
		super.onRestoreInstanceState(savedInstanceState);

        listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		// Restores the list state once and clears it, so a later resume does not jump back to an
		// old position.
		super.onResume();

        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.onResume(this);

        // Brings the cache states of the rows in line with the cache service and the player.
        if (artworkLoadTask != null) {
            artworkLoadTask.cancel(true);
        }
        // A new task is created for each resume because a cancelled task cannot be run again; its
        // back reference is set before execute.
        artworkLoadTask = new CacheSyncTask4();
        artworkLoadTask.radio = this;
        artworkLoadTask.execute();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration change; onPause clears the flag again.
		configChanging = true;

		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Every key written here is read back in onCreate or onRestoreInstanceState under the same
		// name.
		super.onSaveInstanceState(outState);

		// Save listview state
		listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }

    	outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    	// The scroll offset is read only while the dialog is showing and its view exists;
    	// otherwise the earlier value is saved.
    	if (showingTrackInfo && (trackInfoView != null)) {
            View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
    	}

    	outState.putString("TrackInfoTitle", trackTitle);
        outState.putString("TrackInfoAlbum", trackAlbum);
        outState.putString("TrackInfoArtist", trackArtist);
        outState.putString("TrackInfoYear", trackYear);
        outState.putString("TrackInfoShoutcast", trackShoutcast);
        outState.putString("TrackInfoDescription", trackDescription);

        outState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);

        outState.putBoolean("NeedRefreshAction", needsRefreshAction);

        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

	@Override
	protected void onStart() {
		// Binds the audio service unless it is already bound or a bind is pending, and binds the
		// cache service while it is not ready. The three receivers are registered only when their
		// fields are null, which onStop restores. The UI is then refreshed from whatever service
		// is already bound.
		super.onStart();

		ActivityTracker.onStart(this);

		final ActionBar actionBar = getSupportActionBar();
		// This two-argument overload is used with a possibly null action bar, unlike onCreate,
		// which checks for null first.
		ActionBarHelper.applyTheme(actionBar, themeId);

		// Get preferences
		sourceType = PodcastPreferences.getDefaultPlayMode(this);

		if (!serviceBound && !bindPending) {
			bindPending = true;

			Intent intent = new Intent("com.mivorio.dev315366.app339868.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app339868.extra.PLAYER_TYPE", 3);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheReady) {
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339868.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339868.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339868.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339868.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339868.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339868.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app339868.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339868.Radio57119.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app339868.Radio57119.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app339868.Radio57119.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app339868.Radio57119.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app339868.Radio57119.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		updatePlaybackUi();
	}

	@Override
	protected void onStop() {
		// The playlist is saved unless the manager is already saving or expanding. Services are
		// unbound and the flags reset, so the next onStart binds again. Receivers are unregistered
		// and nulled so onStart can register them again.
		super.onStop();

		if (playlistExpandable && !Radio57119_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (artworkLoadTask != null) {
			artworkLoadTask.cancel(true);
			artworkLoadTask = null;
		}

		if (serviceBound) {
			unbindService(serviceConnection);
			serviceBound = false;
			bindPending = false;
		}
		if (cacheReady) {
			unbindService(cacheServiceConnection);
			cacheReady = false;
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

		// The cached views are dropped so they are looked up again after a restart.
		trackTitleView = null;
		seekBar = null;

		// If the refresh progress is shown, but not acted upon, turn it off
		// for the next activity entry.
		hideRefreshProgress();

		ActivityTracker.onStop(this);
	}

    @Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

    /**
     * Shows the pause button while our playlist is playing, the play button otherwise.
     * @param isPlaying (True for "playing", false for "paused" and "stopped")
     */
	private void updatePlayPauseButtons(boolean isPlaying) {
		// The pause button is shown only when playback is running and the service is serving this
		// playlist. When both buttons are found, exactly one of them is visible.
		final boolean playingHere = isPlaying && isPlayingHere();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playingHere) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
        if (pauseButton != null) {
            if (playingHere) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
	}

	/**
	 * Sets the elapsed time text in the track title box.
	 * @param time (String representation of elapsed time.)
	 */
	private void setElapsedTime(String time) {
		// Looked up on first use because the time view lives in the controls inflated from the
		// ViewStub.
		if (elapsedTimeView == null) {
			elapsedTimeView = (TextView) findViewById(R.id.time_current); 
		}
		if (elapsedTimeView != null) {
			elapsedTimeView.setText(time);
		}
	}

	/**
	 * Sets the track title text in the track title box.
	 * @param trackTitle
	 */
	private void setTrackTitle(String trackTitle) {
		// statusText is updated even when the view is missing, so the saved state and the no_track
		// comparisons still see the latest title.
		statusText = trackTitle;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}

	/** Connection to the AudioService. */
	private ServiceConnection serviceConnection = new AudioServiceConnection57119(this);

	/** Connection to the AudioCacheService. */
	private ServiceConnection cacheServiceConnection = new AudioCacheServiceConnection57119(this);

	/** If set, playback of the first track may start once the list is shown. */
	boolean restoreSelection;

	/**
	 * True while the track info dialog is open. It is restored from saved state, cleared by the
	 * dialog's cancel listener, and its value picks the maximum age onCreate passes to
	 * loadPlaylist.
	 */
	boolean showingTrackInfo;

	// Members the helper classes of this screen call by these names.

	static boolean isItemInUse(Radio57119 radio, String uri) {
		// Static bridge for helper classes; "in use" here means the cache service has a file on
		// disk for the URI.
		return radio.isCached(uri);
	}

	static void clearTrackState(Radio57119 radio) {
		// Lets helpers forget the item whose track info was being fetched.
		radio.pendingTrackInfoItem = null;
	}

	static void resetTrackInfoScroll(Radio57119 radio) {
		// Lets helpers reset the saved scroll so the next track info dialog opens at the top.
		radio.trackInfoScrollY = 0;
	}

	static void clearTrackInfoTask(Radio57119 radio) {
		// Lets helpers drop the finished lookup task without cancelling it.
		radio.trackInfoTask = null;
	}

}
