/*
 * Activity that shows a list of audio tracks with play, pause and stop controls and coordinates
 * three services. These are the bound audio service that plays the list, the audio cache service
 * that downloads, rewinds and deletes local copies, and the playlist manager service that loads,
 * expands and saves the list as a JSON file. When track resources exist, onCreate asks the manager
 * to load the saved list, and the manager's broadcasts come back through the playlist receiver,
 * which installs the list and calls refreshList and syncServicePlaylist. Otherwise the list is
 * built directly. onStart binds the services and registers three receivers, and onStop saves the
 * list and undoes the registrations. Playlist, service, views and track info state are
 * package-visible so the receivers and helper classes can read and write them.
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

public class Radio57108 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Dialog ids passed to showDialog. onCreateDialog builds each dialog and onPrepareDialog fills
     * or starts it.
     */
    private static final int DIALOG_PROGRESS = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_SINGLE_TRACK_INFO = 3;

    private static boolean showDebugInfo = true;

    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * The value -1 marks the theme as not yet resolved; onCreate asks ActionBarHelper for it only
     * then.
     */
    int themeId = -1;

    /**
     * This is null after onDestroy and whenever no service is attached. The methods here test it
     * before use, either directly or through isPlayingThisPlaylist, which is false when it is
     * null.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;

    /**
     * This is the list the activity shows. The playlist receiver replaces it on load or expansion,
     * and it is handed to the service on play so both may hold the same object.
     */
    Playlist playlist;
    /**
     * The list view's scroll state moves from onSaveInstanceState or onRestoreInstanceState to
     * onResume, where it is applied once and cleared.
     */
    private Parcelable listState;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * The time and seek bar views are looked up lazily. onStop drops the seek bar so a later
     * broadcast looks it up again.
     */
    TextView timeCurrentView;
    private TextView trackTitleView;
    SeekBar seekBar;

    private ImageView backgroundImage;

    private SourceType sourceType = SourceType.STREAM;

    /**
     * This holds the last text given to setTrackTitle. It survives configuration changes through
     * the saved state, and the receivers compare it with the no-track message before clearing the
     * title.
     */
    String statusText;

    /**
     * One toast is reused, so a new status message replaces the one on screen instead of queuing
     * behind it.
     */
    private Toast statusToast = null;
    private MenuItem refreshMenuItem;
    /**
     * Each onResume cancels any previous cache-sync task before it starts a new one; onStop
     * cancels it and drops it.
     */
    private CacheSyncTask2 pendingTask;
    private View trackInfoView;

    /**
     * These two flags together keep onStart from binding the audio service twice. onStop resets
     * both after unbinding.
     */
    boolean serviceConnected = false;
    private boolean serviceBindRequested = false;

    private Radio57108$AudioServiceReceiver audioServiceReceiver;
    private Radio57108$SetRingtoneReceiver setRingtoneReceiver;
    private Radio57108$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * This records a refresh spinner requested before the options menu existed.
     * onCreateOptionsMenu shows the spinner once the refresh item is found, and it is kept across
     * configuration changes.
     */
    private boolean progressWhenReady;
    /**
     * This decides whether the refresh item stays in the options menu. It is set when the list is
     * built from resources and so can be expanded again.
     */
    private boolean needRefreshAction;
    private boolean playlistExpandable;    // True if playlist can be expanded from config
    /**
     * refreshList reads this once a service and a playlist are present. It may then start track 0,
     * and it clears the flag afterwards.
     */
    boolean needsInitialSync;

    // Track info dialog...
    boolean showingTrackInfo;
    /**
     * These fields hold the item being looked up and the task doing it, along with the results
     * shown in the track info dialog. All except the task are saved in onSaveInstanceState and
     * restored in onCreate, so a rotation keeps the dialog's contents and scroll position.
     */
    AudioItem pendingTrackItem;
    TrackInfoTask trackInfoTask;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;

    /**
     * This gates the cache service binding. onStart binds the cache service while it is false, and
     * onStop unbinds only when it is true and then resets it.
     */
    boolean shouldAutoPlay;

    private boolean retainingConfig;    // Are we saving the config or actually leaving?

    /**
     * This is added to list positions in the click and context-menu handlers to turn them into
     * playlist indices.
     */
    private int listOffset;

    /**
     * These flags decide which context-menu entries onCreateContextMenu adds and which selections
     * onContextItemSelected acts on.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareAvailable = false;
    boolean trackInfoPending = false;

    /**
     * The handler is created with the activity, so its posted runnables run on the UI thread,
     * after the current callback returns.
     */
    private final Handler mainHandler = new Handler();

    private int lastRotation = -1;

    private ServiceConnection serviceConnection = new PlaybackServiceConnection(this);

    private ServiceConnection cacheServiceConnection = new CacheServiceConnection(this);

    /**
     * The ticker blinks an indicator while playback is paused. The receivers start it on pause and
     * stop it on play, stop and prepare.
     */
    ProgressTicker controlsAnimator = new ProgressTicker(new BlinkIndicatorRunnable(this));

    Runnable positionUpdater = new ProgressUpdateRunnable(this);

    /**
     * This builds "listening to" text from a track. With title "Song", album "A", artist "B" and
     * no year the track part is "Song (A, B)"; with only a year "2001" it is "Song (2001)". When
     * the item shows its URI, the URI follows after a space. A track without a title uses its URI
     * alone, or an empty string, and that string is still passed through the listening_to format
     * string.
     */
    private String buildNowPlayingText(final AudioItem item) {
        String track = "";
        if (item != null) {
            track = item.getTitle();
            if (track != null && track.length() > 0) {
                final String album = item.getAlbum();
                final String artist = item.getArtist();
                final String year = item.getYear();

                final boolean hasAlbum = (album != null && album.length() > 0);
                final boolean hasArtist = (artist != null && artist.length() > 0);
                final boolean hasYear = (year != null && year.length() > 0);

                if (hasAlbum || hasArtist || hasYear) {
                    track += " (";

                    if (hasAlbum) {
                        track += album;
                        if (hasArtist) {
                            track += ", " + artist;
                        }
                        if (hasYear) {
                            track += ", " + year;
                        }
                    } else if (hasArtist) {
                        track += artist;
                        if (hasYear) {
                            track += ", " + year;
                        }
                    } else if (hasYear) {
                        track += year;
                    }
                    track += ")";
                }

                // Only titled items reach this, so the track text is never empty here and the URI
                // always gets a separating space.
                if (item.isUriShown()) {
                    if (track.length() > 0)
                        track += " ";
                    track += item.getUri();
                }
            } else {
                final String file = item.getUri();
                if (file != null && file.length() > 0)
                    track = item.getUri();
                else
                    track = "";
            }
        }

        return getString(R.string.listening_to,  track);
    }

    /**
     * Checks run in this order: external storage mounted, playlist present, index valid, item not
     * a live stream, and a phone radio for the ringtone type only. Each failure shows its own
     * toast. On success the item, the playlist's folder and the type go to SetRingtoneService, and
     * its RINGTONE_SET and ERROR broadcasts reach the ringtone receiver.
     */
    private void setItemAsRingtone(final int position, final int ringtoneType) {
        // Need to be able to write to external storage to save the ringtone file
        boolean sdAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());

        if (sdAvailable) {
            if (playlist != null) {
                AudioItem playItem = null;
                if (playlist.isValidIndex(position)) {
                    playItem = playlist.getItem(position);
                }

                if (playItem != null) {
                    if (playItem.getSourceType().isLive()) {
                        // A live stream has no file to copy, so it cannot become a ringtone,
                        // notification or alarm sound.
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else {
                        // Only set as ringtone on devices that have telephony
                        final boolean hasPhoneRadio = hasPhoneRadio();
                        boolean ringtoneOK = true;
                        // Notification and alarm sounds are still allowed on devices without
                        // telephony; only the ringtone type is refused.
                        if (!hasPhoneRadio && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            ringtoneOK = false;
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        }

                        if (ringtoneOK) {
                            Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
                            ringtoneIntent.putExtra(
                                    "com.mivorio.dev315366.app339868.SetRingtoneService.AUDIO_ITEM", playItem);
                            ringtoneIntent.putExtra(
                                    "com.mivorio.dev315366.app339868.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            ringtoneIntent.putExtra(
                                    "com.mivorio.dev315366.app339868.SetRingtoneService.RINGTONE_TYPE",
                                    ringtoneType);
                            startService(ringtoneIntent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * This asks the playlist manager to load the saved JSON list if it is no older than maxAge
     * milliseconds. For example, 24 * 60 * 60 * 1000 = 86,400,000 is one day, while onCreate
     * passes 0 when track info was on screen. The outcome returns as a PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(final long maxAge) {
        Intent loadIntent = new Intent(
                "com.mivorio.dev315366.app339868.Radio57108.PlaylistManager.action.LOAD",
                null, this, Radio57108_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME",
                "Radio57108_playlist.json");
        loadIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAge);
        startService(loadIntent);
    }

    /**
     * The first call creates the adapter and later calls only swap its playlist, so the list view
     * keeps one adapter. The method then restores the scroll position that savePreferences stored
     * and, once, may start playback for the initial sync. A null list view skips all of it.
     */
    void refreshList(final ListView listView) {
        if (listView != null) {
            // Assign the list adapter
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_radio57108));
            } else {
                PlaylistAdapter pa = (PlaylistAdapter) getListAdapter();
                if (pa != null) {
                    pa.setPlaylist(playlist);
                }
            }

            // Restore the saved list position
            final SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                // This is the first visible row and its top offset saved by savePreferences; both
                // default to 0 on first run, which shows the top of the list.
                final int currentIndex = preferences.getInt("listIndex", 0);
                final int currentTop = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(currentIndex, currentTop);
            }

            if (this.needsInitialSync && this.playlist != null && this.audioService != null) {
                final boolean syncedWithService = this.playlist.matches(this.audioService.getPlaylist());

                // Play the first track when the service is preparing, or idle with another playlist
                if (this.audioService.isPreparing() ||
                        this.audioService.isIdle() && ! syncedWithService) {
                    this.playTrack(0);
                }
                this.needsInitialSync = false;
            }
        }
    }

    /**
     * The mode is applied to the activity's list and to the service's list, which may be the same
     * object. Its name is then stored under PLAYLIST_MODE and the optional message is shown.
     * commit writes synchronously, so the preference is on disk before the toast appears.
     */
    private void setPlaybackMode(final PlaylistMode mode, final String message) {
        if (this.playlist != null) {
            this.playlist.setPlaylistMode(mode);
        }

        Playlist playlist = null;
        if (this.audioService != null) {
            playlist = this.audioService.getPlaylist();
        }

        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }

        final SharedPreferences preferences = this.getSharedPreferences(
                "com.mivorio.dev315366.app339868.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * The repeat mode goes to the service and the activity's list and is stored under REPEAT_MODE,
     * where the repeat indicator's click handler reads it back to pick the next mode.
     */
    private void setRepeatMode(final RepeatMode mode, final String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }

        if (this.playlist != null) {
            this.playlist.setRepeatMode(mode);
        }

        final SharedPreferences preferences = this.getSharedPreferences(
                "com.mivorio.dev315366.app339868.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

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
     * The button shows "playing" only when playback is on and the service holds this activity's
     * list; otherwise the play button is shown. Exactly one of the two buttons is visible whenever
     * both are found.
     */
    void updatePlayPauseButtons(final boolean playing) {
        boolean nowPlaying = false;

        if (playing && this.isPlayingThisPlaylist()) {
            nowPlaying = true;
        }

        // If one of the controls is visible, hide it and show the other.

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (nowPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (nowPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // True if the cache service holds a local copy of the given URI
    boolean isFileCached(final String uri) {
        // The checks short-circuit, so the cache path is never requested for a null or empty URI
        // or without a bound cache service.
        return this.audioCacheService != null && uri != null && uri.length() > 0
                && new File(this.audioCacheService.getCachedFilePath(uri)).exists();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The tracker is told before super, which may finish the activity.
        ActivityTracker.onBackPressed(this);

        super.onBackPressed();
    }

    /**
     * Play hands this list to the service and starts its play action at the list's current index,
     * or at 0 with no list. Prev and next go to the service when it plays this list; otherwise
     * they only move the list's current index and redraw. The shuffle and repeat indicators cycle
     * their modes.
     */
    @Override
    public void onClick(final View view) {
        if (view != null) {
            final int id = view.getId();

            if (id == R.id.play) {
                if (this.audioService != null) {
                    // The service gets the current list before the play intent, so the track index
                    // refers to this list.
                    this.audioService.setPlaylist(this.playlist);

                    this.audioService.refreshPlaylist();

                    Intent intent = new Intent(this.audioService.getPlayAction(),
                            null, this, this.audioService.getClass());
                    intent.putExtra("com.mivorio.dev315366.app339868.extra.TRACK_INDEX",
                            this.playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev315366.app339868.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    startService(new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(),
                            null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (this.isPlayingThisPlaylist()) {
                    startService(new Intent(this.audioService.getPreviousAction(),
                            null, this, this.audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToPrevious();

                    final BaseAdapter la = (BaseAdapter) getListAdapter();
                    if (la != null) {
                        la.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (this.isPlayingThisPlaylist()) {
                    startService(new Intent(this.audioService.getSkipAction(),
                            null, this, this.audioService.getClass()));
                } else if (playlist != null) {
                    playlist.advance(AdvanceReason.MANUAL);

                    final BaseAdapter la = (BaseAdapter) getListAdapter();
                    if (la != null) {
                        la.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL turns shuffle off, so the toggle always leads
                // back to sequential order.
                if (this.getPlaybackMode() == PlaylistMode.SEQUENTIAL) {
                    this.setPlaybackMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    this.setPlaybackMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                // The stored repeat mode, defaulting to OFF, is stepped OFF to ONE_TRACK to
                // ALL_TRACKS and back to OFF. Enum.valueOf throws if the preference holds a name
                // that is not a RepeatMode constant.
                final RepeatMode mode = RepeatMode.valueOf(this.getSharedPreferences(
                        "com.mivorio.dev315366.app339868.AudioActivity", Context.MODE_PRIVATE)
                        .getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (mode) {
                    case OFF:
                        this.setRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        this.setRepeatMode(RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        this.setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * onCreateContextMenu stores the row's list position as the item id, and the group id selects
     * the action. An id of -1 and unknown groups go to the base class, and every known group
     * reports the selection as handled.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {
        boolean result = true;

        int position = item.getItemId();
        if (position != -1) {
            // The menu stored the unshifted list position, so the offset is added here to reach
            // the playlist index.
            position += this.listOffset;

            switch (item.getGroupId()) {
                case 1:
                    if (this.ringtoneEnabled) {
                        this.setItemAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (this.notificationEnabled) {
                        this.setItemAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (this.alarmEnabled) {
                        this.setItemAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (this.shareEnabled) {
                        Intent shareIntent = null;

                        if (this.playlist != null) {
                            final AudioItem playItem = this.playlist.getItem(position);
                            if (playItem != null) {
                                String shareText = this.buildNowPlayingText(playItem);
                                // If the built text is empty, the share falls back to "listening
                                // to" with the action bar title.
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to,
                                            ActionBarHelper.getTitle(this, themeId));
                                }

                                shareIntent =
                                        new Intent(android.content.Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                                        shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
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
                        AudioItem playItem = playlist.getItem(position);
                        if (playItem != null) {
                            playItem.getSourceType().isLive();
                            this.pendingTrackItem = playItem;
                            this.showDialog(Radio57108.DIALOG_SINGLE_TRACK_INFO);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem playItem = playlist.getItem(position);
                        if (playItem != null) {
                            // Only downloadable, non-live items are fetched. Without a bound cache
                            // service the request goes out as a DOWNLOAD intent with the AUTOPLAY
                            // extra; group 11 asks for autoplay and group 12 does not.
                            if (playItem.isDownloadable() &&
                                    !playItem.getSourceType().isLive()) {
                                if (this.audioCacheService == null) {
                                    Intent downloadIntent = new Intent(
                                            "com.mivorio.dev315366.app339868.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.mivorio.dev315366.app339868.extra.FROM_URI",
                                            playItem.getUri());
                                    downloadIntent.putExtra("com.mivorio.dev315366.app339868.extra.AUTOPLAY",
                                            true);
                                    startService(downloadIntent);
                                } else {
                                    this.audioCacheService.download(playItem.getUri(), false, true);
                                }
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem playItem = playlist.getItem(position);
                        if (playItem != null) {
                            if (playItem.isDownloadable() &&
                                    !playItem.getSourceType().isLive()) {
                                if (this.audioCacheService == null) {
                                    Intent downloadIntent = new Intent(
                                            "com.mivorio.dev315366.app339868.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.mivorio.dev315366.app339868.extra.FROM_URI",
                                            playItem.getUri());
                                    downloadIntent.putExtra("com.mivorio.dev315366.app339868.extra.AUTOPLAY",
                                            false);
                                    startService(downloadIntent);
                                } else {
                                    this.audioCacheService.download(playItem.getUri(), false, false);
                                }
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service; without it the selection does
                    // nothing.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem playItem = playlist.getItem(position);
                        if (playItem != null) {
                            audioCacheService.cancelDownload(playItem.getUri());
                        }
                    }
                    break;
                case 14:
                    this.playTrack(position);
                    break;
                case 15:
                    this.playTrack(position);
                    break;
                case 16:
                    // Pause and stop, in groups 16 and 17, act only when the long-pressed row is
                    // the current track of the list the service is playing. Auto-play is turned
                    // off before the intent is sent.
                    if (audioService != null && playlist != null) {
                        boolean playTrack = false;
                        if (playlist.matches(audioService.getPlaylist())) {
                            playTrack = playlist.isCurrentIndex(position);
                        }
                        if (playTrack) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            this.startService(new Intent(audioService.getPauseAction(),
                                    null, this, audioService.getClass()));
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        boolean playTrack = false;
                        if (playlist.matches(audioService.getPlaylist())) {
                            playTrack = playlist.isCurrentIndex(position);
                        }
                        if (playTrack) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            this.startService(new Intent(audioService.getStopAction(),
                                    null, this, audioService.getClass()));
                        }
                    }
                    break;
                case 18:
                    // For the current track of the playing list, playback is rewound and the saved
                    // progress reset to 0. For any other row, only the progress is reset, which
                    // needs the cache service. The list is redrawn unless nothing was reset.
                    boolean deleteFile = true;
                    if (audioService != null && playlist != null) {
                        boolean playTrack = false;
                        if (playlist.matches(audioService.getPlaylist())) {
                            playTrack = playlist.isCurrentIndex(position);
                        }
                        if (playTrack) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.rewind();
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setProgress(playlist.getItemUri(position), 0);
                            }
                        } else if (this.audioCacheService == null) {
                            deleteFile = false;
                        } else {
                            this.audioCacheService.setProgress(playlist.getItemUri(position), 0);
                        }

                        if (deleteFile) {
                            final BaseAdapter la = (BaseAdapter) getListAdapter();
                            if (la != null) {
                                la.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        final AudioItem playItem = playlist.getItem(position);
                        if (playItem != null) {
                            // A bound cache service deletes the cached copy directly; otherwise a
                            // DELETE intent starts the service to do it.
                            if (this.audioCacheService == null) {
                                Intent removeIntent = new Intent(
                                        "com.mivorio.dev315366.app339868.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                removeIntent.putExtra("com.mivorio.dev315366.app339868.extra.FROM_URI",
                                        playItem.getUri());
                                startService(removeIntent);
                            } else {
                                this.audioCacheService.deleteCached(playItem.getUri());
                            }
                        }
                    }
                    break;
                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        } else {
            // Directly implements the ones in the base class if we
            // don't have to add to them
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The control bar is inflated from a stub into the radio controls layout. If inflation
        // gives no view, the stub is hidden so no empty space remains.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            final View audioControls = stub.inflate();
            if (audioControls == null) {
                stub.setVisibility(View.GONE);
            } else {
                // Set colors
                TextView trackView = (TextView) audioControls.findViewById(R.id.track_title);
                if (trackView != null) {
                    try {
                        trackView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Just leave the color as-is
                    }
                }
            }
        }

        // The play, pause and stop buttons are looked up once and routed to onClick.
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

        if (this.themeId == -1) {
            this.themeId = ActionBarHelper.getThemeId(this);
        }

        final ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.setup(bar, false,
                    themeHelper.getStyle(this, "list"));
            ActionBarHelper.applyTheme(this, bar, themeId);
        }

        // Register the list for the context menu
        final ListView listView = this.getListView();
        this.registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            BitmapLoader.loadBitmap(backgroundImage, getResources(),
                    R.drawable.radio57108_background_image);
        }

        final View frost = findViewById(R.id.background_frosting);
        if (frost != null) {
            int c = 0x7f333333;
            frost.setBackgroundColor(c);
        }

        // Restored state takes priority over defaults. A lookup still in progress, shown by a
        // saved pending item, counts as showing track info, so the list is then loaded with no
        // allowed age.
        boolean wasShowingTrackInfo = false;
        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            wasShowingTrackInfo = this.showingTrackInfo;

            this.pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (this.pendingTrackItem != null) {
                wasShowingTrackInfo = true;
            }

            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                // The saved title is shown at once so a rotation does not blank it while the
                // service reconnects.
                this.setTrackTitle(this.statusText);
            }
            this.progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        this.needsInitialSync = false;

        // When the manager is idle, a list with track resources is loaded from its saved file and
        // can later be refreshed. Without them it is built in memory from the resource arrays and
        // shown at once. When the manager is busy, its broadcast will deliver the list instead.
        if (!Radio57108_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.hasResources(this,
                    R.array.Radio57108_track_types, R.array.Radio57108_track_files);

            if (this.playlistExpandable) {
                this.needRefreshAction = true;

                // Load the saved playlist first
                this.loadPlaylist(
                        this.showingTrackInfo || wasShowingTrackInfo ?
                                0 : 24 * 60 * 60 * 1000);
            } else {
                this.playlist = new PlaylistExpander(this)
                        .setPath("Radio57108/radio_playlist_339868_315366_57108")
                        .setResources(this,
                                R.array.Radio57108_track_files, R.array.Radio57108_track_titles,
                                R.array.Radio57108_track_descriptions,
                                R.array.Radio57108_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(this.getPlaybackMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(this.getClass().getName()).build();
                this.refreshList(listView);

            }
        } else {
            // After a configuration change these flags were restored from the saved state, so they
            // are recomputed only on a fresh start.
            if (savedInstanceState == null) {
                // Not a configuration change: recompute the expandable flag.
                this.playlistExpandable = Playlist.hasResources(
                        this, R.array.Radio57108_track_types, R.array.Radio57108_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            if (Radio57108_PlaylistManager.isExpanding(this)) {
                this.showRefreshProgress();
            }
        }

        // The volume keys then control music volume while this activity is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);
        ActivityTracker2.onCreate(this);

        final Display display =
                ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(
            final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        // The cast relies on the menu being registered for the list view, which supplies an
        // AdapterContextMenuInfo. Entries are added only for a valid playlist index, and each one
        // carries the unshifted position as its id for onContextItemSelected.
        super.onCreateContextMenu(menu, v, menuInfo);

        final AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) menuInfo;

        int position = info.position;
        position += this.listOffset;

        if (this.playlist != null && this.playlist.isValidIndex(position)) {
            AudioItem playItem = this.playlist.getItem(position);
            if (playItem != null) {
                menu.setHeaderTitle(playItem.getTitle());

                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Only set as ringtone on devices that have telephony
            if (this.ringtoneEnabled && hasPhoneRadio()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (this.notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (this.alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (this.shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * The dialog is created on first showDialog for an id and reused afterwards, while
     * onPrepareDialog runs before each showing. The track info view is kept in a field so
     * onPrepareDialog can fill it.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;

        switch (id) {
            case DIALOG_PROGRESS:
                dialog = DialogFactory.create(this);
                break;
            case DIALOG_TRACK_INFO:
                this.trackInfoView = LayoutInflater.from(this)
                        .inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(this.trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new ResetLoadingOnClick2(this))
                        .setOnCancelListener(new ResetLoadingOnCancel2(this))
                        .create();
                break;
            case DIALOG_SINGLE_TRACK_INFO:
                final ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(this.getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(
                        new CancelTrackInfoOnCancel2(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * The share provider gets its intent from the current track when the menu is built. The
     * refresh item is captured so showRefreshProgress can put a spinner on it, and a spinner
     * requested earlier is shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        boolean result = false;

        // Build the menu from the resource XML

        final MenuInflater optionsInflater = this.getSupportMenuInflater();
        optionsInflater.inflate(R.menu.radio_list_options_menu, menu);

        if (this.shareAvailable) {
            final MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                final ShareActionProvider actionProvider =
                        (ShareActionProvider) shareItem.getActionProvider();
                actionProvider.setShareHistoryFileName("share_history.xml");
                actionProvider.setShareIntent(this.buildShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // Add default menu options
        optionsInflater.inflate(R.menu.default_options_menu, menu);

        // Without a refresh action the item is removed and the field cleared, so later spinner
        // requests are only recorded.
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.progressWhenReady) {
                this.showRefreshProgress();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        result = super.onCreateOptionsMenu(menu) || result;

        return result;
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);

        // After super, the running track info task is cancelled and the references to the service,
        // pending item and background image are dropped.
        super.onDestroy();

        final AudioService service = this.audioService;

        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }

        this.pendingTrackItem = null;

        this.audioService = null;

        if (this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(
            final ListView listView, final View view, final int position, final long id) {
        // List positions plus the offset give the playlist index; a negative result starts
        // nothing.
        final int actualPosition = position + listOffset;
        if (actualPosition >= 0) {
            playTrack(actualPosition);
        }

        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;

        // The shuffle items leave handled false, so they still reach ActionBarHelper and the base
        // class after changing the mode.
        switch (item.getItemId()) {
            case R.id.stop:
                handled = true;
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(),
                            null, this, this.audioService.getClass()));
                }
                break;
            case R.id.refresh:
                handled = true;
                // The scroll position is saved before expansion so refreshList can restore it when
                // the expanded list arrives.
                this.savePreferences();
                this.expandPlaylist();
                break;
            case R.id.share:
                handled = true;
                startActivity(this.buildShareIntent());
                break;
            case R.id.shuffle_mode_on:
                this.setPlaybackMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                this.setPlaybackMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    handled = true;
                    this.setRepeatMode(RepeatMode.OFF, null);
                }
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    handled = true;
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                }
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    handled = true;
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    final AudioService service = this.audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                break;
        }

        // Short-circuiting means ActionBarHelper and the base class see only items not handled
        // above.
        handled = handled || ActionBarHelper.handleOptionsItem(this, item);
        handled = handled || super.onOptionsItemSelected(item);
        return handled;
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);

        super.onPause();

        // The scroll position, player state and current track are stored on every pause, and
        // retainingConfig is reset until the next onRetainNonConfigurationInstance.
        this.savePreferences();
        this.retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        // For the full track info dialog, each of the title, artist, album, year, stream and
        // description rows is filled from the stored results. The heading, divider and text of a
        // row are shown only when its value is non-empty. The single track dialog instead starts
        // the lookup that produces those results.
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                // Set the title
                TextView titleView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        titleView.setText(this.trackInfoTitle);
                    } else {
                        titleView.setText(getString(R.string.track_has_no_title));
                    }
                }

                // Show/hide artist info
                View view = this.trackInfoView.findViewById(R.id.artist_heading);
                View lineView = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistView =
                        (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (artistView != null) {
                        artistView.setText(this.trackInfoArtist);
                        artistView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (artistView != null) {
                        artistView.setVisibility(View.GONE);
                    }
                }

                // Show/hide album info
                view = this.trackInfoView.findViewById(R.id.album_heading);
                lineView = this.trackInfoView.findViewById(R.id.album_line);
                TextView albumView =
                        (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (albumView != null) {
                        albumView.setText(this.trackInfoAlbum);
                        albumView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (albumView != null) {
                        albumView.setVisibility(View.GONE);
                    }
                }

                // Show/hide year info
                view = this.trackInfoView.findViewById(R.id.year_heading);
                lineView = this.trackInfoView.findViewById(R.id.year_line);
                TextView yearView =
                        (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (yearView != null) {
                        yearView.setText(this.trackInfoYear);
                        yearView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (yearView != null) {
                        yearView.setVisibility(View.GONE);
                    }
                }

                // Show/hide shoutcast info
                view = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastView =
                        (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastView != null) {
                        shoutcastView.setText(this.trackInfoShoutcast);
                        shoutcastView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (shoutcastView != null) {
                        shoutcastView.setVisibility(View.GONE);
                    }
                }

                // Show/hide description info
                // If there is a description, scroll to the description
                view = this.trackInfoView.findViewById(R.id.description_heading);
                lineView = this.trackInfoView.findViewById(R.id.description_line);
                final TextView descriptionView =
                        (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setText(this.trackInfoDescription);
                        descriptionView.setVisibility(View.VISIBLE);
                        final ScrollView scrollView =
                                (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            Runnable r = new ScrollToPositionRunnable2(this,
                                    scrollView);
                            // The scroll is posted so it runs after the current callback, once the
                            // dialog's content is in place.
                            scrollView.post(r);

                        }
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_SINGLE_TRACK_INFO) {
            // Set up and start the task that will get the track info
            final AudioItem trackItem = this.pendingTrackItem;
            // Live streams are queried by URI through a stream info task. Assets are read through
            // an asset file descriptor. Any other item is fetched by URI. Each task is stored so
            // onDestroy can cancel it.
            if (trackItem != null) {
                if (trackItem.getSourceType().isLive()) {
                    this.pendingTrackItem = trackItem;

                    final StreamInfoResultHandler resultHandler = new StreamInfoResultHandler(
                            this, trackItem);

                    final LocalTrackInfoTask task = new LocalTrackInfoTask(resultHandler);
                    this.trackInfoTask = task;

                    // Start the task
                    task.execute(new String[]{trackItem.getUri()});
                } else {
                    this.pendingTrackItem = trackItem;

                    final SingleTrackInfoHandler2 resultHandler = new SingleTrackInfoHandler2(
                            this, trackItem);

                    if (trackItem.isAsset()) {
                        final MetadataTask task = new MetadataTask(resultHandler);
                        this.trackInfoTask = task;

                        try {
                            // The file is an asset: open it, prefixed with the playlist's folder

                            String baseName = trackItem.getUri();
                            // A folder "f" and URI "a.mp3" open "f/a.mp3"; an empty or null
                            // folder, or no playlist, opens "a.mp3".
                            String folderName = this.playlist != null ? this.playlist.getFolder() : null;
                            String fileName = baseName;
                            if (folderName != null && !"".equals(folderName)) {
                                fileName = folderName + "/" + baseName;
                            }

                            final AssetFileDescriptor afd =
                                    this.getAssets().openFd(fileName);
                            task.execute(afd);
                        } catch (IOException e) {
                            // If the asset cannot be opened, the lookup is abandoned: task and
                            // item are cleared and a runnable clears the dialog's state for that
                            // item.
                            e.printStackTrace();
                            this.trackInfoTask = null;
                            this.pendingTrackItem = null;
                            if (this.mainHandler != null) {
                                this.mainHandler.post(
                                        new MetadataClearRunnable2(this, trackItem));
                            }
                        }
                    } else {
                        final DownloadInfoTask task = new DownloadInfoTask(resultHandler);
                        this.trackInfoTask = task;

                        task.execute(new String[]{trackItem.getUri()});
                    }
                }
            } else {
                // Without a pending item, for example after it was cleared, an error toast is
                // posted instead of starting a lookup.
                if (this.mainHandler != null) {
                    this.mainHandler.post(new TrackInfoErrorToast2(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        boolean result = false;

        result = super.onPrepareOptionsMenu(menu) || result;

        return result;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // For resource-built lists, the manager's stored status decides what to redisplay. An
        // expanded list is expanded again, a saved list is reloaded if it is under a day old, and
        // any other status keeps the list on screen.
        if (this.playlistExpandable) {
            ActivityTracker.onRestart();

            final PlaylistStatus status = Radio57108_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                this.loadPlaylist(24 * 60 * 60 * 1000);
            }
            // Otherwise, keep the same list on the display
        }


    }

    @Override
    protected void onRestoreInstanceState(final Bundle state) {
        super.onRestoreInstanceState(state);

        // The list state is held until onResume, when the list view has its adapter to apply it
        // to.
        this.listState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (this.listState != null) {
            getListView().onRestoreInstanceState(listState);
            this.listState = null;
        }

        ActivityTracker.onResume(this);

        // A new cache-sync task runs on every resume, and any earlier one is cancelled first.
        if (this.pendingTask != null) {
            this.pendingTask.cancel(true);
        }
        this.pendingTask = new CacheSyncTask2();
        this.pendingTask.radio = this;
        this.pendingTask.execute();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // This marks the stop as a configuration change; onPause clears the flag again.
        this.retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // The keys written here are the ones onCreate and onRestoreInstanceState read back. The
        // dialog's scroll offset is refreshed only while the dialog is showing with a view.
        this.listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (this.pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingTrackItem);
        }

        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            final View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", this.progressWhenReady);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);

        outState.putString("StatusText", this.statusText);
    }

    @Override
    protected void onStart() {
        // onStart rebinds the services and registers the receivers. Each receiver is created only
        // when its field is null, so a second onStart without onStop registers none twice. It ends
        // by refreshing the now-playing display for a service that may already be bound.
        super.onStart();

        ActivityTracker.onStart(this);

        ActionBarHelper.applyTheme(getSupportActionBar(), themeId);

        this.sourceType = PodcastPreferences.getDefaultPlayMode(this);

        // The START intent binds the audio service with auto-create; both flags are set so a bind
        // already in flight is not repeated.
        if (! this.serviceConnected && ! this.serviceBindRequested) {
            this.serviceBindRequested = true;

            final Intent intent = new Intent("com.mivorio.dev315366.app339868.audio.action.START",
                    null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app339868.extra.PLAYER_TYPE", 3);
            this.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }

        if (! this.shouldAutoPlay) {
            this.bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection,
                    Context.BIND_AUTO_CREATE);
        }

        if (this.audioServiceReceiver == null) {
            IntentFilter intentFilter =
                    new IntentFilter("com.mivorio.dev315366.app339868.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app339868.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app339868.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app339868.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app339868.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new Radio57108$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, intentFilter);
            }
        }

        if (this.setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.mivorio.dev315366.app339868.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev315366.app339868.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.setRingtoneReceiver = new Radio57108$SetRingtoneReceiver(this);
            if (this.setRingtoneReceiver != null) {
                this.registerReceiver(this.setRingtoneReceiver, intentFilter);
            }
        }

        if (this.playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.mivorio.dev315366.app339868.Radio57108.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction(
                    "com.mivorio.dev315366.app339868.Radio57108.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction(
                    "com.mivorio.dev315366.app339868.Radio57108.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction(
                    "com.mivorio.dev315366.app339868.Radio57108.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction(
                    "com.mivorio.dev315366.app339868.Radio57108.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistManagerReceiver = new Radio57108$PlaylistManagerReceiver(this);
            if (this.playlistManagerReceiver != null) {
                this.registerReceiver(this.playlistManagerReceiver, intentFilter);
            }
        }

        this.updateNowPlaying();
    }

    @Override
    protected void onStop() {
        // A resource-built list is saved unless the manager is already saving or expanding.
        // Afterwards the task is cancelled, the services are unbound, and the receivers
        // unregistered and nulled so onStart can register them again.
        super.onStop();

        if (this.playlistExpandable) {
            if (! Radio57108_PlaylistManager.isSavingOrExpanding(this)) {
                this.savePlaylist();
            }
        }

        if (this.pendingTask != null) {
            this.pendingTask.cancel(true);
            this.pendingTask = null;
        }

        if (this.serviceConnected) {
            this.unbindService(this.serviceConnection);
            this.serviceConnected = false;
            this.serviceBindRequested = false;
        }

        if (this.shouldAutoPlay) {
            this.unbindService(this.cacheServiceConnection);
            this.shouldAutoPlay = false;
        }

        if (this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }

        if (this.setRingtoneReceiver != null) {
            this.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }

        if (this.playlistManagerReceiver != null) {
            this.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }

        // The cached views are dropped so the next start looks them up again.
        this.trackTitleView = null;
        this.seekBar = null;

        this.hideRefreshProgress();

        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        final AudioService service = this.audioService;
    }

    void setTimeText(final String text) {
        // The time view is looked up on first use; if the layout lacks it, the text is dropped.
        if (this.timeCurrentView == null) {
            this.timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (this.timeCurrentView != null) {
            this.timeCurrentView.setText(text);
        }
    }

    /** The helper classes set the time text through this. */
    static void setTimeText(final Radio57108 radio, final String text) {
        radio.setTimeText(text);
    }

    /** Drops the item whose track info is being looked up. */
    static void resetTrackInfoLoading(final Radio57108 radio) {
        radio.pendingTrackItem = null;
    }

    /** A new track info dialog starts scrolled to the top. */
    static void resetTrackInfoScroll(final Radio57108 radio) {
        radio.trackInfoScrollY = 0;
    }

    /** Drops the finished or cancelled track info lookup. */
    static void clearTrackInfoTask(final Radio57108 radio) {
        radio.trackInfoTask = null;
    }

    /** The repeat mode the service connections hand to AudioService. */
    static RepeatMode defaultRepeatMode() {
        return RepeatMode.OFF;
    }

    private String getRingtoneTypeName(final int type) {
        // Only the ringtone, alarm and notification types map to a name; any other type throws
        // IllegalArgumentException.
        String ringtone = null;

        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                ringtone = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_ALARM:
                ringtone = this.getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                ringtone = this.getString(R.string.notification_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return ringtone;
    }

    void setTrackTitle(final String text) {
        // The text is stored before the view lookup, so the saved state keeps it even when the
        // view is not there yet.
        this.statusText = text;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(text);
        }
    }

    // True unless the device reports no phone radio
    private boolean hasPhoneRadio() {
        // A missing telephony manager counts as having a phone radio; only an explicit
        // PHONE_TYPE_NONE returns false.
        final TelephonyManager telephonyManager =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null
                || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    final void expandPlaylist() {
        // A list with only a path and modes is handed to the manager through its static current
        // playlist, and an EXPAND request carries the resource arrays and asks for a save
        // afterwards. The playlist receiver later reads the expanded list from the same static
        // slot. If no list can be built, a toast is shown and the current list is redrawn.
        final Intent playlistIntent = new Intent(
                "com.mivorio.dev315366.app339868.Radio57108.PlaylistManager.action.EXPAND",
                null, this.getApplicationContext(), Radio57108_PlaylistManager.class);
        final Playlist currentPlaylist =
                new PlaylistExpander(this)
                        .setPath("Radio57108/radio_playlist_339868_315366_57108")
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(this.getPlaybackMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(this.getClass().getName())
                        .build();
        if (currentPlaylist != null) {
            Radio57108_PlaylistManager.setCurrentPlaylist(currentPlaylist);
            playlistIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio57108_track_files);
            playlistIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio57108_track_titles);
            playlistIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio57108_track_descriptions);
            playlistIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio57108_track_types);
            playlistIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME",
                    "Radio57108_playlist.json");
            playlistIntent.putExtra(
                    "com.mivorio.dev315366.app339868.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(playlistIntent);
            this.showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            this.refreshList(this.getListView());
        }
    }

    final PlaylistMode getPlaybackMode() {
        // The mode comes from the activity's list first, then from the service, and otherwise
        // defaults to SEQUENTIAL.
        PlaylistMode playbackMode = null;
        if (playbackMode == null) {
            if (this.playlist != null) {
                playbackMode = this.playlist.getPlaylistMode();
            } else if (this.audioService != null) {
                playbackMode = this.audioService.getPlaylistMode();
            } else {
                playbackMode = PlaylistMode.SEQUENTIAL;
            }
        }

        return playbackMode;
    }

    private void savePreferences() {
        // This saves the first visible row and how far its top sits from the list's top. For
        // example, row 5 scrolled 12 pixels up stores listIndex 5 and listTop -12, which
        // refreshList replays with setSelectionFromTop(5, -12). An empty list stores index 0 and
        // top 0.
        final int currentIndex = getListView().getFirstVisiblePosition();
        final int currentTop = getListView().getChildAt(0) == null ?
                0 : getListView().getChildAt(0).getTop();

        final SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", currentIndex);
                editor.putInt("listTop", currentTop);
                if (this.playlist != null) {
                    String playerState = this.playlist.getPlayerState().name();
                    editor.putString("playerState", playerState);
                    editor.putInt("currentTrack",
                            this.playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    final boolean isPlayingThisPlaylist() {
        // This is true only with a bound service whose playlist matches the activity's playlist.
        boolean isPlaying = false;

        if (this.audioService != null) {
            if (this.playlist != null) {
                if (this.playlist.matches(this.audioService.getPlaylist())) {
                    isPlaying = true;
                }
            }
        }

        return isPlaying;
    }

    // Hands a new playlist to the service; when the service is playing another copy of
    // the same list, the service's current track is selected in the new playlist.
    void syncServicePlaylist(final Playlist newPlaylist) {
        // Without a service or a new list nothing happens. If the service holds a list with the
        // same content as the activity's, only its player state is copied. A list that does not
        // match the new one returns without handing anything over.
        if (this.audioService != null && newPlaylist != null) {
            final Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                if (!servicePlaylist.contentEquals(this.playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }

                    // Try the track index first
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's index is trusted only if its item is the item being played.
                    // For example, if the service is at 3 but the list changed so row 3 holds
                    // another item, the current item is searched in the new list by item and then
                    // by URI, and a match at 5 selects index 5.
                    if (index == -1 || !AudioItem.isSame(
                            servicePlaylist.getItem(index),
                            this.audioService.getCurrentItem())) {
                        // Otherwise look the current item up by item, then by URI
                        final AudioItem prevItem = this.audioService.getCurrentItem();
                        if (prevItem != null) {
                            index = newPlaylist.indexOf(prevItem);
                            if (index == -1) {
                                index = newPlaylist.indexOf(prevItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }

                    // An index of -1 from a failed search leaves the new list's current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.setPlayerState(this.audioService.getState());
            }
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.refreshPlaylist();
        }
    }

    private Intent buildShareIntent() {
        // A bound service with a current track supplies the text, unless it only reports the
        // no-track message, and the URI is added when the item shows it. Without a service or
        // track, the list's current item is used. Empty text falls back to the action bar title.
        String shareText = "";
        if (this.audioService != null && this.audioService.hasCurrentTrack()) {
            final String nowPlaying = this.audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 &&
                    !nowPlaying.equals(getString(R.string.no_track))) {
                shareText = this.getString(R.string.listening_to, nowPlaying);
            }

            final AudioItem currentItem = this.audioService.getCurrentItem();
            if (currentItem != null && currentItem.isUriShown()) {
                if (shareText.length() > 0)
                    shareText += " ";
                shareText += currentItem.getUri();
            }
        } else {
            if (this.playlist != null &&
                    this.playlist.getCurrentIndex() != -1) {
                shareText = this.buildNowPlayingText(this.playlist.getCurrentItem());
            }
        }
        if (shareText.length() == 0) {
            shareText = this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        }

        final Intent shareIntent =
                new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
        return shareIntent;
    }

    private void showRefreshProgress() {
        // Before the options menu exists the request is only recorded, and onCreateOptionsMenu
        // shows the spinner later.
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.progressWhenReady = false;
        } else {
            this.progressWhenReady = true;
        }
    }

    final void hideRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }
        this.progressWhenReady = false;
    }

    final void updateNowPlaying() {
        // Nothing changes unless the service plays this list. The title is set only after its view
        // was dropped by onStop or playTrack. A position of -1 shows 0:00, and while playing the
        // position updater is posted to run one second later.
        if (this.audioService != null) {
            if (this.isPlayingThisPlaylist()) {
                if (this.audioService.hasCurrentTrack()) {
                    if (this.trackTitleView == null) {
                        this.setTrackTitle(this.audioService.getNowPlayingText());
                    }

                    final int position = this.audioService.getPosition();
                    if (position != -1) {
                        this.setTimeText(TimeFormatter.format(position));
                    } else {
                        this.setTimeText("0:00");
                    }

                    if (this.audioService.isPlaying()) {
                        // Start progress updates again
                        if (this.timeCurrentView != null) {
                            this.timeCurrentView.postDelayed(this.positionUpdater, 1000);
                        }
                    }
                } else {
                    this.setTimeText("0:00");
                }
                this.updatePlayPauseButtons(this.audioService.isPlaying());
            }
        }
    }

    final void savePlaylist() {
        // The list reaches the manager through its static current playlist before the SAVE request
        // starts it.
        final Intent playlistIntent = new Intent(
                "com.mivorio.dev315366.app339868.Radio57108.PlaylistManager.action.SAVE",
                null, this, Radio57108_PlaylistManager.class);
        playlistIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME",
                "Radio57108_playlist.json");
        Radio57108_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(playlistIntent);
    }

    void playTrack(final int position) {
        // This requires a list adapter, since the item is read through it. The list's index is set
        // first, then the service gets the list and a play intent for that index. The title view
        // is dropped so updateNowPlaying shows the new track, and if the service is not yet
        // connected the same intent is used to bind it.
        if (playlist != null)
            playlist.setCurrentIndex(position);

        final AudioItem item = (AudioItem) this.getListAdapter().getItem(position);
        if (item != null) {
            if (audioService != null) {
                // Send the playlist to the service
                audioService.setPlaylist(playlist);

                audioService.refreshPlaylist();

                audioService.setAutoPlay(false);

                final Intent intent = new Intent(this.audioService.getPlayAction(),
                        null, this, this.audioService.getClass());
                intent.putExtra("com.mivorio.dev315366.app339868.extra.TRACK_INDEX", position);
                this.startService(intent);

                this.trackTitleView = null;

                if (! this.serviceConnected) {
                    this.serviceBindRequested = true;
                    this.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    this.updateNowPlaying();
                }
            }
        }
    }

}
