/*
 * Radio track list screen that plays its playlist through a bound AudioService and handles
 * downloads through a bound AudioCacheService. onCreate either builds the playlist from resource
 * arrays or asks Radio57111_PlaylistManager to load or expand it; the manager's broadcasts reach
 * the playlist receiver, which swaps the playlist in and calls refreshList. onStart binds both
 * services and registers three receivers, and onStop may save, then unbinds and unregisters. The
 * playlist field is shared with the receivers, and isPlayingPlaylist compares it with the
 * service's playlist to gate most playback UI updates.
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

public class Radio57111 extends SherlockListActivity implements View.OnClickListener {
    private static boolean sFirstLaunch = true;
    /**
     * Shared by every instance; onCreate asks it for the action bar style named list.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();
    private Radio57111$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Holds the Radio57111CacheTask that onResume starts, after cancelling any earlier one, and
     * that onStop cancels.
     */
    private Radio57111CacheTask trackInfoLoadTask;
    /**
     * Content view of dialog 2, inflated in onCreateDialog. onPrepareDialog fills it, and
     * onSaveInstanceState reads its scroll position.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the track info text, carried through the saved bundle;
     * resetTrackInfoScroll sets it back to 0.
     */
    int trackInfoScrollY = 0;
    /**
     * Values shown by dialog 2. Each is saved and restored with the bundle, and a null or empty
     * one hides its row.
     */
    String trackInfoTitle = null;
    String trackInfoAlbum = null;
    String trackInfoArtist = null;
    String trackInfoYear = null;
    String trackInfoShoutcast = null;
    String trackInfoDescription = null;
    /**
     * Item whose info dialog 3 is fetching. It is set by the track info context item and saved
     * under GettingTrackInfo, so a recreated screen knows a load was under way. It is cleared on
     * asset failure, in onDestroy and by clearTrackInfo.
     */
    AudioItem pendingTrackInfoItem = null;
    /**
     * Task started by onPrepareDialog for dialog 3; onDestroy cancels it and allows interruption.
     */
    TrackInfoTask trackInfoItemTask = null;
    /**
     * True when the track type and file resource arrays exist. It chooses between loading through
     * the manager and building the playlist in place, and it enables saving in onStop and
     * reloading in onRestart.
     */
    private boolean playlistExpandable = false;
    boolean needsPlaylistRefresh = false;
    private boolean retainingConfiguration = false;
    /**
     * List scroll state from onRestoreInstanceState; onResume applies it once and then drops it.
     */
    private Parcelable savedListState = null;
    /**
     * Refresh menu item, kept only while needRefreshAction holds; it is null before the options
     * menu exists.
     */
    private MenuItem refreshMenuItem = null;
    /**
     * Remembers a spinner request made while refreshMenuItem was null, so that onCreateOptionsMenu
     * can show the spinner once the item exists. The flag is also saved with the bundle.
     */
    private boolean progressOnActionReady = false;
    /**
     * Whether the options menu keeps the refresh item; it is set when the playlist is expandable.
     */
    private boolean needRefreshAction = false;
    boolean showingTrackInfo = false;
    /**
     * Added to list positions to get playlist indices; with an offset of 0, list position 3 is
     * playlist item 3.
     */
    private int listOffset = 0;
    /**
     * The activity's playlist. The playlist receiver also replaces it, and playTrack,
     * syncServicePlaylist and the play button hand it to the service.
     */
    Playlist playlist = null;
    ArtworkLoadTask pendingLoadTask = null;
    /**
     * Looked up lazily by the methods that use them. onStop drops seekBar so that the next use
     * finds it again.
     */
    SeekBar seekBar = null;
    TextView currentTimeView = null;
    /**
     * Also dropped by onStop. A null value tells updatePlaybackUi to set the title, and playTrack
     * clears it for that reason.
     */
    private TextView trackTitleView = null;
    private ImageView backgroundImage = null;
    private ImageButton playButton = null;
    private ImageButton pauseButton = null;
    private ImageButton stopButton = null;
    /**
     * Last title passed to setTrackTitle, kept even when no title view exists. It is saved with
     * the bundle, and the playback receiver compares it with the no_track string.
     */
    String statusText = null;
    /**
     * Connected playback service. onDestroy sets it to null, and isPlayingPlaylist is false
     * whenever it is null.
     */
    AudioService audioService = null;
    private Radio57111$AudioServiceReceiver audioServiceReceiver = null;
    boolean serviceReady = false;
    AudioCacheService audioCacheService = null;
    private Radio57111$SetRingtoneReceiver ringtoneReceiver = null;
    /**
     * -1 means the theme is not yet resolved; onCreate then asks ActionBarHelper for it.
     */
    int themeId = -1;
    private SourceType sourceType = SourceType.STREAM;
    /**
     * One Toast reused by showToast, so a new message replaces the text of the previous one.
     */
    private Toast toast = null;
    /**
     * serviceBound and serviceBinding guard against binding twice: onStart and playTrack set
     * serviceBinding before calling bindService, and onStop clears both after unbinding.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * Holds bindService's return value, so onStop unbinds only when the bind was accepted.
     */
    private boolean cacheBound = false;
    /**
     * These flags decide which items onCreateContextMenu and onCreateOptionsMenu offer;
     * onContextItemSelected checks the first four again.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = false;
    boolean finishRequested = false;
    /**
     * Posts the error callbacks of dialog 3 onto the UI thread.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Display rotation recorded at the end of onCreate.
     */
    private int lastRotation = -1;
    private ServiceConnection playbackConnection = new Radio57111ServiceConnection(this);
    private ServiceConnection cacheConnection = new Radio57111CacheConnection(this);
    /**
     * start begins the blinking of the time view used while paused, and stop ends it; see
     * pauseProgressTimer and resumeProgressTimer.
     */
    ProgressTicker progressTimer = new ProgressTicker(new Radio57111BlinkRunnable(this));
    /**
     * Posted on the time view one second after updatePlaybackUi finds the service playing.
     */
    Runnable progressUpdater = new Radio57111ProgressRunnable(this);

    /**
     * Builds the listening_to share text for one item: the title, any artist, album and year in
     * parentheses, and the URI for remote items. Example: title Song, no artist, album LP and year
     * 1999 give Song (LP, 1999); a remote item adds a space and its URI. Without a title the URI
     * alone is used, or an empty string when there is none. A null item yields listening_to with
     * an empty string.
     */
    private String getTrackDescription(AudioItem audioItem) {
        String string;
        if (audioItem != null) {
            string = audioItem.getTitle();
            if (string == null || string.length() <= 0) {
                String uri = audioItem.getUri();
                string = (uri == null || uri.length() <= 0) ? "" : audioItem.getUri();
            } else {
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    string = string + " (";
                    if (hasArtist) {
                        string = string + artist;
                        if (hasAlbum) {
                            string = string + ", " + album;
                        }
                        if (hasYear) {
                            string = string + ", " + year;
                        }
                    } else if (hasAlbum) {
                        string = string + album;
                        if (hasYear) {
                            string = string + ", " + year;
                        }
                    } else if (hasYear) {
                        string = string + year;
                    }
                    string = string + ")";
                }
                if (audioItem.isRemote()) {
                    if (string.length() > 0) {
                        string = string + " ";
                    }
                    string = string + audioItem.getUri();
                }
            }
        } else {
            string = "";
        }
        return getString(R.string.listening_to, string);
    }

    /**
     * Checks run in order, and each failure shows a toast and stops: external storage is mounted,
     * a playlist exists, the index is valid, the item is not a live stream, and for ringtones the
     * device has telephony. Only then is SetRingtoneService started with the item, the playlist
     * folder and the sound type. The ringtone receiver listens for the service's RINGTONE_SET and
     * ERROR actions.
     */
    private void setAsSound(int position, int soundType) {
        AudioItem audioItem;
        if (!"mounted".equals(Environment.getExternalStorageState())) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeLabel(soundType)), Toast.LENGTH_LONG).show();
            return;
        }
        if (this.playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        if (this.playlist.isValidIndex(position)) {
            audioItem = this.playlist.getItem(position);
        } else {
            audioItem = null;
        }
        if (audioItem == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        } else if (audioItem.getSourceType().isLive()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeLabel(soundType)), Toast.LENGTH_LONG).show();
        } else if (!hasTelephony() && soundType == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.mivorio.dev315366.app339868.SetRingtoneService.AUDIO_ITEM", audioItem);
            intent.putExtra("com.mivorio.dev315366.app339868.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
            intent.putExtra("com.mivorio.dev315366.app339868.SetRingtoneService.RINGTONE_TYPE", soundType);
            startService(intent);
        }
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist, with maxAge as the limit
     * in milliseconds. onCreate passes 0 while a track info dialog is being restored, and
     * 86400000, one day, otherwise. The playlist receiver listens for the PLAYLIST_LOADED and
     * PLAYLIST_NOT_LOADED actions.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev315366.app339868.Radio57111.PlaylistManager.action.LOAD", null, this, Radio57111_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", "Radio57111_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Shows the current playlist: the first call creates the adapter, and later calls hand it the
     * new playlist. The list is then scrolled to the row index and pixel offset stored by
     * saveListPosition, or to the top when none is stored.
     */
    void refreshList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio57111));
            } else {
                PlaylistAdapter playlistAdapter2 = (PlaylistAdapter) getListAdapter();
                if (playlistAdapter2 != null) {
                    playlistAdapter2.setPlaylist(this.playlist);
                }
            }
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                int i = preferences.getInt("listIndex", 0);
                getListView().setSelectionFromTop(i, preferences.getInt("listTop", 0));
            }
            // needsPlaylistRefresh is one-shot and is cleared whether or not a track restarts.
            // Playback restarts from track 0 when the service is idle, or active on a
            // different playlist.
            if (this.needsPlaylistRefresh && this.playlist != null && this.audioService != null) {
                boolean z = this.playlist.matches(this.audioService.getPlaylist());
                if (this.audioService.isIdle() || (this.audioService.isActive() && !z)) {
                    playTrack(0);
                }
                this.needsPlaylistRefresh = false;
            }
        }
    }

    /**
     * Sets the shuffle mode on both the activity's playlist and the service's playlist, and stores
     * its name under PLAYLIST_MODE. getPlaylistMode reads the playlists, not this stored value.
     * commit writes synchronously before the toast is shown.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String message) {
        if (this.playlist != null) {
            this.playlist.setPlaylistMode(playlistMode);
        }
        Playlist playlist = this.audioService != null ? this.audioService.getPlaylist() : null;
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
        }
        SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev315366.app339868.AudioActivity", MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Follows the same pattern for repeat: service, then playlist, then the REPEAT_MODE name. The
     * repeat indicator in onClick reads that name back to pick the next mode.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev315366.app339868.AudioActivity", MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Null or empty messages are ignored; otherwise the single toast gets the new text and is
     * shown again.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    /**
     * Pause shows only when playing and the service holds this playlist. Otherwise play shows.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean showPauseButton = isPlaying && isPlayingPlaylist();
        // Each button is looked up on first use and then kept; a missing view is skipped.
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (showPauseButton) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (showPauseButton) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // Whether the cache service holds a stored file for the given URI.
    boolean isCached(String uri) {
        // The null and empty checks come first, so getCachedFilePath is only asked about a real
        // URI.
        return this.audioCacheService != null && uri != null && uri.length() > 0
                && new File(this.audioCacheService.getCachedFilePath(uri)).exists();
    }

    /**
     * Starts the track at trackIndex in the service. The playlist index changes first and stays
     * changed even if the call then returns for a missing item or service. The service gets this
     * playlist with autoplay off and a play intent carrying TRACK_INDEX. trackTitleView is cleared
     * so that the next updatePlaybackUi sets the title again.
     */
    void playTrack(int trackIndex) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(trackIndex);
        }
        // Needs the adapter that refreshList creates; a null adapter throws here.
        AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
        if (item == null || this.audioService == null) {
            return;
        }
        this.audioService.setPlaylist(this.playlist);
        this.audioService.refreshPlaylist();
        this.audioService.setAutoPlay(false);
        Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
        intent.putExtra("com.mivorio.dev315366.app339868.extra.TRACK_INDEX", trackIndex);
        startService(intent);
        this.trackTitleView = null;
        // If no bind is in progress, bind with the same intent and
        // skip the immediate UI refresh. serviceBinding stops a second bind while one is still
        // pending.
        if (!this.serviceBound) {
            this.serviceBinding = true;
            bindService(intent, this.playbackConnection, Context.BIND_AUTO_CREATE);
        } else {
            updatePlaybackUi();
        }
    }

    // Carries the service's current track and state over to a newly loaded playlist.
    void syncServicePlaylist(Playlist newPlaylist) {
        if (this.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                // When the service playlist's content differs from the activity's, the current
                // track is looked up again, and a new playlist that does not match the service
                // playlist is left off the service. The index is kept if it still points at the
                // service's current item. Otherwise the item is searched for as an item, then by
                // its URI. Example: if the service is playing its item 4 and the new playlist has
                // that URI at index 2, index 2 becomes current.
                if (!servicePlaylist.contentEquals(this.playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    int currentTrack = servicePlaylist.getCurrentIndex();
                    if (currentTrack == -1 || !AudioItem.isSame(servicePlaylist.getItem(currentTrack), this.audioService.getCurrentItem())) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentTrack = newPlaylist.indexOf(currentItem);
                            if (currentTrack == -1) {
                                currentTrack = newPlaylist.indexOf(currentItem.getUri());
                            }
                        } else {
                            currentTrack = -1;
                        }
                    }
                    // An index of -1, or one outside the list, leaves the new playlist's own index
                    // unchanged.
                    if (newPlaylist.isValidIndex(currentTrack)) {
                        newPlaylist.setCurrentIndex(currentTrack);
                    }
                }
                // The service's player state is copied whenever the service has a playlist.
                newPlaylist.setPlayerState(this.audioService.getState());
            }
            // Unless the match check returned early, a non-null new playlist reaches the service
            // here, including when the service had none.
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.refreshPlaylist();
        }
    }

    /**
     * Looks up the time view once and keeps it for later calls.
     */
    void setCurrentTime(String currentTime) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(currentTime);
        }
    }

    /**
     * Gives the toast label for the three RingtoneManager types. Any other value throws
     * IllegalArgumentException, so setAsSound's callers pass only these three.
     */
    private String getSoundTypeLabel(int soundType) {
        switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }
    }

    /**
     * statusText is updated even when the view is missing, so saved state and the receivers still
     * see the latest title.
     */
    void setTrackTitle(String trackTitle) {
        this.statusText = trackTitle;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(trackTitle);
        }
    }

    /**
     * Builds the playlist skeleton for the bundled path, with repeat OFF and the current shuffle
     * mode, and hands it to the manager through its static setCurrentPlaylist. The EXPAND intent
     * carries the resource array IDs of files, titles, descriptions and types, the file name and
     * SAVE_AFTER_EXPANDING, and the spinner is then shown. The playlist receiver handles the
     * PLAYLIST_EXPANDED or ERROR action. If build returns null, a toast is shown and the list is
     * refreshed with the old playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app339868.Radio57111.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio57111_PlaylistManager.class);
        Playlist currentPlaylist = new PlaylistExpander(this).setPath("Radio57111/radio_playlist_339868_315366_57111").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        if (currentPlaylist != null) {
            Radio57111_PlaylistManager.setCurrentPlaylist(currentPlaylist);
            intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILES_RES_ID", R.array.Radio57111_track_files);
            intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio57111_track_titles);
            intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio57111_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio57111_track_types);
            intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", "Radio57111_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
            return;
        }
        Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
        refreshList(getListView());
    }

    /**
     * Resolution order: the activity's playlist, then the service, then SEQUENTIAL. The
     * PLAYLIST_MODE preference is not read here.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;
        if (playlistMode == null) {
            if (this.playlist != null) {
                return this.playlist.getPlaylistMode();
            }
            if (this.audioService != null) {
                return this.audioService.getPlaylistMode();
            }
            return PlaylistMode.SEQUENTIAL;
        }
        return playlistMode;
    }

    /**
     * Stores the first visible row, and the pixel top of the first child (0 for an empty list),
     * for refreshList to restore. When a playlist exists it also stores the player state and
     * current track. getPreferences uses a file private to this activity, separate from the
     * AudioActivity file that the mode settings use.
     */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = v == null ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putInt("listIndex", index);
                edit.putInt("listTop", top);
                if (this.playlist != null) {
                    edit.putString("playerState", this.playlist.getPlayerState().name());
                    edit.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                edit.commit();
            }
        }
    }

    /**
     * True only when the service is connected and holds a playlist that matches this one. Most
     * playback UI updates depend on this.
     */
    final boolean isPlayingPlaylist() {
        return (this.audioService == null || this.playlist == null || !this.playlist.matches(this.audioService.getPlaylist())) ? false : true;
    }

    /**
     * Does nothing until currentTimeView has been looked up, for example by setCurrentTime.
     * Progress runs again: the pause blink stops and the time is shown steadily.
     */
    void resumeProgressTimer() {
        if (this.progressTimer != null && this.currentTimeView != null) {
            this.progressTimer.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager is counted as having telephony.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Share text, in order of preference: the service's now-playing text unless it is the no_track
     * string, with the URI added for a remote item; otherwise the description of the playlist's
     * current item; otherwise listening_to with the action bar title. Example: now playing Song
     * from a remote URI gives listening_to of Song, a space, then the URI.
     */
    private Intent createShareIntent() {
        String description = "";
        if (this.audioService != null && this.audioService.hasCurrentTrack()) {
            String title = this.audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                description = getString(R.string.listening_to, title);
            }
            AudioItem currentItem = this.audioService.getCurrentItem();
            if (currentItem != null && currentItem.isRemote()) {
                if (description.length() > 0) {
                    description = description + " ";
                }
                description = description + currentItem.getUri();
            }
        } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            description = getTrackDescription(this.playlist.getCurrentItem());
        }
        if (description.length() == 0) {
            description = getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeId));
        }
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", description);
        return intent;
    }

    /**
     * When the menu item exists, the spinner layout replaces its icon. Otherwise the request is
     * remembered until onCreateOptionsMenu runs.
     */
    private void showRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.progressOnActionReady = false;
            return;
        }
        this.progressOnActionReady = true;
    }

    /**
     * Moves the seek bar and the time text back to zero, looking up the seek bar first if needed.
     */
    void resetProgress() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Clearing progressOnActionReady stops a later options menu from bringing the spinner back.
     */
    final void hideRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }
        this.progressOnActionReady = false;
    }

    /**
     * Refreshes the controls only while the service holds this playlist. With a current track, the
     * title is set only when the title view is not yet cached, a position of -1 shows 0:00, and
     * progressUpdater is posted one second later if the service is playing. Without a current
     * track the time shows 0:00. In both cases the play and pause buttons follow isPlaying.
     */
    final void updatePlaybackUi() {
        if (this.audioService != null && isPlayingPlaylist()) {
            if (this.audioService.hasCurrentTrack()) {
                boolean setTitle = this.trackTitleView == null;
                if (setTitle) {
                    setTrackTitle(this.audioService.getNowPlayingText());
                }
                int cp = this.audioService.getPosition();
                if (cp != -1) {
                    setCurrentTime(TimeFormatter.format(cp));
                } else {
                    setCurrentTime("0:00");
                }
                if (this.audioService.isPlaying() && this.currentTimeView != null) {
                    this.currentTimeView.postDelayed(this.progressUpdater, 1000L);
                }
            } else {
                setCurrentTime("0:00");
            }
            updatePlayPauseButtons(this.audioService.isPlaying());
        }
    }

    /**
     * The playlist reaches the manager through the static setCurrentPlaylist, which is set before
     * the service is started; the SAVE intent itself carries only the file name.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app339868.Radio57111.PlaylistManager.action.SAVE", null, this, Radio57111_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", "Radio57111_playlist.json");
        Radio57111_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(intent);
    }

    // Progress stops while paused: the time view blinks until resumeProgressTimer.
    void pauseProgressTimer() {
        if (this.progressTimer != null) {
            this.progressTimer.start();
        }
    }

    @Override
    protected void onActivityResult(int i, int j, Intent data) {
        super.onActivityResult(i, j, data);
    }

    @Override
    public void onBackPressed() {
        // The tracker is told before super handles the key.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Control buttons: play hands this playlist to the service and starts at the playlist's
     * current index, or 0 without a playlist; pause and stop send the service's actions. Prev and
     * next go to the service when it holds this playlist; otherwise they only move the activity's
     * playlist index and redraw the list. The shuffle and repeat indicators flip or cycle the
     * modes.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.refreshPlaylist();
                    Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    intent.putExtra("com.mivorio.dev315366.app339868.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev315366.app339868.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    Intent intent2 = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    startService(intent2);
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    Intent intent3 = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(intent3);
                }
            } else if (id == R.id.prev) {
                if (isPlayingPlaylist()) {
                    Intent intent4 = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
                    startService(intent4);
                } else if (this.playlist != null) {
                    this.playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent intent5 = new Intent(this.audioService.getSkipAction(), null, this, this.audioService.getClass());
                    startService(intent5);
                } else if (this.playlist != null) {
                    this.playlist.advance(AdvanceReason.MANUAL);
                    BaseAdapter adapter2 = (BaseAdapter) getListAdapter();
                    if (adapter2 != null) {
                        adapter2.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL counts as on, so the next click turns shuffle
                // off.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                // The current repeat mode comes from the REPEAT_MODE preference, OFF when unset,
                // and cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF. A stored name
                // that is not a RepeatMode constant makes valueOf throw.
                RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev315366.app339868.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        return;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        return;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Context actions: the item ID is the list position, to which listOffset is added, and the
     * group picks the action. Groups 1 to 4 and 6 match the items that onCreateContextMenu adds;
     * groups 11 to 19 cover downloads, playback and cache actions. Handled groups return true even
     * when their checks stop the action. An ID of -1 or an unknown group goes to super.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        AudioItem audioItem;
        AudioItem audioItem2;
        AudioItem audioItem3;
        AudioItem audioItem4;
        Intent activityIntent = null;
        boolean updateAdapter = false;
        int i = item.getItemId();
        if (i == -1) {
            return super.onContextItemSelected(item);
        }
        int actualPos = this.listOffset + i;
        switch (item.getGroupId()) {
            case 1:
                // The enabled flag is checked again before acting.
                if (this.ringtoneEnabled) {
                    setAsSound(actualPos, RingtoneManager.TYPE_RINGTONE);
                    break;
                }
                break;
            case 2:
                if (this.notificationSoundEnabled) {
                    setAsSound(actualPos, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }
                break;
            case 3:
                if (this.alarmSoundEnabled) {
                    setAsSound(actualPos, RingtoneManager.TYPE_ALARM);
                    break;
                }
                break;
            case 4:
                // Shares one row's description instead of the now-playing track. A missing
                // playlist or item shows a toast, and no activity starts.
                if (this.shareEnabled) {
                    if (this.playlist != null) {
                        AudioItem audioItem5 = this.playlist.getItem(actualPos);
                        if (audioItem5 != null) {
                            String trackInfo = getTrackDescription(audioItem5);
                            if (trackInfo.length() == 0) {
                                trackInfo = getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeId));
                            }
                            Intent shareIntent = new Intent("android.intent.action.SEND");
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra("android.intent.extra.TEXT", trackInfo);
                            activityIntent = shareIntent;
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (activityIntent != null) {
                        startActivity(activityIntent);
                        break;
                    }
                }
                break;
            case 6:
                if (this.playlist != null) {
                    AudioItem audioItem6 = this.playlist.getItem(actualPos);
                    if (audioItem6 != null) {
                        audioItem6.getSourceType().isLive();
                        // The item is remembered and dialog 3 is shown; onPrepareDialog starts the
                        // actual load.
                        this.pendingTrackInfoItem = audioItem6;
                        showDialog(3);
                        break;
                    }
                }
                break;
            case 11:
                // Downloads with AUTOPLAY on, only for downloadable, non-live items. It goes
                // through the bound cache service when connected, or else starts AudioCacheService
                // with a DOWNLOAD intent. The third download argument matches the AUTOPLAY extra
                // of the fallback intent.
                if (this.playlist != null && (audioItem4 = this.playlist.getItem(actualPos)) != null && audioItem4.isDownloadable() && !audioItem4.getSourceType().isLive()) {
                    if (this.audioCacheService != null) {
                        this.audioCacheService.download(audioItem4.getUri(), false, true);
                        break;
                    } else {
                        Intent intent = new Intent("com.mivorio.dev315366.app339868.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev315366.app339868.extra.FROM_URI", audioItem4.getUri());
                        intent.putExtra("com.mivorio.dev315366.app339868.extra.AUTOPLAY", true);
                        startService(intent);
                        break;
                    }
                }
                break;
            case 12:
                // Same as the group above, with AUTOPLAY off.
                if (this.playlist != null && (audioItem3 = this.playlist.getItem(actualPos)) != null && audioItem3.isDownloadable() && !audioItem3.getSourceType().isLive()) {
                    if (this.audioCacheService != null) {
                        this.audioCacheService.download(audioItem3.getUri(), false, false);
                        break;
                    } else {
                        Intent intent2 = new Intent("com.mivorio.dev315366.app339868.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent2.putExtra("com.mivorio.dev315366.app339868.extra.FROM_URI", audioItem3.getUri());
                        intent2.putExtra("com.mivorio.dev315366.app339868.extra.AUTOPLAY", false);
                        startService(intent2);
                        break;
                    }
                }
                break;
            case 13:
                // Cancelling needs the bound cache service; without it nothing happens.
                if (this.playlist != null && this.audioCacheService != null && (audioItem2 = this.playlist.getItem(actualPos)) != null) {
                    this.audioCacheService.cancelDownload(audioItem2.getUri());
                    break;
                }
                break;
            case 14:
                // Groups 14 and 15 both start playback of the row.
                playTrack(actualPos);
                break;
            case 15:
                playTrack(actualPos);
                break;
            case 16:
                // Pause and stop need the service to hold this playlist and a valid row. The
                // intent carries no index, so the action applies to the service's current track.
                if (this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isValidIndex(actualPos)) {
                    this.audioService.refreshPlaylist();
                    this.audioService.setAutoPlay(false);
                    Intent intent3 = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    startService(intent3);
                    break;
                }
                break;
            case 17:
                if (this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isValidIndex(actualPos)) {
                    this.audioService.refreshPlaylist();
                    this.audioService.setAutoPlay(false);
                    Intent intent4 = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(intent4);
                    break;
                }
                break;
            case 18:
                // Rewind: when the service holds this playlist, the service rewinds and the row's
                // cached progress is set to 0. Otherwise only the cached progress is reset, which
                // needs the cache service. The list is redrawn only when something was reset.
                if (this.audioService != null && this.playlist != null) {
                    if (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isValidIndex(actualPos)) {
                        updateAdapter = true;
                        this.audioService.refreshPlaylist();
                        this.audioService.setAutoPlay(false);
                        this.audioService.rewind();
                        if (this.audioCacheService != null) {
                            this.audioCacheService.setProgress(this.playlist.getItemUri(actualPos), 0);
                        }
                    } else if (this.audioCacheService != null) {
                        this.audioCacheService.setProgress(this.playlist.getItemUri(actualPos), 0);
                        updateAdapter = true;
                    }
                    if (updateAdapter) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
                break;
            case 19:
                // Deletes the cached file, through the bound cache service or else with a DELETE
                // intent to AudioCacheService.
                if (this.playlist != null && (audioItem = this.playlist.getItem(actualPos)) != null) {
                    if (this.audioCacheService != null) {
                        this.audioCacheService.deleteCached(audioItem.getUri());
                        break;
                    } else {
                        Intent intent5 = new Intent("com.mivorio.dev315366.app339868.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        intent5.putExtra("com.mivorio.dev315366.app339868.extra.FROM_URI", audioItem.getUri());
                        startService(intent5);
                        break;
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Builds the screen, restores dialog and title state from the bundle, then starts the
     * playlist. When the manager is idle, an expandable playlist is loaded through it, and any
     * other playlist is built from resources at once. When the manager is busy, no new request is
     * made, and the spinner shows if it is expanding.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.audio_list);
        // The control bar is inflated into the music_controls stub; if inflation yields nothing,
        // the stub is hidden.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // With View.NO_ID, the inflated controls keep the id from their own layout.
            stub.setInflatedId(View.NO_ID);
            View v = stub.inflate();
            if (v == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView trackTitleView = (TextView) v.findViewById(R.id.track_title);
                if (trackTitleView != null) {
                    try {
                        // A color that fails to parse is ignored, and the text keeps its layout
                        // color.
                        trackTitleView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }
        // Buttons found here are kept for updatePlayPauseButtons, and each one that exists sends
        // its clicks to onClick.
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        if (this.stopButton == null) {
            this.stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }
        if (this.themeId == -1) {
            this.themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.setup(bar, false, themeHelper.getStyle(this, "list"));
            ActionBarHelper.applyTheme(this, bar, this.themeId);
        }
        ListView listView = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        this.backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (this.backgroundImage != null) {
            BitmapLoader.loadBitmap(this.backgroundImage, getResources(), R.drawable.radio57111_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(2134061875);
        }
        // True when a track info load or the track info dialog was active before recreation; it
        // makes the load below pass a maximum age of 0.
        boolean hasDisplayingDialog = false;
        if (bundle != null) {
            this.showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            this.pendingTrackInfoItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
            if (this.pendingTrackInfoItem != null) {
                hasDisplayingDialog = true;
            } else {
                hasDisplayingDialog = this.showingTrackInfo;
            }
            this.trackInfoTitle = bundle.getString("TrackInfoTitle");
            this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            this.trackInfoArtist = bundle.getString("TrackInfoArtist");
            this.trackInfoYear = bundle.getString("TrackInfoYear");
            this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            this.trackInfoDescription = bundle.getString("TrackInfoDescription");
            this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            this.statusText = bundle.getString("StatusText");
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }
            this.progressOnActionReady = bundle.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }
        // Cleared so that the refreshList below does not restart playback.
        this.needsPlaylistRefresh = false;
        if (!Radio57111_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.hasResources(this, R.array.Radio57111_track_types, R.array.Radio57111_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // The maximum age is 0 while a dialog is being restored, and otherwise 86400000
                // ms, one day.
                loadPlaylist(this.showingTrackInfo || hasDisplayingDialog ? 0L : 86400000L);
            } else {
                this.playlist = new PlaylistExpander(this).setPath("Radio57111/radio_playlist_339868_315366_57111").setResources(this, R.array.Radio57111_track_files, R.array.Radio57111_track_titles, R.array.Radio57111_track_descriptions, R.array.Radio57111_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                refreshList(listView);
            }
        } else {
            // Only a fresh start recomputes these; after recreation the bundle values stand.
            if (bundle == null) {
                this.playlistExpandable = Playlist.hasResources(this, R.array.Radio57111_track_types, R.array.Radio57111_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            if (Radio57111_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // STREAM_MUSIC makes the volume keys change playback volume on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this);
        ActivityTracker2.onCreate(this);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            this.lastRotation = display.getRotation();
        }
    }

    /**
     * Builds the long-press menu for a valid row. The header is the item's title, or a generic
     * title when the item is null, in which case no track info item is offered. Item IDs are list
     * positions, not playlist indices, and the group IDs 1 to 4 and 6 select the action in
     * onContextItemSelected. The ringtone item also needs telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int actualPos = info.position + this.listOffset;
        if (this.playlist != null && this.playlist.isValidIndex(actualPos)) {
            AudioItem item = this.playlist.getItem(actualPos);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneEnabled && hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationSoundEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmSoundEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 0 comes from DialogFactory. Dialog 2 shows track info and keeps its view for
     * onPrepareDialog and state saving. Dialog 3 is an indeterminate progress dialog whose cancel
     * listener receives this activity. The framework creates each dialog once and calls
     * onPrepareDialog on every show.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                return DialogFactory.create(this);
            case 2:
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new Radio57111ResetOnClick(this)).setOnCancelListener(new Radio57111ResetOnCancel(this)).create();
            case 3:
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(getString(R.string.getting_track_info));
                dialog.setIndeterminate(true);
                dialog.setOnCancelListener(new Radio57111CancelLoad(this));
                return dialog;
            default:
                return super.onCreateDialog(id);
        }
    }

    /**
     * The share provider gets an intent built now, so its text reflects the track at menu
     * creation. The refresh item stays only when needRefreshAction is set, and a spinner requested
     * earlier is shown on it now; otherwise the item is removed and refreshMenuItem cleared.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (this.shareActionEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
                provider.setShareHistoryFileName("share_history.xml");
                provider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.progressOnActionReady) {
                showRefreshProgress();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the track info task with interruption allowed, drops the pending item and the
     * service reference, and releases the background image drawables. Bindings and receivers are
     * released earlier, in onStop.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        AudioService service = this.audioService;
        if (this.trackInfoItemTask != null) {
            this.trackInfoItemTask.cancel(true);
            this.trackInfoItemTask = null;
        }
        this.pendingTrackInfoItem = null;
        this.audioService = null;
        if (this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

    /**
     * Converts the clicked list position to a playlist index and plays it; negative indices are
     * ignored.
     */
    @Override
    protected void onListItemClick(ListView listView, View v, int position, long id) {
        int actualPos = this.listOffset + position;
        if (actualPos >= 0) {
            playTrack(actualPos);
        }
        super.onListItemClick(listView, v, position, id);
    }

    /**
     * stopped marks items handled here. Repeat choices need a playlist; shuffle choices do not.
     * Refresh stores the list position first, so refreshList can restore it after expansion. Items
     * not handled here go to ActionBarHelper, then to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean stopped = false;
        switch (item.getItemId()) {
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    stopped = true;
                    break;
                }
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    stopped = true;
                    break;
                }
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    stopped = true;
                    break;
                }
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.stop:
                if (this.audioService != null) {
                    Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(intent);
                }
                stopped = true;
                break;
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                stopped = true;
                break;
            case R.id.share:
                Intent intent2 = createShareIntent();
                startActivity(intent2);
                stopped = true;
                break;
            case R.id.goto_current_track:
                if (this.playlist != null) {
                    AudioService service = this.audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                stopped = true;
                break;
        }
        return stopped ? true : ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Stores the list position and player state each time the activity pauses, and clears the flag
     * set by onRetainNonConfigurationInstance.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        saveListPosition();
        this.retainingConfiguration = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Dialog 2 is filled only while showingTrackInfo is set. For each field, the heading,
        // divider and text are hidden together when the value is null or empty.
        if (id == 2) {
            if (!this.showingTrackInfo || this.trackInfoView == null) {
                return;
            }
            // A missing title shows the track_has_no_title text rather than hiding the row.
            TextView tv = (TextView) this.trackInfoView.findViewById(R.id.title_text);
            if (tv != null) {
                if (this.trackInfoTitle == null || this.trackInfoTitle.length() <= 0) {
                    tv.setText(getString(R.string.track_has_no_title));
                } else {
                    tv.setText(this.trackInfoTitle);
                }
            }
            View div = this.trackInfoView.findViewById(R.id.artist_heading);
            View div2 = this.trackInfoView.findViewById(R.id.artist_line);
            tv = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
            if (this.trackInfoArtist == null || this.trackInfoArtist.length() <= 0) {
                if (div != null) {
                    div.setVisibility(View.GONE);
                }
                if (div2 != null) {
                    div2.setVisibility(View.GONE);
                }
                if (tv != null) {
                    tv.setVisibility(View.GONE);
                }
            } else {
                if (div != null) {
                    div.setVisibility(View.VISIBLE);
                }
                if (div2 != null) {
                    div2.setVisibility(View.VISIBLE);
                }
                if (tv != null) {
                    tv.setText(this.trackInfoArtist);
                    tv.setVisibility(View.VISIBLE);
                }
            }
            View div3 = this.trackInfoView.findViewById(R.id.album_heading);
            View div22 = this.trackInfoView.findViewById(R.id.album_line);
            tv = (TextView) this.trackInfoView.findViewById(R.id.album_text);
            if (this.trackInfoAlbum == null || this.trackInfoAlbum.length() <= 0) {
                if (div3 != null) {
                    div3.setVisibility(View.GONE);
                }
                if (div22 != null) {
                    div22.setVisibility(View.GONE);
                }
                if (tv != null) {
                    tv.setVisibility(View.GONE);
                }
            } else {
                if (div3 != null) {
                    div3.setVisibility(View.VISIBLE);
                }
                if (div22 != null) {
                    div22.setVisibility(View.VISIBLE);
                }
                if (tv != null) {
                    tv.setText(this.trackInfoAlbum);
                    tv.setVisibility(View.VISIBLE);
                }
            }
            View div4 = this.trackInfoView.findViewById(R.id.year_heading);
            View div5 = this.trackInfoView.findViewById(R.id.year_line);
            tv = (TextView) this.trackInfoView.findViewById(R.id.year_text);
            if (this.trackInfoYear == null || this.trackInfoYear.length() <= 0) {
                if (div4 != null) {
                    div4.setVisibility(View.GONE);
                }
                if (div5 != null) {
                    div5.setVisibility(View.GONE);
                }
                if (tv != null) {
                    tv.setVisibility(View.GONE);
                }
            } else {
                if (div4 != null) {
                    div4.setVisibility(View.VISIBLE);
                }
                if (div5 != null) {
                    div5.setVisibility(View.VISIBLE);
                }
                if (tv != null) {
                    tv.setText(this.trackInfoYear);
                    tv.setVisibility(View.VISIBLE);
                }
            }
            View div6 = this.trackInfoView.findViewById(R.id.shoutcast_heading);
            View div7 = this.trackInfoView.findViewById(R.id.shoutcast_line);
            tv = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
            if (this.trackInfoShoutcast == null || this.trackInfoShoutcast.length() <= 0) {
                if (div6 != null) {
                    div6.setVisibility(View.GONE);
                }
                if (div7 != null) {
                    div7.setVisibility(View.GONE);
                }
                if (tv != null) {
                    tv.setVisibility(View.GONE);
                }
            } else {
                if (div6 != null) {
                    div6.setVisibility(View.VISIBLE);
                }
                if (div7 != null) {
                    div7.setVisibility(View.VISIBLE);
                }
                if (tv != null) {
                    tv.setText(this.trackInfoShoutcast);
                    tv.setVisibility(View.VISIBLE);
                }
            }
            View div8 = this.trackInfoView.findViewById(R.id.description_heading);
            View div9 = this.trackInfoView.findViewById(R.id.description_line);
            tv = (TextView) this.trackInfoView.findViewById(R.id.description_text);
            if (this.trackInfoDescription == null || this.trackInfoDescription.length() <= 0) {
                if (div8 != null) {
                    div8.setVisibility(View.GONE);
                }
                if (div9 != null) {
                    div9.setVisibility(View.GONE);
                }
                if (tv != null) {
                    tv.setVisibility(View.GONE);
                    return;
                }
                return;
            }
            if (div8 != null) {
                div8.setVisibility(View.VISIBLE);
            }
            if (div9 != null) {
                div9.setVisibility(View.VISIBLE);
            }
            if (tv != null) {
                tv.setText(this.trackInfoDescription);
                tv.setVisibility(View.VISIBLE);
                // The scroll view gets a posted runnable holding this activity and the view, so
                // the runnable runs on a later turn of the UI thread instead of during this call.
                ScrollView v = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                if (v != null) {
                    v.post(new Radio57111ScrollRunnable(this, v));
                    return;
                }
                return;
            }
            return;
        }
        // Dialog 3 starts the track info load for pendingTrackInfoItem and chooses the loader by
        // source. Live items go to LocalTrackInfoTask with the URI, asset items to MetadataTask
        // with an opened asset descriptor, and others to DownloadInfoTask with the URI. Each task
        // gets a callback holding this activity and the item, and is kept in trackInfoItemTask.
        // Without a pending item, an error runnable is posted instead.
        if (id == 3) {
            if (this.pendingTrackInfoItem != null) {
                AudioItem item = this.pendingTrackInfoItem;
                boolean isLive = item.getSourceType().isLive();
                String path = item.getUri();
                this.pendingTrackInfoItem = item;
                if (isLive) {
                    Radio57111MetadataCallback callback = new Radio57111MetadataCallback(this, item);
                    LocalTrackInfoTask task = new LocalTrackInfoTask(callback);
                    this.trackInfoItemTask = task;
                    task.execute(new String[]{path});
                    return;
                } else if (item.isAsset()) {
                    Radio57111InfoCallback callback2 = new Radio57111InfoCallback(this, item);
                    MetadataTask task2 = new MetadataTask(callback2);
                    this.trackInfoItemTask = task2;
                    try {
                        String p = path;
                        // Asset paths are relative to the playlist folder when one is set.
                        String folder = this.playlist != null ? this.playlist.getFolder() : null;
                        // Example: folder music and URI a.mp3 open music/a.mp3; a null or empty
                        // folder opens the URI as given.
                        if (folder != null && !"".equals(folder)) {
                            p = folder + "/" + path;
                        }
                        AssetFileDescriptor fd = getAssets().openFd(p);
                        task2.execute(new AssetFileDescriptor[]{fd});
                        return;
                    } catch (IOException e) {
                        // If the asset cannot be opened, the task and the pending item are cleared
                        // and a runnable for the item is posted on the UI thread.
                        e.printStackTrace();
                        this.trackInfoItemTask = null;
                        this.pendingTrackInfoItem = null;
                        if (this.uiHandler != null) {
                            this.uiHandler.post(new Radio57111TrackUpdater(this, item));
                            return;
                        }
                        return;
                    }
                } else {
                    Radio57111InfoCallback callback3 = new Radio57111InfoCallback(this, item);
                    DownloadInfoTask task3 = new DownloadInfoTask(callback3);
                    this.trackInfoItemTask = task3;
                    task3.execute(new String[]{path});
                    return;
                }
            } else if (this.uiHandler != null) {
                this.uiHandler.post(new Radio57111ToastError(this));
                return;
            } else {
                return;
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Runs only for an expandable playlist. A manager status of EXPANDED expands again, and SAVED
     * reloads with a one-day maximum age; any other status leaves the playlist alone.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio57111_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * The list's scroll state is kept until onResume applies it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.savedListState = savedInstanceState.getParcelable("listState");
    }

    /**
     * Saved list state is applied once and then dropped.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (this.savedListState != null) {
            getListView().onRestoreInstanceState(this.savedListState);
            this.savedListState = null;
        }
        ActivityTracker.onResume(this);
        // Reconciles the cache entries with storage and the player in the background.
        if (this.trackInfoLoadTask != null) {
            this.trackInfoLoadTask.cancel(true);
        }
        this.trackInfoLoadTask = new Radio57111CacheTask();
        this.trackInfoLoadTask.radio = this;
        this.trackInfoLoadTask.execute();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        this.retainingConfiguration = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves what onCreate restores, under the same keys. The dialog's scroll offset is read only
     * while track info is showing, and GettingTrackInfo is written only while a load is pending.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        this.savedListState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", this.savedListState);
        if (this.pendingTrackInfoItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", this.pendingTrackInfoItem);
        }
        savedInstanceState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View v = this.trackInfoView.findViewById(R.id.scrollview);
            if (v != null) {
                this.trackInfoScrollY = v.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", this.trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", this.trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", this.trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", this.trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", this.progressOnActionReady);
        savedInstanceState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        savedInstanceState.putString("StatusText", this.statusText);
    }

    /**
     * Binds the playback service with a START intent unless a bind exists or is under way, binds
     * the cache service, and registers the three receivers with DEFAULT category filters. Each
     * receiver field is null after onStop, so each receiver is registered once per start.
     * updatePlaybackUi does nothing until the service is connected and holds this playlist.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBarHelper.applyTheme(getSupportActionBar(), this.themeId);
        // The default play mode is read again on each start, so a changed preference applies when
        // the screen returns.
        this.sourceType = PodcastPreferences.getDefaultPlayMode(this);
        if (!this.serviceBound && !this.serviceBinding) {
            this.serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev315366.app339868.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app339868.extra.PLAYER_TYPE", 3);
            bindService(intent, this.playbackConnection, Context.BIND_AUTO_CREATE);
        }
        if (!this.cacheBound) {
            this.cacheBound = bindService(new Intent(this, AudioCacheService.class), this.cacheConnection,
                    Context.BIND_AUTO_CREATE);
        }
        if (this.audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339868.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339868.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339868.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339868.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339868.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Radio57111$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                registerReceiver(this.audioServiceReceiver, filter);
            }
        }
        if (this.ringtoneReceiver == null) {
            IntentFilter filter2 = new IntentFilter("com.mivorio.dev315366.app339868.SetRingtoneService.RINGTONE_SET");
            filter2.addAction("com.mivorio.dev315366.app339868.SetRingtoneService.ERROR");
            filter2.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new Radio57111$SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null) {
                registerReceiver(this.ringtoneReceiver, filter2);
            }
        }
        if (this.playlistManagerReceiver == null) {
            IntentFilter filter3 = new IntentFilter("com.mivorio.dev315366.app339868.Radio57111.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter3.addAction("com.mivorio.dev315366.app339868.Radio57111.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter3.addAction("com.mivorio.dev315366.app339868.Radio57111.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter3.addAction("com.mivorio.dev315366.app339868.Radio57111.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter3.addAction("com.mivorio.dev315366.app339868.Radio57111.PlaylistManager.broadcast.ERROR");
            filter3.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new Radio57111$PlaylistManagerReceiver(this);
            if (this.playlistManagerReceiver != null) {
                registerReceiver(this.playlistManagerReceiver, filter3);
            }
        }
        updatePlaybackUi();
    }

    /**
     * Undoes onStart. It saves an expandable playlist unless the manager is already saving or
     * expanding, cancels the cache task, unbinds both services, unregisters the receivers and
     * drops the cached views so they are looked up again. hideRefreshProgress also clears any
     * pending spinner request.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Radio57111_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (this.trackInfoLoadTask != null) {
            this.trackInfoLoadTask.cancel(true);
            this.trackInfoLoadTask = null;
        }
        if (this.serviceBound) {
            unbindService(this.playbackConnection);
            this.serviceBound = false;
            this.serviceBinding = false;
        }
        if (this.cacheBound) {
            unbindService(this.cacheConnection);
            this.cacheBound = false;
        }
        if (this.audioServiceReceiver != null) {
            unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        this.trackTitleView = null;
        this.seekBar = null;
        hideRefreshProgress();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = this.audioService;
    }

    // The names the connections, the progress runnable and the track-info helpers call.

    static String formatTime(int ms) {
        // Time text for a position, using the same formatting as the playback receiver.
        return TimeFormatter.format(ms);
    }

    static boolean isItemInUse(Radio57111 radio, String uri) {
        // Reports, through isCached, whether the cache service holds a stored file for the URI.
        return radio.isCached(uri);
    }

    static RepeatMode defaultRepeatMode() {
        // Repeat OFF, the same mode that expandPlaylist and the playlist receiver give a new
        // playlist.
        return RepeatMode.OFF;
    }

    static void showCurrentTime(Radio57111 radio, String text) {
        radio.setCurrentTime(text);
    }

    static void clearTrackInfo(Radio57111 radio) {
        // Forgets the item whose info is being fetched, so it is not saved with the bundle.
        radio.pendingTrackInfoItem = null;
    }

    static void resetTrackInfoScroll(Radio57111 radio) {
        // Sets the saved track info scroll offset back to 0.
        radio.trackInfoScrollY = 0;
    }

    static void clearTrackInfoTask(Radio57111 radio) {
        // Drops the reference to the track info task without cancelling it.
        radio.trackInfoItemTask = null;
    }
}
