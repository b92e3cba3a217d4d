/*
 * Runs a radio playlist screen: a list of tracks with play, pause, stop, previous and next
 * controls, a track title, an elapsed-time view and a seek bar. The playlist comes either straight
 * from resource arrays or from a playlist manager service. That service loads a cached copy or
 * expands the resources in the background, and answers with broadcasts. Audio is played by an
 * AudioService, which this screen binds to and drives with intents naming its actions. onStart
 * binds that service and the cache service and registers three receivers; onStop undoes all of it,
 * so receivers and bindings live only between those calls. The receivers and helper objects built
 * with this screen reach back into package-private fields such as playlist, audioService, seekBar
 * and statusText.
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
 * The activity itself is the click listener that onCreate sets on the play, pause and stop
 * buttons.
 */
public class Radio57125 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Looked up lazily by setTrackTitle. It is reset to null in playTrack and onStop so that the
     * next lookup finds the current view.
     */
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Package-private so the service receiver can show or hide it; setCurrentTimeText looks it up
     * on first use.
     */
    TextView currentTimeView;
    private ImageView backgroundImage;
    /**
     * Found lazily, by the service receiver on a Stopped state, and dropped in onStop.
     */
    SeekBar seekBar;
    /**
     * Last text given to setTrackTitle, kept even when no title view exists. It is saved as
     * StatusText so that a recreated screen shows it again.
     */
    String statusText;
    
    /**
     * -1 means the theme has not been read yet; onCreate fills it from ActionBarHelper.
     */
    int themeIndex = -1;

    private static boolean enabled = true;
    private final static int DIALOG_ERROR = 0;
    private final static int DIALOG_TRACK_INFO = 2;
    private final static int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * Added to adapter positions to get playlist indexes in clicks and in the context menu. Menu
     * item ids carry the raw adapter position, and onContextItemSelected adds the offset back.
     */
    private int listOffset;
    private SourceType sourceType = SourceType.STREAM;
    /**
     * The list on screen. It is compared with the service's list through matches to tell whether
     * the service is playing this screen's tracks.
     */
    Playlist playlist;

    /**
     * Created once and reused, so a second status message replaces the text of the first toast
     * instead of queuing another one.
     */
    private Toast statusToast = null;
    
    /**
     * Context menu group ids. onContextItemSelected switches on the group, so each must stay
     * distinct from SHARE, TRACKINFO and the other ids below.
     */
    private final static int SET_RINGTONE = 1;
    private final static int SET_NOTIFICATION = 2;
    private final static int SET_ALARM = 3;
    
    private final static int TRACKINFO = 6;

    /**
     * Scroll state of the list. It is read in onRestoreInstanceState, applied once in onResume and
     * then cleared.
     */
    private Parcelable listState;
    /**
     * Set true in onRetainNonConfigurationInstance and back to false in the next onPause.
     */
    private boolean configRetained;

    private final static int DOWNLOAD_AUDIO = 11;
    private final static int DOWNLOAD_AUDIO_NO_AUTOPLAY = 12;
    private final static int CANCEL_DOWNLOAD = 13;

    /**
     * serviceBinding marks a bind that has been requested but not yet connected, so onStart does
     * not bind a second time. onStop clears both flags when it unbinds.
     */
    boolean serviceConnected = false;
    private boolean serviceBinding = false;
    AudioService audioService;
    private Radio57125$AudioServiceReceiver audioServiceReceiver;
    private Radio57125$SetRingtoneReceiver setRingtoneReceiver;
    private Radio57125$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Background sync of the rows' cache marks; onResume replaces it and onStop cancels it.
     */
    private RadioCacheSyncTask57125 loadTask;

    /**
     * onStart binds the cache service while this is false, and onStop unbinds and clears it while
     * it is true.
     */
    boolean audioCacheBound;
    AudioCacheService audioCacheService;

    /**
     * All three start false. They gate both the context menu entries and the matching handlers in
     * onContextItemSelected.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    
    private View trackInfoView;
    /**
     * Scroll offset of the track-info text. It is saved in onSaveInstanceState, restored in
     * onCreate and applied through ScrollToPositionV2Task.
     */
    int trackInfoScrollY;
    
    private final static int PLAY_CONTINUOUSLY = 14;
    private final static int PLAY_ONCE = 15;
    private final static int PAUSE = 16;
    private final static int STOP = 17;
    private final static int JUMP = 18;
    private final static int DELETE_AUDIO = 19;
    private final static int SHARE = 4;
    private boolean showShareAction = false;
    /**
     * Fields of the last fetched track info, shown by onPrepareDialog and saved across recreation;
     * a null or empty field hides its rows in the dialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched. It is saved as GettingTrackInfo so a recreated screen
     * can start the fetch again.
     */
    AudioItem pendingTrackInfoItem;
    TrackInfoTask trackInfoTask;
    boolean keepPlaying = false;
    private boolean playlistExpandable;
    /**
     * When set, refreshList starts track 0 if the service is idle; onCreate clears it.
     */
    boolean pendingRefresh;
    /**
     * onPrepareDialog fills the track-info dialog only while this is set, and onSaveInstanceState
     * stores it as ShowingTrackInfo.
     */
    boolean showingTrackInfo;
    ArtworkLoadTask trackInfoLoader;
    
    private static ThemeHelper themeHelper = new ThemeHelper();
    private final static String THEME_SECTION = "list";

    /**
     * History file given to the ShareActionProvider for its record of recently used share targets.
     */
    private final static String C_SHARE_FILE = "share_history.xml";
    
    private boolean shareEnabled = true;

    /**
     * The refresh action item, kept only when needRefreshAction is set. It is null when the menu
     * lacks that item or has not been built yet.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers that the refresh spinner was asked for before the menu existed;
     * onCreateOptionsMenu shows it once the item is there.
     */
    private boolean progressWhenReady;
    private boolean needRefreshAction;

    /**
     * Path given to the playlist expander for this screen's playlist.
     */
    private static final String PLAYLIST_URI = "Radio57125/radio_playlist_339868_315366_57125";
    /**
     * File name the playlist manager is told to load the cached playlist from and to save it to.
     */
    private static final String CACHED_FILENAME = "Radio57125_playlist.json";
    
    /**
     * Created while the activity is constructed on the main thread, so the track-info results and
     * toasts posted to it run on the UI thread.
     */
    private final Handler mainHandler = new Handler(); 
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Reports the back press before super, which may finish the activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play, pause and stop send intents to the service's own class with the action string it
     * names, so the service decides what each action does. Previous and next fall back to moving
     * the current index in the local playlist when the service is playing another list.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int viewId = v.getId();
            if (viewId == R.id.play) {
                // Start playing the playlist 
                if (audioService != null) {
                    // The service is given this screen's list before the play intent, so the index
                    // sent below refers to that list.
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent startIntent = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    // Starts at the list's current index, or at 0 when there is no list.
                    startIntent.putExtra("com.mivorio.dev315366.app339868.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    startIntent.putExtra("com.mivorio.dev315366.app339868.extra.PLAYER_TYPE",
                            3);
                    startService(startIntent);
                }
            } else if (viewId == R.id.pause) {
                // Pause playback
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (viewId == R.id.stop) {
                // Stop playback
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(stopIntent);
                }
            } else if (viewId == R.id.prev) {
                // Go to the previous track
                if (isPlayingThisPlaylist()) {
                    // The service changes track only when it is playing this list; otherwise only
                    // the current row in the local list moves.
                    Intent prevIntent = new Intent(audioService.getPreviousAction(), null,
                            this, audioService.getClass());
                    startService(prevIntent);
                } else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            // Redraws the rows so that the new current track is marked.
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.next) {
                // Jump to the next track in the playlist
                if (isPlayingThisPlaylist()) {
                    Intent nextIntent = new Intent(audioService.getSkipAction(), null,
                            this, audioService.getClass());
                    startService(nextIntent);
                } else {
                    if (playlist != null) {
                        playlist.advance(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                // Switch between shuffle and linear playback
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    applyPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    applyPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                // Loop through repeat off, repeat current, repeat all
                RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences(
                        "com.mivorio.dev315366.app339868.AudioActivity", Context.MODE_PRIVATE)
                        .getString("REPEAT_MODE", RepeatMode.OFF.name()));
                // The next mode comes from the stored preference, with OFF as the default: OFF
                // goes to ONE_TRACK, ONE_TRACK to ALL_TRACKS, and ALL_TRACKS back to OFF.
                // applyRepeatMode saves each choice, so the next tap continues the cycle.
                switch (repeatMode) {
                    case OFF:
                        applyRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        applyRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;

                    case ALL_TRACKS:
                        applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Keeps the service, this screen's playlist and the REPEAT_MODE preference in step. Either
     * object may be missing, and the preference is still written.
     */
    private void applyRepeatMode(RepeatMode mode, String message) {
        // Set the repeat mode in the service
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        // Set the repeat mode in the playlist
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        
        // Save the repeat mode to shared preferences
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339868.AudioActivity",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("REPEAT_MODE", mode.name());
                // commit writes synchronously and returns whether it succeeded; the result is not
                // used.
                prefsEditor.commit(); // Apply the change
            }
        }

        // A null message, as the options menu passes, shows no toast.
        if (message != null && message.length() > 0) {
            showStatus(message);
        }
    }

    /**
     * Does nothing for a null or empty message.
     */
    private void showStatus(String message) {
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
     * Sets the mode on this screen's playlist and on the playlist object the service holds, rather
     * than on the service itself, and then stores PLAYLIST_MODE.
     */
    private void applyPlaylistMode(PlaylistMode mode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist currentServicePlaylist = null;
        if (audioService != null) {
            currentServicePlaylist = audioService.getPlaylist();
        }
        if (currentServicePlaylist != null) {
            currentServicePlaylist.setPlaylistMode(mode);
        }
        
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339868.AudioActivity",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("PLAYLIST_MODE", mode.name());
                prefsEditor.commit(); // Apply the change
            }
        }
        
        if (message != null && message.length() > 0) {
            showStatus(message);
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // Each entry's group id picks the action, and its item id is the adapter position the menu
        // was opened on. An id of -1 or an unknown group is passed to the superclass.
        boolean result = true;
        int viewId = item.getItemId();
        if (viewId != -1) {
            // For example, a long press on the third row gives item id 2, and with listOffset 0
            // that is playlist index 2.
            int position = listOffset + viewId;
            switch (item.getGroupId()) {
                case SET_RINGTONE:
                    if (ringtoneEnabled) {
                        setItemAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                    
                case SET_NOTIFICATION:
                    if (notificationEnabled) {
                        setItemAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                    
                case SET_ALARM:
                    if (alarmEnabled) {
                        setItemAsSound(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                // Live sources and items that are not downloadable are skipped. A bound cache
                // service is called directly; without it, the request goes as a DOWNLOAD intent
                // carrying the same autoplay choice.
                case DOWNLOAD_AUDIO:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioItem.isDownloadable()
                                    && !audioItem.getSourceType().isLive()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(
                                            audioItem.getUri(), false, true);
                                } else {
                                    Intent refreshIntent = new Intent(
                                            "com.mivorio.dev315366.app339868.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(),
                                            AudioCacheService.class);
                                    refreshIntent.putExtra(
                                            "com.mivorio.dev315366.app339868.extra.FROM_URI",
                                            audioItem.getUri());
                                    refreshIntent
                                            .putExtra("com.mivorio.dev315366.app339868.extra.AUTOPLAY",
                                                    true);
                                    startService(refreshIntent);
                                }
                            }
                        }
                    }
                    break;
                    
                case DOWNLOAD_AUDIO_NO_AUTOPLAY:
                    // Same as DOWNLOAD_AUDIO, but with autoplay false on both paths.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioItem.isDownloadable()
                                    && !audioItem.getSourceType().isLive()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(
                                            audioItem.getUri(), false, false);
                                } else {
                                    Intent refreshIntent = new Intent(
                                            "com.mivorio.dev315366.app339868.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(),
                                            AudioCacheService.class);
                                    refreshIntent.putExtra(
                                            "com.mivorio.dev315366.app339868.extra.FROM_URI",
                                            audioItem.getUri());
                                    refreshIntent
                                            .putExtra("com.mivorio.dev315366.app339868.extra.AUTOPLAY",
                                                    false);
                                    startService(refreshIntent);
                                }
                            }
                        }
                    }
                    break;

                case CANCEL_DOWNLOAD:
                    // Cancelling needs the bound cache service; unlike downloads, there is no
                    // intent fallback.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                    
                case PLAY_CONTINUOUSLY:
                    // Both play entries start the track the same way, through playTrack.
                    playTrack(position);
                    break;
                    
                case PLAY_ONCE:
                    playTrack(position);
                    break;
                    
                case PAUSE:
                    // Acts only on the track the service is on, and only when the service plays
                    // this list; for any other row nothing happens.
                    if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(pauseIntent);
                    }
                    break;
                    
                case STOP:
                    if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(stopIntent);
                    }
                    break;
                    
                case JUMP:
                    if (audioService != null && playlist != null) {
                        boolean handled = false;
                        // For the track being played, the track is rewound and its stored
                        // progress is reset to 0.
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.rewind();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(position), 0);
                            }
                            handled = true;
                        } else if (audioCacheService != null) {
                            // For any other row, only the stored progress is cleared, which needs
                            // the cache service. Without it nothing changes and the rows are not
                            // redrawn.
                            audioCacheService.setProgress(playlist.getItemUri(position), 0);
                            handled =true;
                        }
                        // Redraws the rows so that the cleared progress shows.
                        if (handled) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                    
                case DELETE_AUDIO:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            // Deletes the cached file through the bound service, or with a DELETE
                            // intent when the service is not bound.
                            if (audioCacheService != null) {
                                audioCacheService.deleteCached(
                                        audioItem.getUri());
                            } else {
                                Intent refreshIntent = new Intent(
                                        "com.mivorio.dev315366.app339868.AudioCache.action.DELETE", null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                refreshIntent
                                        .putExtra(
                                                "com.mivorio.dev315366.app339868.extra.FROM_URI",
                                                audioItem.getUri());
                                startService(refreshIntent);
                            }
                        }
                    }
                    break;
                    
                case TRACKINFO:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioItem.getSourceType().isLive();
                            // Get metadata for the track
                            pendingTrackInfoItem = audioItem;
                            // onPrepareDialog starts the fetch for pendingTrackInfoItem, so the
                            // item must be set before showDialog is called.
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;

                case SHARE:
                    // Sends a plain-text ACTION_SEND built from the item's now-playing text, with
                    // the screen title as a fallback. A missing list or item shows a toast and
                    // sends nothing.
                    if (shareEnabled) {
                        Intent sendIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String shareText = getNowPlayingText(audioItem);
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
                                }

                                sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    break;

                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * Maps a RingtoneManager type to its label for the toasts in setItemAsSound. Any other type
     * throws, and the only callers pass the three TYPE_ constants.
     */
    private String getTypeLabel(int type) {
        String typeLabel = null;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                typeLabel = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeLabel = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeLabel = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeLabel;
    }
    
    /**
     * Checks run in order: external storage must be mounted, a list and a valid item must exist,
     * live sources are refused, and a ringtone needs a phone radio. Only then does
     * SetRingtoneService receive the item, the playlist folder and the type. Each failure shows a
     * long toast and starts nothing.
     */
    private void setItemAsSound(int position, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            if (playlist != null) {
                AudioItem audioItem = null;
                // An out-of-range position leaves the item null and ends in the could-not-get-item
                // toast.
                if (playlist.isValidIndex(position)) {
                    audioItem = playlist.getItem(position);
                }
                if (audioItem != null) {
                    if (audioItem.getSourceType().isLive()) {
                        Toast.makeText(
                                this,
                                getString(R.string.unable_to_set_live_stream,
                                        getTypeLabel(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneRadio() && type == RingtoneManager.TYPE_RINGTONE) {
                        // Notification and alarm sounds are still allowed on devices without a
                        // phone radio.
                        Toast.makeText(
                                this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent serviceIntent = new Intent(this,
                                SetRingtoneService.class);
                        serviceIntent.putExtra("com.mivorio.dev315366.app339868.SetRingtoneService.AUDIO_ITEM",
                                audioItem);
                        serviceIntent.putExtra("com.mivorio.dev315366.app339868.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        serviceIntent.putExtra("com.mivorio.dev315366.app339868.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(serviceIntent);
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
        } else {
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getTypeLabel(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the views, then picks how to get the playlist. It waits for a manager that is already
     * loading or expanding, asks the manager to load the cached copy when the resources allow
     * expansion, or otherwise builds the list directly from resource arrays. Saved state restored
     * in between decides the cache age limit and whether the refresh action is needed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Normal initialization
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.audio_list);
        
        // Set up the player controls
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        // The stub is replaced by the radio controls layout; if inflation returns null, the stub
        // is hidden instead.
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.radio_controls);
            // With View.NO_ID, the inflated controls keep the id from their own layout.
            viewStub.setInflatedId(View.NO_ID);
            View v = viewStub.inflate();
            if (v == null) {
                viewStub.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView)v.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        // A bad colour string throws IllegalArgumentException, which leaves the
                        // title in its layout colour.
                        int color = ColorParser.parse("#bebebe");
                        trackTitle.setTextColor(color);
                    } catch (IllegalArgumentException e) {
                        // Do nothing
                    }
                }
            }
        }
        // Fields are still null on a fresh instance, so each lookup happens once. The null checks
        // let a layout without one of these buttons still load.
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

        // Set up the theme
        if (themeIndex == -1) {
            // Read only once, so a theme index already set on this instance is kept.
            themeIndex = ActionBarHelper.getThemeId(this);
        }

        // Set up the action bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setup(actionBar, false, themeHelper.getStyle(this, THEME_SECTION));
            ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }

        // Set up the list view
        ListView listView = getListView();
        // Long presses on rows now reach onCreateContextMenu.
        registerForContextMenu(listView);
        
        // Set the background image
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            BitmapLoader.loadBitmap(backgroundImage, getResources(), R.drawable.radio57125_background_image);
        }
        View view = findViewById(R.id.background_frosting);
        if (view != null) {
            // An ARGB colour with alpha 0x7f, about half opaque, so the background image shows
            // through the frosting.
            view.setBackgroundColor(0x7f333333);
        }
        
        // Initialize variables
        boolean restoreState = (savedInstanceState != null);
        boolean trackInfoPending = false;
        // Restores what onSaveInstanceState wrote; the key strings must match those used there.
        if (restoreState) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A pending fetch or an open track-info dialog counts as track info in progress, which
            // changes the cache age limit below.
            trackInfoPending = pendingTrackInfoItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Shows the saved title right away; setTrackTitle also stores it back into statusText.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
        // Set up the main data
        pendingRefresh = false;
        // The manager is already working on this playlist, so no second load or expand request is
        // sent from here.
        if (Radio57125_PlaylistManager.isLoadingOrExpanding(this)) {
            if (!restoreState) {
                // On a fresh start, the expandable flag and the refresh action are worked out
                // here; on a restore they come from the bundle.
                playlistExpandable = Playlist.hasResources(this,
                        R.array.Radio57125_track_types, R.array.Radio57125_track_files);
                needRefreshAction = playlistExpandable;
            }
            // Show the refresh progress while the playlist is expanded in the background
            if (Radio57125_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        } else {
            playlistExpandable = Playlist.hasResources(this,
                    R.array.Radio57125_track_types, R.array.Radio57125_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 0 is passed while track info is pending or showing, in place of the one-day
                // limit; 86400000 ms is 24 × 60 × 60 × 1000.
                long ageLimit = 0;
                if (!showingTrackInfo && !trackInfoPending) {
                    // Accept a cached playlist up to one day old
                    ageLimit = 86400000L;
                }
                loadPlaylist(ageLimit);
            } else {
                // The "expandable" flag was false so just load the playlist
                // directly, using the expander to create it
                Playlist tempPlaylist = new PlaylistExpander(this)
                    .setPath(PLAYLIST_URI)
                    .setResources(this, R.array.Radio57125_track_files,
                            R.array.Radio57125_track_titles,
                            R.array.Radio57125_track_descriptions,
                            R.array.Radio57125_track_types)
                    .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwner(getClass().getName())
                    .build();
                // Built synchronously, so the list is shown at once without waiting for a manager
                // broadcast.
                playlist = tempPlaylist;
                refreshList(listView);
            }
        }
        
        // Let the volume keys control the music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Tell the app tracker
        ActivityTracker.onCreate(this);

        ActivityTracker2.onCreate(this);

        // Stores the display's rotation at creation in the rotation field.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    /**
     * Asks the playlist manager to load CACHED_FILENAME with the given maximum age in
     * milliseconds. The answer comes back to the playlist receiver as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long ageLimit) {
        Intent serviceIntent = new Intent(
                "com.mivorio.dev315366.app339868.Radio57125.PlaylistManager.action.LOAD", null,
                this, Radio57125_PlaylistManager.class);
        serviceIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", CACHED_FILENAME);
        serviceIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.MAX_AGE_MILLISECS", ageLimit);
        startService(serviceIntent);
    }

    private int rotation = -1;

    /**
     * Creates the adapter on first use and otherwise points it at the current playlist. It then
     * scrolls to the row and pixel offset that savePlaybackState stored. It does nothing without a
     * list view.
     */
    void refreshList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio57125);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    // Point the existing adapter at the current playlist
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int listPos = prefs.getInt(PREF_MEDIA_LIST_POS, 0);
                int listTop = prefs.getInt(PREF_MEDIA_LIST_TOP, 0);
                // setSelectionFromTop places row listPos with its top listTop pixels below the
                // list's top; for example, the stored pair 4 and -12 shows row 4 with 12 pixels
                // scrolled off.
                getListView().setSelectionFromTop(listPos, listTop);
            }
            
            if (pendingRefresh && playlist != null && audioService != null) {
                Playlist svcPlaylist = audioService.getPlaylist();
                boolean loadingServicePlaylist = playlist.matches(svcPlaylist);
                // A service that is idle, or stopped on a different list, starts this list from
                // track 0; a service stopped on this same list is left alone.
                if (audioService.isIdle() || (audioService.isStopped() && !loadingServicePlaylist)) {
                    // Start playback from the first track
                    playTrack(0);
                }
                // Clear the pending refresh flag
                pendingRefresh = false;
            }
        }
    }

    private final static String PREF_MEDIA_LIST_POS = "listIndex";
    private final static String PREF_MEDIA_LIST_TOP = "listTop";

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        
        // The cast holds because the context menu is registered only for the list view.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            // We have a valid position, create the context menu
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(TRACKINFO,
                        info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                // Something went wrong, just put up a generic menu
                menu.setHeaderTitle(R.string.audio_context_menu_title
                );
            }
            // The ringtone entry also needs a phone radio, the same check setItemAsSound makes.
            if (ringtoneEnabled && hasPhoneRadio()) {
                menu.add(SET_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(SET_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(SET_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(SHARE, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }
    
    @Override 
    protected void onListItemClick(ListView l, View v, int position, long id) {	
        // Negative indexes are skipped, but the superclass still sees the click.
        int playPosition = listOffset + position;
        if (playPosition >= 0) {
            playTrack(playPosition);
        }
        
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Marks the track as current, hands the list to the service and sends a play intent with the
     * index. It binds the service if it is not yet connected, and otherwise redraws the
     * now-playing views. Without a service, only the current index changes.
     */
    void playTrack(int trackIndex) {
        if (playlist != null) {
            // Set the current track in the playlist
            playlist.setCurrentIndex(trackIndex);
        }
        // Reads the item from the adapter at the same index given to the playlist; a null item
        // sends nothing.
        AudioItem selectedItem = (AudioItem) getListAdapter()
                .getItem(trackIndex);
        if (selectedItem != null && audioService != null) {
            // Set the current playlist in the audio service
            audioService.setPlaylist(playlist);
            // Make sure the playlist state is up-to-date
            audioService.refreshPlaylist();
            audioService.setAutoPlay(false);

            // Tell the service to start playing the playlist
            Intent startIntent = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());
            startIntent.putExtra("com.mivorio.dev315366.app339868.extra.TRACK_INDEX", trackIndex);
            startService(startIntent);

            // Look the track title view up again
            trackTitleView = null;
            // Clearing trackTitleView above makes updateNowPlaying set the title again, since it
            // sets the title only while that view is null. The play intent also serves as the bind
            // intent.
            if (!serviceConnected) {
                // Bind the audio service
                serviceBinding = true;
                bindService(startIntent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }
    
    /**
     * The service receiver starts it on a Paused state. It stops it on Preparing, Playing and
     * Stopped, and then makes the time view visible again.
     */
    ProgressTicker seekTimer = new ProgressTicker(new PlayerV2BlinkTask(this));
    
    /**
     * Posted on the time view with a one-second delay by updateNowPlaying while the service is
     * playing.
     */
    Runnable positionUpdater = new PlayerV2ProgressTask(this);

    @Override
    protected Dialog onCreateDialog(int id) {
        switch(id) {
            case DIALOG_ERROR:
                return DialogFactory.create(this);

            case DIALOG_TRACK_INFO:
                LayoutInflater factory = LayoutInflater.from(this);
                // Kept in trackInfoView so that onPrepareDialog and onSaveInstanceState can reach
                // the dialog's views.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogV2DismissListener(this)) 
                    .setOnCancelListener(new PlaybackV2CancelListener(this));
                return builder.create();
                
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskV2DialogListener(this));
                return progressDialog;
        }
        
        return super.onCreateDialog(id);
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        
        switch(id) {
            case DIALOG_TRACK_INFO:
                // Fills the dialog only while showingTrackInfo is set and the view has been
                // inflated.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleView != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleView.setText(trackInfoTitle);
                        } else {
                            titleView.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    
                    View strut = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    TextView infoView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (strut != null) {
                            strut.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (infoView != null) {
                            infoView.setText(trackInfoArtist);
                            infoView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (strut != null) {
                            strut.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (infoView != null) {
                            infoView.setVisibility(View.GONE);
                        }
                    }

                    strut = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    infoView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (strut != null) {
                            strut.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (infoView != null) {
                            infoView.setText(trackInfoAlbum);
                            infoView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (strut != null) {
                            strut.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (infoView != null) {
                            infoView.setVisibility(View.GONE);
                        }
                    }
                    
                    strut = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    infoView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (strut != null) {
                            strut.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (infoView != null) {
                            infoView.setText(trackInfoYear);
                            infoView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (strut != null) {
                            strut.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (infoView != null) {
                            infoView.setVisibility(View.GONE);
                        }
                    }

                    strut = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    infoView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (strut != null) {
                            strut.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (infoView != null) {
                            infoView.setText(trackInfoShoutcast);
                            infoView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (strut != null) {
                            strut.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (infoView != null) {
                            infoView.setVisibility(View.GONE);
                        }
                    }

                    strut = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    infoView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (strut != null) {
                            strut.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (infoView != null) {
                            infoView.setText(trackInfoDescription);
                            infoView.setVisibility(View.VISIBLE);
                            // Posted to the scroll view, so the saved offset is applied on a later
                            // pass of the message loop instead of during this call.
                            ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (sv != null) {
                                sv.post(new ScrollToPositionV2Task(this, sv));
                            }
                        }
                    } else {
                        if (strut != null) {
                            strut.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (infoView != null) {
                            infoView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
                
            case DIALOG_GETTING_TRACK_INFO:
                // A null item means there is nothing to fetch, so an error toast is posted
                // instead.
                AudioItem item = pendingTrackInfoItem;
                if (item != null) {
                    // The source picks the task: live items go to LocalTrackInfoTask, assets are
                    // read by MetadataTask, and anything else goes to DownloadInfoTask. Each task
                    // is stored in trackInfoTask so that onDestroy can cancel it.
                    if (item.getSourceType().isLive()) {
                        pendingTrackInfoItem = item;
                        TrackMetadataCallback callback = new TrackMetadataCallback(this, item);
                        LocalTrackInfoTask task = new LocalTrackInfoTask(callback);
                        trackInfoTask = task;
                        task.execute(item.getUri());
                    } else {
                        pendingTrackInfoItem = item;
                        TrackInfoV2Callback callback = new TrackInfoV2Callback(this, item);
                        if (item.isAsset()) {
                            MetadataTask autoTask = new MetadataTask(callback);
                            trackInfoTask = autoTask;
                            try {
                                String trackUri = item.getUri();
                                String basePath = playlist != null ? playlist.getFolder() : null;
                                String fullPath = trackUri;
                                // A missing or empty folder leaves the URI as the asset path;
                                // otherwise the path is folder/uri, so folder tracks and URI a.mp3
                                // give tracks/a.mp3.
                                if (basePath != null && !"".equals(basePath)) {
                                    // If the playlist defines a base folder, use it
                                    // to build a full path
                                    fullPath = basePath + "/" + trackUri;
                                }
                                // AssetManager.openFd throws an IOException when the asset is
                                // missing or cannot be opened as a descriptor, such as a
                                // compressed asset.
                                autoTask.execute(getAssets().openFd(fullPath));
                            } catch (IOException e) {
                                e.printStackTrace();
                                // On failure, the task and pending item are cleared, and a
                                // runnable carrying the item is posted in place of a result.
                                trackInfoTask = null;
                                pendingTrackInfoItem = null;
                                if (mainHandler != null) {
                                    mainHandler.post(new TrackInfoV2Runnable(this, item));
                                }
                            }
                        } else {
                            DownloadInfoTask task = new DownloadInfoTask(callback);
                            trackInfoTask = task;
                            task.execute(item.getUri());
                        }
                    }
                } else {
                    if (mainHandler != null) {
                        mainHandler.post(new TrackInfoV2ErrorToast(this));
                    }
                }
                break;
        }
    }
    
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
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
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        
        if (showShareAction) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider actionProvider = 
                        (ShareActionProvider) item.getActionProvider();
                actionProvider.setShareHistoryFileName(C_SHARE_FILE);
                actionProvider.setShareIntent(createShareIntent());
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
        
        return super.onCreateOptionsMenu(menu);
    }
            
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;
                
            case R.id.refresh:
                // The list position is saved first, so refreshList can scroll back to it when the
                // expanded playlist arrives.
                savePlaybackState();
                expandPlaylist();
                handled = true;
                break;

            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;

            case R.id.shuffle_mode_on:
                applyPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                applyPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_single:
            case R.id.repeat_mode_all:
            case R.id.repeat_mode_off:
                // Without a playlist, repeat entries change nothing and are passed on as
                // unhandled.
                if (playlist != null) {
                    RepeatMode repeatMode = RepeatMode.OFF;
                    switch (item.getItemId()) {
                        case R.id.repeat_mode_single:
                            repeatMode = RepeatMode.ONE_TRACK;
                            break;

                        case R.id.repeat_mode_all:
                            repeatMode = RepeatMode.ALL_TRACKS;
                            break;

                        default:
                            break;
                    }
                    applyRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;

            case R.id.goto_current_track:
                // Only shows a toast saying there is no current track.
                Toast.makeText(this, R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }

        if (!handled) {
            handled = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        savePlaybackState();
        
        configRetained = false;
    }

    /**
     * Stores the first visible row and its top offset in this activity's preferences, and, when
     * there is a playlist, its player state name and current index; refreshList reads the two list
     * values back. For example, a list scrolled so that row 4 shows with 12 pixels hidden stores
     * listIndex 4 and listTop -12.
     */
    private void savePlaybackState() {
        int listPos = getListView().getFirstVisiblePosition();
        View topView = getListView().getChildAt(0);
        int listTop = (topView == null) ? 0 : topView.getTop();
        
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt(PREF_MEDIA_LIST_POS, listPos);
                editor.putInt(PREF_MEDIA_LIST_TOP, listTop);
                
                // Save the current playlist
                if (playlist != null) {
                    editor.putString(PREF_PLAYER_STATE,
                            playlist.getPlayerState().name());
                    editor.putInt(PREF_TRACK_POSITION,
                            playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus playlistStatus = Radio57125_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Applied to the list in onResume, after which it is cleared.
        listState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onResume(this);
        // Brings the cache marks of the rows in line with the player, replacing a running sync.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new RadioCacheSyncTask57125();
        loadTask.radio = this;
        loadTask.execute();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        configRetained = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        listState = getListView().onSaveInstanceState();
        state.putParcelable("listState", listState);
        
        // Written only when set; otherwise a restore reads null for it.
        if (pendingTrackInfoItem != null) {
            state.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        
        state.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                // The live scroll offset is taken only while the dialog is shown; otherwise the
                // key is left out and onCreate restores 0.
                trackInfoScrollY = scrollView.getScrollY();
                state.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        state.putString("TrackInfoTitle", trackInfoTitle);
        state.putString("TrackInfoAlbum", trackInfoAlbum);
        state.putString("TrackInfoArtist", trackInfoArtist);
        state.putString("TrackInfoYear", trackInfoYear);
        state.putString("TrackInfoShoutcast", trackInfoShoutcast);
        state.putString("TrackInfoDescription", trackInfoDescription);
        
        state.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        state.putBoolean("NeedRefreshAction", needRefreshAction);
        state.putBoolean("PlaylistIsExpandable", playlistExpandable);
        
        state.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBarHelper.applyTheme(getSupportActionBar(), themeIndex);
        
        // Get the user's preferred playback mode
        sourceType = PodcastPreferences.getDefaultPlayMode(this);

        // Bind the audio service
        if (!serviceConnected && !serviceBinding) {
            // Set before bindService, so a second onStart before the connection arrives does not
            // bind again.
            serviceBinding = true;
            Intent startIntent = new Intent("com.mivorio.dev315366.app339868.audio.action.START", null,
                    this, AudioService.class);
            startIntent.putExtra("com.mivorio.dev315366.app339868.extra.PLAYER_TYPE",
                    3);
            bindService(startIntent, playerConnection, BIND_AUTO_CREATE);
        }

        // Bind the cache service; audioCacheBound is set once it is connected and cleared when
        // onStop unbinds it.
        if (!audioCacheBound) {
            bindService(new Intent(this, AudioCacheService.class), audioCacheConnection,
                    BIND_AUTO_CREATE);
        }

        // Register to receive notices from the service
        if (audioServiceReceiver == null) {
            IntentFilter audioIntents = new IntentFilter(
                    "com.mivorio.dev315366.app339868.broadcast.STATE_CHANGED");
            audioIntents.addAction("com.mivorio.dev315366.app339868.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioIntents.addAction("com.mivorio.dev315366.app339868.broadcast.POSITION_CHANGED");
            audioIntents.addAction("com.mivorio.dev315366.app339868.broadcast.TRACK_CHANGED");
            audioIntents.addAction("com.mivorio.dev315366.app339868.broadcast.ERROR");
            // A filter matches an intent when it holds every category the intent lists, so
            // broadcasts sent without categories still match here.
            audioIntents.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio57125$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, audioIntents);
            }
        }
        
        if (setRingtoneReceiver == null) {
            IntentFilter ringtoneIntents = new IntentFilter("com.mivorio.dev315366.app339868.SetRingtoneService.RINGTONE_SET");
            ringtoneIntents.addAction("com.mivorio.dev315366.app339868.SetRingtoneService.ERROR");
            ringtoneIntents.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio57125$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, ringtoneIntents);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter intents = new IntentFilter("com.mivorio.dev315366.app339868.Radio57125.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intents.addAction("com.mivorio.dev315366.app339868.Radio57125.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intents.addAction("com.mivorio.dev315366.app339868.Radio57125.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intents.addAction("com.mivorio.dev315366.app339868.Radio57125.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intents.addAction("com.mivorio.dev315366.app339868.Radio57125.PlaylistManager.broadcast.ERROR");
            intents.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio57125$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intents);
            }
        }
        
        // Refreshes title, time and buttons; it does nothing until a service is available and
        // playing this list.
        updateNowPlaying();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        
        // Skipped while the manager is already saving or expanding.
        if (playlistExpandable && !Radio57125_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        
        // Unbind the audio service
        if (serviceConnected) {
            unbindService(playerConnection);
            serviceConnected = false;
            serviceBinding = false;
        }

        // Unbind the cache service
        if (audioCacheBound) {
            unbindService(audioCacheConnection);
            audioCacheBound = false;
        }
        
        // Stop listening to the service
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

        // View caches are cleared so they are looked up again after the next start.
        trackTitleView = null;
        seekBar = null;
        // Removes any spinner and resets progressWhenReady while the screen is not visible.
        hideRefreshProgress();

        ActivityTracker.onStop(this);
    }
    
    @Override
    protected void onUserLeaveHint() {
    }
    
    /**
     * Makes a playlist built on PLAYLIST_URI the manager's current playlist, then asks the manager
     * to fill it from the track resource arrays and save it to CACHED_FILENAME. The spinner stays
     * until PLAYLIST_EXPANDED, or an ERROR with status ERROR_EXPANDING, reaches the playlist
     * receiver.
     */
    void expandPlaylist() {
        Intent expandIntent = new Intent("com.mivorio.dev315366.app339868.Radio57125.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio57125_PlaylistManager.class);
        
        Playlist tempList = new PlaylistExpander(this)
            .setPath(PLAYLIST_URI)
            .setLoadMode(PlaylistLoadMode.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(RepeatMode.OFF)
            .setOwner(getClass().getName())
            .build();
        if (tempList != null) {
            // This static current playlist is also the one the playlist receiver reads back when
            // the expansion result arrives.
            Radio57125_PlaylistManager.setCurrentPlaylist(tempList);
            expandIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILES_RES_ID", R.array.Radio57125_track_files);
            expandIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio57125_track_titles);
            expandIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio57125_track_descriptions);
            expandIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio57125_track_types);
            expandIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", CACHED_FILENAME);
            expandIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            // Ask the playlist manager to expand the playlist
            startService(expandIntent);
            // Show the status indicator
            showRefreshProgress();
        } else {
            // Show an error message
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            
            // When no playlist could be built, the current list is redrawn unchanged.
            refreshList(getListView());
        }
    }
    
    /**
     * Prefers this screen's playlist, then the service's mode, and falls back to SEQUENTIAL when
     * neither exists.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;
        if (playlistMode == null) {
            playlistMode = PlaylistMode.SEQUENTIAL;
            if (playlist != null) {
                playlistMode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                playlistMode = audioService.getPlaylistMode();
            }
        }
        return playlistMode;
    }

    void savePlaylist() {
        // The playlist is handed over through a static member of the manager
        Intent serviceIntent = new Intent(
                "com.mivorio.dev315366.app339868.Radio57125.PlaylistManager.action.SAVE", null,
                this, Radio57125_PlaylistManager.class);
        serviceIntent.putExtra("com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME", CACHED_FILENAME);
        // The static hand-over is set before the SAVE intent is sent.
        Radio57125_PlaylistManager.setCurrentPlaylist(playlist);
        startService(serviceIntent);
    }
    
    private static final String PREF_PLAYER_STATE = "playerState";
    private static final String PREF_TRACK_POSITION = "currentTrack";
    
    /**
     * Connection objects built with this screen. They are passed to bindService in onStart and
     * playTrack, and to unbindService in onStop.
     */
    private ServiceConnection playerConnection = new AudioServiceConnection4(this);
    
    private ServiceConnection audioCacheConnection = new CacheServiceConnection8(this);

    /**
     * Returns whether the audio cache holds a downloaded file for the given URI.
     */
    boolean isCached(String uri) {
        // False without the cache service or for a null or empty URI; otherwise the file at the
        // service's cache path must exist on disk.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getCachedFilePath(uri)).exists();
    }
    
    /**
     * Looks the time view up on first use; when the layout has no such view, the text is dropped.
     */
    void setCurrentTimeText(String timeText) {
        if (currentTimeView == null) {
                currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
                currentTimeView.setText(timeText);
        }
    }

    /**
     * Works only while the service is playing this list. It sets the title when no title view is
     * cached yet, shows the position or 0:00, schedules the next position update while playing,
     * and sets the play and pause buttons.
     */
    final void updateNowPlaying() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int currentPosition = audioService.getPosition();
                // -1 stands for no position and shows as 0:00; any other value goes through
                // TimeFormatter, so 75000 ms shows as 1:15.
                if (currentPosition != -1) {
                    setCurrentTimeText(TimeFormatter.format(currentPosition));
                } else {
                    setCurrentTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    if (currentTimeView != null) {
                    	// One second later, positionUpdater runs on the UI thread through the time
                    	// view; nothing is posted while that view is missing.
                    	currentTimeView.postDelayed(positionUpdater, 1000);
                    }
                }
            } else {
                setCurrentTimeText("0:00");
            }
            // Update the play and pause buttons
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    void setTrackTitle(String title) {
        // statusText is updated first, so the text is saved even when the title view is missing.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * True only when a service is bound, this screen has a list, and that list matches the
     * service's. Both receivers and the controls rely on it.
     */
    final boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null
                && playlist.matches(audioService.getPlaylist());
    }

    void updatePlayPauseButtons(boolean isPlaying) {
        // The pause button shows only while playing this list. For example, isPlaying true with a
        // different list in the service gives play visible and pause gone.
        boolean isPlayingThisPlaylist = isPlaying && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlayingThisPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlayingThisPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds "title (album, artist, year)" from only the parts that exist, adds the URI when the
     * item asks for it, and falls back to the URI when there is no title. The result is wrapped in
     * the listening_to string. For example, title Intro with artist Band and no album or year
     * gives Intro (Band).
     */
    private String getNowPlayingText(AudioItem audioItem) {
        String nowPlayingText = "";
        if (audioItem != null) {
            nowPlayingText = audioItem.getTitle();
            if (nowPlayingText != null && nowPlayingText.length() > 0) {
                // Check for metadata
                String trackAlbum = audioItem.getAlbum();
                String trackArtist = audioItem.getArtist();
                String trackYear = audioItem.getYear();
                boolean hasAlbum = (trackAlbum != null && trackAlbum.length() > 0);
                boolean hasArtist = (trackArtist != null && trackArtist.length() > 0);
                boolean hasYear = (trackYear != null && trackYear.length() > 0);
                if (hasAlbum || hasArtist || hasYear) {
                    nowPlayingText += " (";
                    if (hasAlbum) {
                        nowPlayingText += trackAlbum;
                        if (hasArtist) {
                            nowPlayingText += ", " + trackArtist;
                        }
                        if (hasYear) {
                            nowPlayingText += ", " + trackYear;
                        }
                    } else if (hasArtist) {
                        nowPlayingText += trackArtist;
                        if (hasYear) {
                            nowPlayingText += ", " + trackYear;
                        }
                    } else if (hasYear) {
                        nowPlayingText += trackYear;
                    }
                    nowPlayingText += ")";
                }
                if (audioItem.isUriShown()) {
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText += " ";
                    }
                    nowPlayingText += audioItem.getUri();
                }
            } else {
                // Untitled items show their URI, or an empty string when the URI is empty.
                nowPlayingText = audioItem.getUri();
                if (nowPlayingText == null || nowPlayingText.length() <= 0) {
                    nowPlayingText = "";
                } else {
                    nowPlayingText = audioItem.getUri();
                }
            }
        }
        // Even a null item yields the listening_to string, formatted with an empty argument.
        String displayText = getString(R.string.listening_to, nowPlayingText);
        return displayText;
    }

    /**
     * Removes the spinner if the item exists, and drops any deferred request to show it.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressWhenReady = false;
    }

    /**
     * Can be called before onCreateOptionsMenu; the request then waits in progressWhenReady.
     */
    private final void showRefreshProgress() {
        if (refreshMenuItem != null) {
            // The menu item is already created, so set it up straight away
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        } else {
            // Remember we're expanding, and set the action view when ready
            progressWhenReady = true;
        }
    }

    /**
     * Prefers the service's now-playing text, unless it is empty or the no-track text, adding the
     * URI when the item shows it. Otherwise it uses the current item of this screen's list, and as
     * a last resort a listening-to line with the screen title.
     */
    private Intent createShareIntent() {
        // Assemble the text to be shared
        String trackTitle = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                trackTitle = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.isUriShown()) {
                if (trackTitle.length() > 0) {
                    trackTitle += " ";
                }
                trackTitle += audioItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            trackTitle = getNowPlayingText(playlist.getCurrentItem());
        }
        if (trackTitle.length() == 0) {
            trackTitle = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
        }
        
        // Create the intent
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, trackTitle);
        
        return shareIntent;
    }

    /**
     * Defaults to true when no TelephonyManager is available, so only a device reporting
     * PHONE_TYPE_NONE counts as having no phone radio.
     */
    private boolean hasPhoneRadio() {
        boolean phoneRadio = true;
    
        TelephonyManager phoneInfo =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (phoneInfo != null) {
            phoneRadio = (phoneInfo.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        }
    
        return phoneRadio;
    }

    /*
     * Members the helper classes (AudioServiceConnection4, CacheServiceConnection8,
     * PlayerV2ProgressTask, RadioCacheSyncTask57125 and the track-info callbacks) call under these
     * names.
     */

    /** The elapsed-time text for a position in milliseconds, "m:ss". */
    static String formatTime(int milliseconds) {
        return TimeFormatter.format(milliseconds);
    }

    /** True when the cached file of the given URI exists. */
    static boolean isCacheInUse(Radio57125 radio, String uri) {
        return radio.isCached(uri);
    }

    /** The repeat mode the service is given when this screen connects to it. */
    static RepeatMode defaultRepeatMode() {
        return RepeatMode.OFF;
    }

    /** Forgets the item whose track info was requested; its fetch has ended. */
    void clearTrackInfo() {
        pendingTrackInfoItem = null;
    }

    /** New track-info text starts scrolled to the top. */
    void resetTrackInfoScroll() {
        trackInfoScrollY = 0;
    }

    /** Forgets the track-info task once it has delivered or was cancelled. */
    void clearTrackInfoTask() {
        trackInfoTask = null;
    }
}
