/*
 * Shows a playlist of radio and audio tracks with play, pause and stop controls, and drives
 * playback through a bound audio service and downloads through a bound cache service. onStart
 * binds both services and registers three receivers, and onStop undoes all of it. When resource
 * arrays for track types and files exist, a separate manager service loads or expands the playlist
 * into a JSON file and reports back by broadcast, which replaces the playlist field; otherwise the
 * playlist is built directly from the resources. A long-press menu offers track info, ringtone,
 * share and cache actions. The list position and the repeat and shuffle modes are kept in shared
 * preferences.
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

public class Radio57109 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Dialog ids passed to showDialog; onCreateDialog and onPrepareDialog branch on the same
     * values.
     */
    private static final int DIALOG_PLEASE_WAIT = 0;

    private static final int DIALOG_TRACK_INFO = 2;

    private static final int DIALOG_GET_TRACK_INFO = 3;

    private static boolean debugFlag = true;

    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * -1 means not yet resolved. onCreate fills it from ActionBarHelper once, and the same id is
     * reused for the action bar theme and the share fallback title.
     */
    int themeStyle = -1;

    private Radio57109$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * True when the track type and file resource arrays exist. It decides whether the playlist
     * goes through the manager service, and it is kept across recreation through the saved state.
     */
    private boolean playlistExpandable;

    /**
     * Records a spinner request made before the options menu supplied refreshItem;
     * onCreateOptionsMenu shows the spinner when this is set.
     */
    private boolean showProgress;

    /**
     * Decides whether onCreateOptionsMenu keeps or removes the refresh item.
     */
    private boolean needRefreshAction;

    private MenuItem refreshItem;

    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingInstance;

    /**
     * List scroll state taken from the saved bundle and applied once in onResume, then cleared.
     */
    private Parcelable savedListState;

    /**
     * Cache reconciliation task; a new one replaces it on each resume, and onStop cancels it.
     */
    private CacheSyncTaskAlt loadTask;

    private Radio57109$SetRingtoneReceiver setRingtoneReceiver;

    private Radio57109$AudioServiceReceiver audioServiceReceiver;

    /**
     * Playlist shown in the list. It is null until loaded, built or expanded, and
     * PlaylistManagerReceiver replaces it when the manager reports.
     */
    Playlist playlist;

    /**
     * Looked up lazily by resetPosition and dropped in onStop; the code checks it for null before
     * each use.
     */
    SeekBar seekBar;

    /**
     * Metadata of the track shown in the info dialog, from title down to description; all of it is
     * saved and restored across recreation.
     */
    String trackInfoTitle;

    String trackInfoArtist;

    String trackInfoAlbum;

    String trackInfoYear;

    String trackInfoShoutcast;

    String trackInfoDescription;

    /**
     * One toast is reused, so quick mode changes replace its text instead of queuing several
     * messages.
     */
    private Toast toast = null;

    TextView timeCurrentView;

    /**
     * Cleared in playTrack and onStop. updateNowPlaying rewrites the title only while this is
     * null, so clearing it forces the new track's title to be shown.
     */
    private TextView trackTitleView;

    private ImageView albumArtView;

    private ImageButton playButton;

    private ImageButton pauseButton;

    private ImageButton stopButton;

    /**
     * Running track info task; onDestroy cancels it and clearCurrentTask drops it.
     */
    TrackInfoTask currentTask;

    /**
     * Last text passed to setTrackTitle. The receivers compare it with the no-track string, and it
     * is saved across recreation.
     */
    String statusText;

    /**
     * Cleared in onDestroy. Code here checks it for null before use, or relies on
     * isPlayingThisPlaylist having already checked it.
     */
    AudioService audioService;

    AudioCacheService audioCacheService;

    boolean resumeEnabled;

    ArtworkLoadTask expandTask;

    private final Handler handler = new Handler();

    /**
     * Together with serviceBinding this keeps onStart and playTrack from binding twice: a bind
     * starts only when neither flag is set, and onStop clears both after unbinding.
     */
    boolean serviceConnected = false;

    private boolean serviceBinding = false;

    /**
     * Holds the result of bindService, so onStop unbinds only a binding that was accepted.
     */
    private boolean cacheServiceBound = false;

    private ServiceConnection audioServiceConnection = new PlaybackConnection( this );

    private ServiceConnection audioCacheServiceConnection = new CacheConnection( this );

    private SourceType streamType = SourceType.STREAM;

    /**
     * Posted with a delay of 1000 ms by updateNowPlaying while the service is playing.
     */
    Runnable positionRunnable = new ProgressUpdater( this );

    /**
     * Blinks the time while paused; blinkTime starts it and showTimeSteady stops it.
     */
    ProgressTicker positionUpdater = new ProgressTicker( new BlinkRunnable2( this ) );

    /**
     * Switches for context menu entries: ringtone, notification and alarm sounds start off, and
     * share starts on.
     */
    private boolean ringtoneEnabled = false;

    private boolean notificationSoundEnabled = false;

    private boolean alarmSoundEnabled = false;

    private boolean shareEnabled = true;

    /**
     * When false, onCreateOptionsMenu removes the share action provider.
     */
    private boolean shareAvailable = false;

    /**
     * Added to list adapter positions to turn them into playlist indexes in the click and context
     * menu handlers.
     */
    private int positionOffset;

    boolean audioCacheEnabled = false;

    private View trackInfoView;

    /**
     * True while the track info dialog is open; saved across recreation and checked before
     * onPrepareDialog fills the dialog.
     */
    boolean showingTrackInfo;

    /**
     * Track whose info is being fetched. It is set before the progress dialog is shown and read by
     * onPrepareDialog to start the lookup.
     */
    AudioItem pendingTrack;

    private int lastRotation = -1;

    int trackInfoScrollY;

    /**
     * Set false at creation. When true, refreshListAdapter starts track 0 if the service is idle,
     * or stopped on another playlist, and then clears it.
     */
    boolean listNeedsUpdate;

    /**
     * Builds a description of one item: the title, then the non-empty artist, album and year in
     * parentheses joined by commas, then the URI when the item shows it. With no title it uses the
     * URI alone. For example, title Song, artist A, no album and year 1999 give Song (A, 1999).
     * The text is always wrapped in the listening_to string, even when it is empty.
     */
    private String describeItem( AudioItem item ) {
        String itemDescription = "";
        if (item != null) {
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveYear = year != null && year.length() > 0;
                itemDescription = title;
                if (haveArtist || haveAlbum || haveYear) {
                    itemDescription += " (";
                    if (haveArtist) {
                        itemDescription += artist;
                        if (haveAlbum) {
                            itemDescription += ", " + album;
                        }
                        if (haveYear) {
                            itemDescription += ", " + year;
                        }
                    } else if (haveAlbum) {
                        itemDescription += album;
                        if (haveYear) {
                            itemDescription += ", " + year;
                        }
                    } else if (haveYear) {
                        itemDescription += year;
                    }
                    itemDescription += ")";
                }
                // The URI is added only in the titled branch, with a separating space because the
                // title is never empty here.
                if (item.isUriShown()) {
                    if (itemDescription.length() > 0) {
                        itemDescription += " ";
                    }
                    itemDescription += item.getUri();
                }
            } else if ((title = item.getUri()) != null && title.length() > 0) {
                itemDescription = item.getUri();
            }
        }
        return getString( R.string.listening_to, itemDescription );

    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
     * item is not a live stream, and, for TYPE_RINGTONE, that the device has a phone. The first
     * failed check shows a long toast, naming the sound type where the message needs it. When all
     * checks pass, SetRingtoneService is started with the item, the playlist folder and the
     * RingtoneManager type.
     */
    private void setAsRingtone( int position, int type ) {
        String storageState = Environment.getExternalStorageState();
        boolean mounted = Environment.MEDIA_MOUNTED.equals( storageState );
        if (!mounted) {
            Toast.makeText( this,
                    getString( R.string.unable_to_set_no_external_storage, ringtoneTypeName( type ) ),
                    Toast.LENGTH_LONG ).show();
        } else if (playlist != null) {
            AudioItem item = null;
            item = playlist.isValidIndex( position ) ? playlist.getItem( position ) : null;
            if (item != null) {
                if (item.getSourceType().isLive()) {
                    Toast.makeText(
                            this,
                            getString( R.string.unable_to_set_live_stream, ringtoneTypeName( type ) ),
                            Toast.LENGTH_LONG ).show();
                } else {
                    // Notification and alarm sounds are allowed on a device without telephony;
                    // only the ringtone needs a phone.
                    boolean canSetRingtone = isPhoneAvailable() || type != RingtoneManager.TYPE_RINGTONE;
                    if (!canSetRingtone) {
                        Toast.makeText( this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG ).show();
                    } else {
                        Intent intent = new Intent( this, SetRingtoneService.class );
                        intent.putExtra( "com.mivorio.dev315366.app339868.SetRingtoneService.AUDIO_ITEM", item );
                        intent.putExtra( "com.mivorio.dev315366.app339868.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder() );
                        intent.putExtra( "com.mivorio.dev315366.app339868.SetRingtoneService.RINGTONE_TYPE", type );
                        startService( intent );
                    }
                }
            } else {
                Toast.makeText( this, R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG ).show();
            }
        } else {
            Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
        }

    }

    /**
     * Asks the manager service to load the playlist JSON file with the given maximum age in
     * milliseconds; PlaylistManagerReceiver handles the answer.
     */
    private void loadPlaylist( long maxAgeMilliseconds ) {
        Intent intent = new Intent( "com.mivorio.dev315366.app339868.Radio57109.PlaylistManager.action.LOAD", null,
                this, Radio57109_PlaylistManager.class );
        intent.putExtra( "com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME",
                "Radio57109_playlist.json" );
        intent.putExtra( "com.mivorio.dev315366.app339868.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMilliseconds );
        startService( intent );
    }

    /**
     * Creates the adapter the first time, and later only swaps the playlist into it. Then it
     * scrolls to the row and pixel offset saved by saveListPosition, or to row 0 at offset 0 when
     * nothing was saved.
     */
    private void refreshListAdapter( ListView listView ) {
        if (listView == null) {
            return;
        }
        if (getListAdapter() == null) {
            setListAdapter( new PlaylistAdapter( this, playlist, R.layout.audio_list_row_radio57109 ) );
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
            if (adapter != null) {
                adapter.setPlaylist( playlist );
            }
        }
        SharedPreferences prefs = getPreferences( MODE_PRIVATE );
        if (prefs != null) {
            int index = prefs.getInt( "listIndex", 0 );
            int top = prefs.getInt( "listTop", 0 );
            ListView lv = getListView();
            lv.setSelectionFromTop( index, top );
        }
        // The auto-play request is used once: the flag is cleared whether or not a track was
        // started.
        if (listNeedsUpdate && playlist != null && audioService != null) {
            boolean playingThisPlaylist = playlist.matches( audioService.getPlaylist() );
            if (audioService.isIdle() || (audioService.isStopped() && !playingThisPlaylist)) {
                playTrack( 0 );
            }
            listNeedsUpdate = false;
        }
    }

    /**
     * Applies the mode to both the activity's playlist and the service's playlist, which may be
     * different objects, and stores the enum name under PLAYLIST_MODE. A null or empty message
     * means no toast, as the options menu passes.
     */
    private void setPlaylistMode( PlaylistMode mode, String message ) {
        if (playlist != null) {
            playlist.setPlaylistMode( mode );
        }
        Playlist p = audioService != null ? audioService.getPlaylist() : null;
        if (p != null) {
            p.setPlaylistMode( mode );
        }
        SharedPreferences settings = getSharedPreferences(
                "com.mivorio.dev315366.app339868.AudioActivity", MODE_PRIVATE );
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                String modeName = mode.name();
                editor.putString( "PLAYLIST_MODE", modeName );
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast( message );
        }
    }

    /**
     * Same pattern for repeat mode, except that the service gets the mode directly. The
     * REPEAT_MODE preference written here is what onClick reads to pick the next step of the
     * cycle.
     */
    private void setRepeatMode( RepeatMode mode, String message ) {
        if (audioService != null) {
            audioService.setRepeatMode( mode );
        }
        if (playlist != null) {
            playlist.setRepeatMode( mode );
        }
        SharedPreferences settings = getSharedPreferences(
                "com.mivorio.dev315366.app339868.AudioActivity", MODE_PRIVATE );
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                String modeName = mode.name();
                editor.putString( "REPEAT_MODE", modeName );
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast( message );
        }
    }

    private void showToast( String message ) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText( this, "", Toast.LENGTH_SHORT );
            }
            if (toast != null) {
                toast.setText( message );
                toast.show();
            }
        }
    }

    /**
     * The pause button replaces the play button only when playing is requested and the service
     * holds this playlist; if another playlist is playing, play stays visible.
     */
    private void updatePlayPauseButtons( boolean zPlaying ) {
        boolean playing = zPlaying && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById( R.id.play );
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility( View.GONE );
            } else {
                playButton.setVisibility( View.VISIBLE );
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById( R.id.pause );
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility( View.VISIBLE );
            } else {
                pauseButton.setVisibility( View.GONE );
            }
        }
    }

    /**
     * Sets the current index, gives the playlist to the service and starts the service with its
     * play action and the track index. The list adapter must already exist, because it is read
     * without a null check. If the service is not yet connected, the same intent is used to bind;
     * otherwise the screen is refreshed at once.
     */
    private void playTrack( final int position ) {
        if (playlist != null) {
            playlist.setCurrentIndex( position );
        }
        AudioItem item = (AudioItem) getListAdapter().getItem( position );
        if (item != null && audioService != null) {
            audioService.setPlaylist( playlist );
            audioService.refreshPlaylist();
            // Auto-play is switched off on the service before the explicit play intent is sent.
            audioService.setAutoPlay( false );
            Intent startIntent = new Intent( audioService.getPlayAction(), null, Radio57109.this,
                    audioService.getClass() );
            startIntent.putExtra( "com.mivorio.dev315366.app339868.extra.TRACK_INDEX", position );
            startService( startIntent );
            // Clearing the cached view makes updateNowPlaying rewrite the title for the new track.
            trackTitleView = null;
            if (!serviceConnected) {
                serviceBinding = true;
                bindService( startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE );
            } else {
                updateNowPlaying();
            }
        }
    }

    private void setTimeText( String zText ) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById( R.id.time_current );
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText( zText );
        }
    }

    /**
     * Maps a RingtoneManager type to its display name. Any other value throws
     * IllegalArgumentException, so callers must pass one of the three types.
     */
    private String ringtoneTypeName( int type ) {
        String typeName = "";
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE :
                typeName = getString( R.string.ringtone );
                break;
            case RingtoneManager.TYPE_NOTIFICATION :
                typeName = getString( R.string.notification_sound );
                break;
            case RingtoneManager.TYPE_ALARM :
                typeName = getString( R.string.alarm_sound );
                break;
            default :
                throw new IllegalArgumentException( "Invalid type: " + type );

        }
        return typeName;
    }

    private void setTrackTitle( String title ) {
        // statusText changes even when the view is missing, so the saved state and the receivers
        // see the latest title.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById( R.id.track_title );
        }
        if (trackTitleView != null) {
            trackTitleView.setText( title );
        }
    }

    /**
     * Builds a playlist from the asset path, using the current playlist mode with repeat off, and
     * publishes it as the manager's current playlist. It then asks the manager to fill the
     * playlist from the four resource arrays and save it to the JSON file; a later
     * PLAYLIST_EXPANDED or ERROR hides the spinner. If the builder returns null, the user is told
     * and the list is redrawn with the existing playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent( "com.mivorio.dev315366.app339868.Radio57109.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio57109_PlaylistManager.class );
        // This local hides the field; the field changes only when the manager's broadcast arrives.
        Playlist playlist = new PlaylistExpander( this ).setPath( "Radio57109/radio_playlist_339868_315366_57109" )
                .setLoadMode( PlaylistLoadMode.AUTOMATIC ).setPlaylistMode( getPlaylistMode() )
                .setRepeatMode( RepeatMode.OFF ).setOwner( getClass().getName() ).build();
        if (playlist != null) {
            Radio57109_PlaylistManager.setCurrentPlaylist( playlist );
            intent.putExtra( "com.mivorio.dev315366.app339868.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio57109_track_files );
            intent.putExtra( "com.mivorio.dev315366.app339868.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio57109_track_titles );
            intent.putExtra( "com.mivorio.dev315366.app339868.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio57109_track_descriptions );
            intent.putExtra( "com.mivorio.dev315366.app339868.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio57109_track_types );
            intent.putExtra( "com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME",
                    "Radio57109_playlist.json" );
            intent.putExtra( "com.mivorio.dev315366.app339868.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true );
            startService( intent );
            showRefreshProgress();
        } else {
            Toast.makeText( this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG ).show();
            refreshListAdapter( getListView() );
        }
    }

    /**
     * Prefers the activity's playlist, then the service's mode, and falls back to SEQUENTIAL when
     * neither is available.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        if (mode == null) {
            mode = PlaylistMode.SEQUENTIAL;
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            }
        }
        return mode;
    }

    /**
     * Stores the first visible row and its top offset in pixels so refreshListAdapter can scroll
     * back there. With no visible child the offset is 0. The player state name and current index
     * are stored only when a playlist exists.
     */
    private void saveListPosition() {
        int i = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt( 0 );
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences settings = getPreferences( MODE_PRIVATE );
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt( "listIndex", i );
                editor.putInt( "listTop", top );
                if (playlist != null) {
                    editor.putString( "playerState", playlist.getPlayerState().name() );
                    editor.putInt( "currentTrack", playlist.getCurrentIndex() );
                }
                editor.commit();
            }
        }
    }

    /**
     * The test used across the class: true only with a service present and a playlist that matches
     * the service's playlist.
     */
    final boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null
                && playlist.matches( audioService.getPlaylist() );
    }

    /**
     * Only a device that reports PHONE_TYPE_NONE counts as having no phone; a missing
     * TelephonyManager counts as available.
     */
    private boolean isPhoneAvailable() {
        boolean phoneAvailable = true;

        TelephonyManager manager = (TelephonyManager) getSystemService( Context.TELEPHONY_SERVICE );

        if (manager != null && manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            phoneAvailable = false;
        }

        return phoneAvailable;
    }

    /**
     * Prefers the service's now-playing text, skipping the no-track string, and adds the item URI
     * when it is shown. Without a current track in the service it describes the playlist's current
     * item, and as a last resort it uses the activity title. Returns a plain-text ACTION_SEND
     * intent.
     */
    private Intent buildShareIntent() {
        String shareText = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0
                    && !title.equals( getString( R.string.no_track ) )) {
                shareText = getString( R.string.listening_to, title );
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isUriShown()) {
                if (shareText.length() > 0) {
                    shareText += " ";
                }
                shareText += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem item = playlist.getCurrentItem();
            shareText = describeItem( item );
        }
        if (shareText.length() == 0) {
            shareText = getString( R.string.listening_to, ActionBarHelper.getTitle( this, themeStyle ) );
        }

        Intent intent = new Intent( android.content.Intent.ACTION_SEND );
        intent.setType( "text/plain" );
        intent.putExtra( android.content.Intent.EXTRA_TEXT, shareText );
        return intent;
    }

    /**
     * With no menu item yet, the request is kept in showProgress and replayed by
     * onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView( R.layout.actionbar_indeterminate_progress );
            showProgress = false;
        } else {
            // Shown once the options menu provides the refresh item.
            showProgress = true;
        }
    }

    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView( null );
        }
        showProgress = false;
    }

    /**
     * Does nothing unless the service plays this playlist. A position of -1 shows 0:00. The
     * buttons always follow the service's isPlaying at the end.
     */
    final void updateNowPlaying() {
        if (audioService != null && isPlayingThisPlaylist()) {
            boolean currentSong = audioService.hasCurrentTrack();
            if (currentSong) {
                if (trackTitleView == null) {
                    setTrackTitle( audioService.getNowPlayingText() );
                }
                int sp = audioService.getPosition();
                if (sp != -1) {
                    setTimeText( TimeFormatter.format( sp ) );
                } else {
                    setTimeText( "0:00" );
                }
                if (audioService.isPlaying()) {
                    if (timeCurrentView != null) {
                        // The runnable goes on the time view's queue, so nothing is scheduled if
                        // the view was never found.
                        timeCurrentView.postDelayed( positionRunnable, 1000 );
                    }
                }
            } else {
                setTimeText( "0:00" );
            }
            updatePlayPauseButtons( audioService.isPlaying() );
        }
    }

    /**
     * The field is published as the manager's current playlist before the save starts, since the
     * intent carries only the file name.
     */
    final void savePlaylist() {
        Intent intent = new Intent( "com.mivorio.dev315366.app339868.Radio57109.PlaylistManager.action.SAVE", null,
                this, Radio57109_PlaylistManager.class );
        intent.putExtra( "com.mivorio.dev315366.app339868.PlaylistManager.extra.FILENAME",
                "Radio57109_playlist.json" );
        Radio57109_PlaylistManager.setCurrentPlaylist( playlist );
        startService( intent );
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent intent ) {
        super.onActivityResult( requestCode, resultCode, intent );
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed( this );
        super.onBackPressed();
    }

    /**
     * Play restarts the service on the playlist's current index, or 0 without a playlist. Previous
     * and next move the service when it plays this playlist; otherwise only the local selection
     * moves and the list redraws. The shuffle box toggles between SEQUENTIAL and SHUFFLE, and the
     * repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF from the stored preference.
     */
    @Override
    public void onClick( View v ) {
        if (v != null) {
            int vid = v.getId();
            if (vid == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist( playlist );
                    audioService.refreshPlaylist();
                    Intent startIntent = new Intent( audioService.getPlayAction(), null, Radio57109.this,
                            audioService.getClass() );
                    startIntent.putExtra( "com.mivorio.dev315366.app339868.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0 );
                    // The same player type value 3 goes with onStart's START intent.
                    startIntent.putExtra( "com.mivorio.dev315366.app339868.extra.PLAYER_TYPE", 3 );
                    startService( startIntent );
                }
            } else if (vid == R.id.pause) {
                if (audioService != null) {
                    startService( new Intent( audioService.getPauseAction(), null, Radio57109.this,
                            audioService.getClass() ) );
                }
            } else if (vid == R.id.stop) {
                if (audioService != null) {
                    startService( new Intent( audioService.getStopAction(), null, Radio57109.this,
                            audioService.getClass() ) );
                }
            } else if (vid == R.id.prev) {
                if (!isPlayingThisPlaylist()) {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
                    }
                } else {
                    // audioService is non-null here because isPlayingThisPlaylist returned true.
                    startService( new Intent( audioService.getPreviousAction(), null, Radio57109.this,
                            audioService.getClass() ) );
                }
            } else if (vid == R.id.next) {
                if (!isPlayingThisPlaylist()) {
                    if (playlist != null) {
                        playlist.advance( AdvanceReason.MANUAL );
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
                    }
                } else {
                    startService( new Intent( audioService.getSkipAction(), null, Radio57109.this,
                            audioService.getClass() ) );
                }
            } else if (vid == R.id.indicator_shuffle_box) {
                PlaylistMode mode = getPlaylistMode();
                if (mode == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode( PlaylistMode.SHUFFLE, "Shuffle is on." );
                } else {
                    setPlaylistMode( PlaylistMode.SEQUENTIAL, "Shuffle is off." );
                }
            } else if (vid == R.id.indicator_repeat_box) {
                // A missing key reads as OFF; a stored name that is not a RepeatMode makes valueOf
                // throw.
                RepeatMode repeatMode = RepeatMode.valueOf( getSharedPreferences(
                        "com.mivorio.dev315366.app339868.AudioActivity", MODE_PRIVATE ).getString(
                        "REPEAT_MODE", RepeatMode.OFF.name() ) );
                switch (repeatMode) {
                    case OFF :
                        setRepeatMode( RepeatMode.ONE_TRACK,
                                getString( R.string.repeating_current_song ) );
                        break;
                    case ONE_TRACK :
                        setRepeatMode( RepeatMode.ALL_TRACKS,
                                getString( R.string.repeating_all_songs ) );
                        break;
                    case ALL_TRACKS :
                        setRepeatMode( RepeatMode.OFF, getString( R.string.repeat_is_off ) );
                        break;
                    default :
                        break;
                }
            }
        }
    }

    /**
     * The item id carries the adapter position and the group id chooses the action; the offset
     * turns the position into a playlist index. Known groups count as handled even when a feature
     * switch or null check skips the action, and unknown groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected( android.view.MenuItem item ) {
        int position = item.getItemId();
        boolean handled = false;
        // An id of -1 carries no position and is left entirely to the superclass.
        if (position != -1) {
            position = position + positionOffset;
            switch (item.getGroupId()) {
                case 1 : // Ringtone
                    if (ringtoneEnabled) {
                        setAsRingtone( position, RingtoneManager.TYPE_RINGTONE );
                    }
                    break;
                case 2 : // Notification sound
                    if (notificationSoundEnabled) {
                        setAsRingtone( position, RingtoneManager.TYPE_NOTIFICATION );
                    }
                    break;
                case 3 : // Alarm sound
                    if (alarmSoundEnabled) {
                        setAsRingtone( position, RingtoneManager.TYPE_ALARM );
                    }
                    break;
                case 4 : // Share
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem( position );
                            if (selectedItem != null) {
                                String shareText = describeItem( selectedItem );
                                if (shareText.length() == 0) {
                                    shareText = getString( R.string.listening_to,
                                            ActionBarHelper.getTitle( this, themeStyle ) );
                                }

                                intent = new Intent( android.content.Intent.ACTION_SEND );
                                intent.setType( "text/plain" );
                                intent.putExtra( android.content.Intent.EXTRA_TEXT, shareText );
                            } else {
                                Toast.makeText( this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG ).show();
                            }
                        } else {
                            Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG )
                                    .show();
                        }
                        if (intent != null) {
                            startActivity( intent );
                        }
                    }
                    break;
                case 6 : // Track info
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem( position );
                        if (selectedItem != null) {
                            boolean isLiveStream = selectedItem.getSourceType().isLive();
                            // Only the track is recorded here; onPrepareDialog for
                            // DIALOG_GET_TRACK_INFO starts the lookup.
                            pendingTrack = selectedItem;
                            showDialog( DIALOG_GET_TRACK_INFO );
                        }
                    }
                    break;
                // Groups 11 and 12 both download a downloadable, non-live item and differ only in
                // the last download flag or AUTOPLAY extra, true for 11. Without a bound cache
                // service the request goes as a DOWNLOAD intent to a started service instead.
                case 11 :
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem( position );
                        if (selectedItem != null && selectedItem.isDownloadable()
                                && !selectedItem.getSourceType().isLive()) {
                            if (audioCacheService != null) {
                                audioCacheService.download( selectedItem.getUri(), false, true );
                            } else {
                                Intent downloadIntent = new Intent(
                                        "com.mivorio.dev315366.app339868.AudioCache.action.DOWNLOAD",
                                        null, this.getApplicationContext(), AudioCacheService.class );
                                downloadIntent
                                        .putExtra(
                                                "com.mivorio.dev315366.app339868.extra.FROM_URI",
                                                selectedItem.getUri() );
                                downloadIntent.putExtra(
                                        "com.mivorio.dev315366.app339868.extra.AUTOPLAY", true );
                                startService( downloadIntent );
                            }
                        }
                    }
                    break;
                case 12 :
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem( position );
                        if (selectedItem != null && selectedItem.isDownloadable()
                                && !selectedItem.getSourceType().isLive()) {
                            if (audioCacheService != null) {
                                audioCacheService.download( selectedItem.getUri(), false, false );
                            } else {
                                Intent downloadIntent = new Intent(
                                        "com.mivorio.dev315366.app339868.AudioCache.action.DOWNLOAD",
                                        null, this.getApplicationContext(), AudioCacheService.class );
                                downloadIntent
                                        .putExtra(
                                                "com.mivorio.dev315366.app339868.extra.FROM_URI",
                                                selectedItem.getUri() );
                                downloadIntent.putExtra(
                                        "com.mivorio.dev315366.app339868.extra.AUTOPLAY", false );
                                startService( downloadIntent );
                            }
                        }
                    }
                    break;
                // Cancelling needs a bound cache service; there is no intent route for it.
                case 13 :
                    if (playlist != null && audioCacheService != null) {
                        AudioItem selectedItem = playlist.getItem( position );
                        if (selectedItem != null) {
                            audioCacheService.cancelDownload( selectedItem.getUri() );
                        }
                    }
                    break;
                case 14 :
                    playTrack( position );
                    break;
                case 15 :
                    playTrack( position );
                    break;
                // Pause and stop act only when the chosen row is the service's current track on
                // this playlist.
                case 16 :
                    if (audioService != null && playlist != null
                            && playlist.matches( audioService.getPlaylist() ) && playlist.isCurrentIndex( position )) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay( false );

                        startService( new Intent( audioService.getPauseAction(), null, Radio57109.this,
                                audioService.getClass() ) );
                    }
                    break;
                case 17 :
                    if (audioService != null && playlist != null
                            && playlist.matches( audioService.getPlaylist() ) && playlist.isCurrentIndex( position )) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay( false );

                        startService( new Intent( audioService.getStopAction(), null, Radio57109.this,
                                audioService.getClass() ) );
                    }
                    break;
                // For the service's current track on this playlist, the service rewinds and the
                // cached progress drops to 0. For any other track, only the cached progress is
                // reset, which needs the cache service. The list redraws only when one of these
                // ran.
                case 18 :
                    if (audioService != null && playlist != null) {
                        boolean selected = false;
                        if ((playlist.matches( audioService.getPlaylist() )) && (playlist.isCurrentIndex( position ))) {
                            selected = true;
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay( false );
                            audioService.rewind();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress( playlist.getItemUri( position ), 0 );
                            }
                        } else if (audioCacheService != null) {
                            selected = true;
                            audioCacheService.setProgress( playlist.getItemUri( position ), 0 );
                        }
                        if (selected) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deleting the cached copy uses the bound service when present, otherwise a DELETE
                // intent.
                case 19 :
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem( position );
                        if (item2 != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCached( item2.getUri() );
                            } else {
                                Intent deleteIntent = new Intent(
                                        "com.mivorio.dev315366.app339868.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class );
                                deleteIntent.putExtra(
                                        "com.mivorio.dev315366.app339868.extra.FROM_URI",
                                        item2.getUri() );
                                startService( deleteIntent );
                            }
                        }
                    }
                    break;
                default :
                    return super.onContextItemSelected( item );

            }
            handled = true;
        } else {
            handled = super.onContextItemSelected( item );
        }
        return handled;
    }

    /**
     * Inflates the controls, wires the play, pause and stop buttons, applies the theme and
     * restores track info state after recreation. Then it either waits for a load or expansion the
     * manager is already running, starts a new load when the resource arrays exist, or builds the
     * playlist directly from the resources and fills the list.
     */
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.audio_list );
        ViewStub stub = (ViewStub) findViewById( R.id.music_controls );
        if (stub != null) {
            stub.setLayoutResource( R.layout.radio_controls );
            // NO_ID keeps the id of the inflated layout's own root.
            stub.setInflatedId( View.NO_ID );
            View inflated = stub.inflate();
            if (inflated != null) {
                TextView trackTitle = (TextView) inflated.findViewById( R.id.track_title );
                if (trackTitle != null) {
                    // The colour parse may throw IllegalArgumentException, in which case the title
                    // keeps its layout colour.
                    try {
                        trackTitle.setTextColor( ColorParser.parse( "#bebebe" ) );
                    } catch (IllegalArgumentException exception) {
                        // Ignore.
                    }
                }
            } else {
                // If inflation yields no view, the controls area is hidden.
                stub.setVisibility( View.GONE );
            }
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById( R.id.play );
        }
        if (playButton != null) {
            playButton.setOnClickListener( this );
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById( R.id.pause );
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener( this );
        }
        if (stopButton == null) {
            stopButton = (ImageButton) findViewById( R.id.stop );
        }
        if (stopButton != null) {
            stopButton.setOnClickListener( this );
        }

        if (themeStyle == -1) {
            themeStyle = ActionBarHelper.getThemeId( this );
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            boolean invertIcons = false;
            int actionbarId = themeHelper.getStyle( this, "list" );
            ActionBarHelper.setup( actionBar, invertIcons, actionbarId );

            ActionBarHelper.applyTheme( this, actionBar, themeStyle );
        }
        ListView listView = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu( listView );
        View frosting = findViewById( R.id.background_frosting );
        if (frosting != null) {
            frosting.setBackgroundColor( 0x7F333333 );
        }
        boolean trackInfoPending;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean( "ShowingTrackInfo" );
            pendingTrack = savedInstanceState.getParcelable( "GettingTrackInfo" );
            // A saved pending track, or an open dialog, means a track info lookup was under way.
            trackInfoPending = pendingTrack != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString( "TrackInfoTitle" );
            trackInfoAlbum = savedInstanceState.getString( "TrackInfoAlbum" );
            trackInfoArtist = savedInstanceState.getString( "TrackInfoArtist" );
            trackInfoYear = savedInstanceState.getString( "TrackInfoYear" );
            trackInfoShoutcast = savedInstanceState.getString( "TrackInfoShoutcast" );
            trackInfoDescription = savedInstanceState.getString( "TrackInfoDescription" );
            trackInfoScrollY = savedInstanceState.getInt( "TrackInfoScrollY", 0 );
            statusText = savedInstanceState.getString( "StatusText" );
            if (statusText != null) {
                setTrackTitle( statusText );
            }
            // The spinner request is restored so onCreateOptionsMenu can show it again after
            // recreation.
            showProgress = savedInstanceState.getBoolean( "StartProgressWhenActionReady" );
            needRefreshAction = savedInstanceState.getBoolean( "NeedRefreshAction" );
            playlistExpandable = savedInstanceState.getBoolean( "PlaylistIsExpandable" );
        } else {
            trackInfoPending = false;
        }
        listNeedsUpdate = false;
        // When a load or expansion is already running, no new request is made here.
        if (!Radio57109_PlaylistManager.isLoadingOrExpanding( this )) {
            playlistExpandable = Playlist.hasResources( this, R.array.Radio57109_track_types,
                    R.array.Radio57109_track_files );
            if (playlistExpandable) {
                needRefreshAction = true;
                // Normally a saved file up to 86400000 ms (24 hours) old is accepted. While track
                // info was shown or pending, 0 is passed instead.
                loadPlaylist( !showingTrackInfo && !trackInfoPending ? 86400000L : 0L );
            } else {
                playlist = new PlaylistExpander( this ).setPath( "Radio57109/radio_playlist_339868_315366_57109" )
                        .setResources( this, R.array.Radio57109_track_files, R.array.Radio57109_track_titles,
                                R.array.Radio57109_track_descriptions, R.array.Radio57109_track_types )
                        .setLoadMode( PlaylistLoadMode.AUTOMATIC ).setPlaylistMode( getPlaylistMode() )
                        .setRepeatMode( RepeatMode.OFF ).setOwner( getClass().getName() ).build();
                refreshListAdapter( listView );
            }
        } else {
            // Without saved state the flags are recomputed from the resources; with saved state,
            // the restored values stand.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.hasResources( this,
                        R.array.Radio57109_track_types, R.array.Radio57109_track_files );
            }
            // An expansion under way shows the spinner; a plain load does not.
            if (Radio57109_PlaylistManager.isExpanding( this )) {
                showRefreshProgress();
            }
        }
        // While this screen is shown, the hardware volume keys adjust the music stream.
        setVolumeControlStream( AudioManager.STREAM_MUSIC );
        ActivityTracker.onCreate( this );
        ActivityTracker2.onCreate( this );

        Display display = ((WindowManager) getSystemService( Context.WINDOW_SERVICE ))
                .getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    /**
     * Adds an entry for each enabled action when the position is a valid playlist index. Each
     * entry uses the raw adapter position as item id and the action number as group id, matching
     * the switch in onContextItemSelected. Track info is offered only for a non-null item, and the
     * ringtone entry also needs a phone.
     */
    @Override
    public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo ) {
        super.onCreateContextMenu( menu, v, menuInfo );
        // The menu is registered only on the list view, so the info is an adapter menu info.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + positionOffset;
        if (playlist != null && playlist.isValidIndex( position )) {
            AudioItem item = playlist.getItem( position );
            if (item != null) {
                menu.setHeaderTitle( item.getTitle() );
                menu.add( 6, info.position, 0, R.string.audio_context_menu_track_info );
            } else {
                menu.setHeaderTitle( R.string.audio_context_menu_title );
            }
            if (ringtoneEnabled && isPhoneAvailable()) {
                menu.add( 1, info.position, 0, R.string.audio_context_menu_ringtone );
            }
            if (notificationSoundEnabled) {
                menu.add( 2, info.position, 0, R.string.audio_context_menu_notification_sound );
            }
            if (alarmSoundEnabled) {
                menu.add( 3, info.position, 0, R.string.audio_context_menu_alarm_sound );
            }
            if (shareEnabled) {
                menu.add( 4, info.position, 0, R.string.audio_context_menu_share );
            }
        }
    }

    /**
     * The activity creates each id's dialog once and keeps it; content that changes is filled in
     * onPrepareDialog, which runs before every showing.
     */
    @Override
    protected Dialog onCreateDialog( int id ) {
        Dialog d = null;
        switch (id) {
            case DIALOG_PLEASE_WAIT :
                d = DialogFactory.create( this );
                break;
            case DIALOG_TRACK_INFO :
                // The view is kept in a field so onPrepareDialog and onSaveInstanceState can reach
                // its children.
                trackInfoView = LayoutInflater.from( this ).inflate(
                        R.layout.audio_track_info, null );
                d = new AlertDialog.Builder( this ).setTitle( R.string.track_info_dialog_title )
                        .setView( trackInfoView )
                        .setPositiveButton( android.R.string.ok, new DialogClickListener( this ) )
                        .setOnCancelListener( new DialogCancelListener( this ) ).create();
                break;
            case DIALOG_GET_TRACK_INFO : {
                ProgressDialog progressDialog = new ProgressDialog( this );
                d = progressDialog;
                progressDialog.setMessage( getString( R.string.getting_track_info ) );
                progressDialog.setIndeterminate( true );
                progressDialog.setOnCancelListener( new TrackInfoCancelListener( this ) );
                break;
            }
            default :
                d = super.onCreateDialog( id );
                break;

        }
        return d;
    }

    /**
     * Inflates the radio menu and then the default menu, keeping share and refresh only when
     * enabled. refreshItem is captured so a spinner requested earlier can be shown now.
     */
    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate( R.menu.radio_list_options_menu, menu );
        if (shareAvailable) {
            MenuItem mi = menu.findItem( R.id.share );
            if (mi != null) {
                // The share provider keeps its history in its own file and starts with the current
                // share intent.
                ShareActionProvider sap = (ShareActionProvider) mi.getActionProvider();
                String fileName = "share_history.xml";
                sap.setShareHistoryFileName( fileName );
                Intent intent = buildShareIntent();
                sap.setShareIntent( intent );
            }
        } else {
            menu.removeItem( R.id.share );
        }

        inflater.inflate( R.menu.default_options_menu, menu );
        if (needRefreshAction) {
            refreshItem = menu.findItem( R.id.refresh );
            if (showProgress) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem( R.id.refresh );
        }
        return super.onCreateOptionsMenu( menu );
    }

    @Override
    public boolean onPrepareOptionsMenu( Menu menu ) {
        return super.onPrepareOptionsMenu( menu );
    }

    /**
     * Cancels the track info task, drops the service reference and the pending track, and releases
     * the album art drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy( this );
        super.onDestroy();
        if (currentTask != null) {
            currentTask.cancel( true );
            currentTask = null;
        }
        pendingTrack = null;
        audioService = null;
        if (albumArtView != null) {
            albumArtView.setImageDrawable( null );
            albumArtView.setBackgroundDrawable( null );
            albumArtView = null;
        }
    }

    @Override
    protected void onListItemClick( ListView listView, View view, int position, long id ) {
        // Rows whose offset index is negative start nothing.
        int offsetPosition = position + positionOffset;
        if (offsetPosition >= 0) {
            playTrack( offsetPosition );
        }
        super.onListItemClick( listView, view, position, id );
    }

    /**
     * Refresh saves the list position before expanding, so the list can return there when the
     * expanded playlist redraws. The shuffle items leave handled false, so they also reach
     * ActionBarHelper and the superclass. The repeat items count as handled only when a playlist
     * exists.
     */
    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop :
                if (audioService != null) {
                    Intent intent = new Intent( audioService.getStopAction(), null, Radio57109.this,
                            audioService.getClass() );
                    startService( intent );
                }
                handled = true;
                break;
            case R.id.refresh :
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share :
                final Intent shareIntent = buildShareIntent();
                startActivity( shareIntent );
                handled = true;
                break;
            case R.id.shuffle_mode_on :
                setPlaylistMode( PlaylistMode.SHUFFLE, null );
                break;
            case R.id.shuffle_mode_off :
                setPlaylistMode( PlaylistMode.SEQUENTIAL, null );
                break;
            case R.id.repeat_mode_off :
                if (playlist != null) {
                    setRepeatMode( RepeatMode.OFF, null );
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single :
                if (playlist != null) {
                    setRepeatMode( RepeatMode.ONE_TRACK, null );
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all :
                if (playlist != null) {
                    setRepeatMode( RepeatMode.ALL_TRACKS, null );
                    handled = true;
                }
                break;
            case R.id.goto_current_track :
                Toast.makeText( this, R.string.no_current_track, Toast.LENGTH_LONG ).show();
                handled = true;
                break;
            default :
                break;
        }

        // Short-circuits, so the helper and the superclass run only for items not already handled.
        handled = handled || ActionBarHelper.handleOptionsItem( this, item ) || super.onOptionsItemSelected( item );

        return handled;
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause( this );
        super.onPause();
        // The position is saved on every pause, so refreshListAdapter finds it even after the
        // process is recreated.
        saveListPosition();
        retainingInstance = false;
    }

    /**
     * For track info, each metadata field shows its heading, divider and text only when non-empty,
     * and hides all three otherwise; an empty title shows track_has_no_title. For get-track-info,
     * it starts the lookup for pendingTrack: a stream task for live streams, a metadata task on
     * the asset file for bundled items, or a download info task otherwise.
     */
    @Override
    protected void onPrepareDialog( int id, Dialog dialog ) {
        super.onPrepareDialog( id, dialog );
        if (id == DIALOG_TRACK_INFO) {
            // The fields are filled only while the dialog is meant to be showing and its view
            // exists.
            if (showingTrackInfo && trackInfoView != null) {
                TextView tv = (TextView) trackInfoView.findViewById( R.id.title_text );
                if (tv != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        tv.setText( trackInfoTitle );
                    } else {
                        tv.setText( getString( R.string.track_has_no_title ) );
                    }
                }
                {
                    View artistHeading = trackInfoView.findViewById( R.id.artist_heading );
                    View artistLine = trackInfoView.findViewById( R.id.artist_line );
                    TextView tvArtist = (TextView) trackInfoView
                            .findViewById( R.id.artist_text );
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility( View.VISIBLE );
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility( View.VISIBLE );
                        }
                        if (tvArtist != null) {
                            tvArtist.setText( trackInfoArtist );
                            tvArtist.setVisibility( View.VISIBLE );
                        }
                    } else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility( View.GONE );
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility( View.GONE );
                        }
                        if (tvArtist != null) {
                            tvArtist.setVisibility( View.GONE );
                        }
                    }
                }
                {
                    View albumHeading = trackInfoView.findViewById( R.id.album_heading );
                    View albumLine = trackInfoView.findViewById( R.id.album_line );
                    TextView tvAlbum = (TextView) trackInfoView
                            .findViewById( R.id.album_text );
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility( View.VISIBLE );
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility( View.VISIBLE );
                        }
                        if (tvAlbum != null) {
                            tvAlbum.setText( trackInfoAlbum );
                            tvAlbum.setVisibility( View.VISIBLE );
                        }
                    } else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility( View.GONE );
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility( View.GONE );
                        }
                        if (tvAlbum != null) {
                            tvAlbum.setVisibility( View.GONE );
                        }
                    }
                }
                {
                    View yearHeading = trackInfoView.findViewById( R.id.year_heading );
                    View yearLine = trackInfoView.findViewById( R.id.year_line );
                    TextView tvYear = (TextView) trackInfoView.findViewById( R.id.year_text );
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility( View.VISIBLE );
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility( View.VISIBLE );
                        }
                        if (tvYear != null) {
                            tvYear.setText( trackInfoYear );
                            tvYear.setVisibility( View.VISIBLE );
                        }
                    } else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility( View.GONE );
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility( View.GONE );
                        }
                        if (tvYear != null) {
                            tvYear.setVisibility( View.GONE );
                        }
                    }
                }
                {
                    View shoutcastHeading = trackInfoView.findViewById( R.id.shoutcast_heading );
                    View shoutcastLine = trackInfoView.findViewById( R.id.shoutcast_line );
                    TextView tvShoutcast = (TextView) trackInfoView
                            .findViewById( R.id.shoutcast_text );
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility( View.VISIBLE );
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility( View.VISIBLE );
                        }
                        if (tvShoutcast != null) {
                            tvShoutcast.setText( trackInfoShoutcast );
                            tvShoutcast.setVisibility( View.VISIBLE );
                        }
                    } else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility( View.GONE );
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility( View.GONE );
                        }
                        if (tvShoutcast != null) {
                            tvShoutcast.setVisibility( View.GONE );
                        }
                    }
                }
                {
                    View descriptionHeading = trackInfoView
                            .findViewById( R.id.description_heading );
                    View descriptionLine = trackInfoView
                            .findViewById( R.id.description_line );
                    TextView tvDescription = (TextView) trackInfoView
                            .findViewById( R.id.description_text );
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility( View.VISIBLE );
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility( View.VISIBLE );
                        }
                        if (tvDescription != null) {
                            tvDescription.setText( trackInfoDescription );
                            tvDescription.setVisibility( View.VISIBLE );
                            ScrollView sv = (ScrollView) trackInfoView
                                    .findViewById( R.id.scrollview );
                            if (sv != null) {
                                // Posted so the scroll view runs the runnable after it has taken
                                // in the new text.
                                sv.post( new ScrollRunnable2( this, sv ) );
                            }
                        }
                    } else {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility( View.GONE );
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility( View.GONE );
                        }
                        if (tvDescription != null) {
                            tvDescription.setVisibility( View.GONE );
                        }
                    }
                }
            }
        } else if (id == DIALOG_GET_TRACK_INFO) {
            final AudioItem item = pendingTrack;
            if (item != null) {
                boolean isLiveStream = item.getSourceType().isLive();
                if (isLiveStream) {
                    pendingTrack = item;
                    MetadataDialogListener streamListener = new MetadataDialogListener( this, item );
                    LocalTrackInfoTask task = new LocalTrackInfoTask( streamListener );
                    currentTask = task;
                    task.execute( item.getUri() );
                } else {
                    pendingTrack = item;
                    TrackInfoDialogListener listener = new TrackInfoDialogListener( this, item );
                    if (item.isAsset()) {
                        MetadataTask task = new MetadataTask( listener );
                        currentTask = task;
                        try {
                            String fileName = item.getUri();
                            String audioFolder = playlist != null ? playlist.getFolder() : null;
                            // The asset path is folder/file when the playlist has a non-empty
                            // folder, and the file name alone otherwise; for example folder music
                            // and file a.mp3 give music/a.mp3.
                            String assetName = audioFolder != null && !"".equals( audioFolder )
                                    ? audioFolder + "/" + fileName : fileName;
                            task.execute( getAssets().openFd( assetName ) );
                        } catch (final IOException ioex) {
                            ioex.printStackTrace();
                            currentTask = null;
                            pendingTrack = null;
                            if (handler != null) {
                                handler.post( new MetadataResetRunnable( this, item ) );
                            }
                        }
                    } else {
                        DownloadInfoTask task = new DownloadInfoTask( listener );
                        currentTask = task;
                        task.execute( item.getUri() );
                    }
                }
            } else {
                if (handler != null) {
                    // With no pending track there is nothing to look up, so an error toast is
                    // posted.
                    handler.post( new ErrorToastRunnable2( this ) );
                }
            }
        }
    }

    /**
     * Only for resource-backed playlists, reads the manager's last status: after EXPANDED it
     * expands again, and after SAVED it reloads the file if it is no older than 86400000 ms. Any
     * other status leaves the playlist as it is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus currentStatus = Radio57109_PlaylistManager.readStatus( this );
            if (currentStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (currentStatus == PlaylistStatus.SAVED) {
                loadPlaylist( 86400000L );
            }
        }
    }

    @Override
    protected void onRestoreInstanceState( Bundle savedInstanceState ) {
        super.onRestoreInstanceState( savedInstanceState );
        savedListState = savedInstanceState.getParcelable( "listState" );
    }

    /**
     * Applies the restored list state once, then starts a fresh cache task, cancelling any one
     * still running from before.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (savedListState != null) {
            ListView v = getListView();
            v.onRestoreInstanceState( savedListState );
            savedListState = null;
        }
        ActivityTracker.onResume( this );
        // Reconciles the cache entries with storage and the player in the background.
        if (loadTask != null) {
            loadTask.cancel( true );
        }
        loadTask = new CacheSyncTaskAlt();
        loadTask.radio = this;
        loadTask.execute();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // The flag is set here and cleared again in onPause.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes every key that onCreate and onRestoreInstanceState read back. The dialog scroll
     * offset is taken from the view only while the dialog is showing; otherwise the last known
     * value is kept.
     */
    @Override
    public void onSaveInstanceState( Bundle outState ) {
        super.onSaveInstanceState( outState );
        ListView v = getListView();
        savedListState = v.onSaveInstanceState();
        outState.putParcelable( "listState", savedListState );
        // The key is written only when a lookup is pending, so onCreate reads null otherwise.
        if (pendingTrack != null) {
            outState.putParcelable( "GettingTrackInfo", pendingTrack );
        }
        outState.putBoolean( "ShowingTrackInfo", showingTrackInfo );
        if (showingTrackInfo && trackInfoView != null) {
            View sv = trackInfoView.findViewById( R.id.scrollview );
            if (sv != null) {
                trackInfoScrollY = sv.getScrollY();
                outState.putInt( "TrackInfoScrollY", trackInfoScrollY );
            }
        }
        outState.putString( "TrackInfoTitle", trackInfoTitle );
        outState.putString( "TrackInfoAlbum", trackInfoAlbum );
        outState.putString( "TrackInfoArtist", trackInfoArtist );
        outState.putString( "TrackInfoYear", trackInfoYear );
        outState.putString( "TrackInfoShoutcast", trackInfoShoutcast );
        outState.putString( "TrackInfoDescription", trackInfoDescription );
        outState.putBoolean( "StartProgressWhenActionReady", showProgress );
        outState.putBoolean( "NeedRefreshAction", needRefreshAction );
        outState.putBoolean( "PlaylistIsExpandable", playlistExpandable );
        outState.putString( "StatusText", statusText );
    }

    /**
     * Binds the audio service with a START intent unless it is already bound or binding, binds the
     * cache service if not bound, and registers each receiver once. onStop reverses all of this.
     * The closing updateNowPlaying refreshes the screen if the service is already present.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart( this );
        ActionBar actionBar = getSupportActionBar();
        ActionBarHelper.applyTheme( actionBar, themeStyle );

        // The default play mode is read again from preferences on every start.
        streamType = PodcastPreferences.getDefaultPlayMode( this );

        if (!serviceConnected && !serviceBinding) {
            serviceBinding = true;
            Intent startIntent = new Intent( "com.mivorio.dev315366.app339868.audio.action.START", null, this,
                    AudioService.class );
            startIntent.putExtra( "com.mivorio.dev315366.app339868.extra.PLAYER_TYPE", 3 );
            bindService( startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE );
        }
        if (!cacheServiceBound) {
            // bindService returns false when the service cannot be bound, and then onStop will not
            // unbind.
            cacheServiceBound = bindService( new Intent( this, AudioCacheService.class ),
                    audioCacheServiceConnection, Context.BIND_AUTO_CREATE );
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev315366.app339868.broadcast.STATE_CHANGED" );
            filter.addAction( "com.mivorio.dev315366.app339868.broadcast.NOW_PLAYING_TEXT_CHANGED" );
            filter.addAction( "com.mivorio.dev315366.app339868.broadcast.POSITION_CHANGED" );
            filter.addAction( "com.mivorio.dev315366.app339868.broadcast.TRACK_CHANGED" );
            filter.addAction( "com.mivorio.dev315366.app339868.broadcast.ERROR" );
            filter.addCategory( Intent.CATEGORY_DEFAULT );
            audioServiceReceiver = new Radio57109$AudioServiceReceiver( this );
            if (audioServiceReceiver != null) {
                registerReceiver( audioServiceReceiver, filter );
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev315366.app339868.SetRingtoneService.RINGTONE_SET" );
            filter.addAction( "com.mivorio.dev315366.app339868.SetRingtoneService.ERROR" );
            filter.addCategory( Intent.CATEGORY_DEFAULT );
            setRingtoneReceiver = new Radio57109$SetRingtoneReceiver( this );
            if (setRingtoneReceiver != null) {
                registerReceiver( setRingtoneReceiver, filter );
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev315366.app339868.Radio57109.PlaylistManager.broadcast.PLAYLIST_LOADED" );
            filter.addAction( "com.mivorio.dev315366.app339868.Radio57109.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
            filter.addAction( "com.mivorio.dev315366.app339868.Radio57109.PlaylistManager.broadcast.PLAYLIST_SAVED" );
            filter.addAction( "com.mivorio.dev315366.app339868.Radio57109.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
            filter.addAction( "com.mivorio.dev315366.app339868.Radio57109.PlaylistManager.broadcast.ERROR" );
            filter.addCategory( Intent.CATEGORY_DEFAULT );
            playlistManagerReceiver = new Radio57109$PlaylistManagerReceiver( this );
            if (playlistManagerReceiver != null) {
                registerReceiver( playlistManagerReceiver, filter );
            }
        }
        // With no service yet, this does nothing, and the receivers and the connection update the
        // screen later.
        updateNowPlaying();
    }

    /**
     * Saves the playlist unless the manager is already saving or expanding, then cancels the cache
     * task, unbinds both services, unregisters the receivers and drops cached view references so
     * the next start looks them up again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && !Radio57109_PlaylistManager.isSavingOrExpanding( this )) {
            savePlaylist();
        }
        if (loadTask != null) {
            loadTask.cancel( true );
            loadTask = null;
        }
        if (serviceConnected) {
            unbindService( audioServiceConnection );
            serviceConnected = false;
            // Clearing both flags lets the next onStart bind again.
            serviceBinding = false;
        }
        if (cacheServiceBound) {
            unbindService( audioCacheServiceConnection );
            cacheServiceBound = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver( audioServiceReceiver );
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            unregisterReceiver( setRingtoneReceiver );
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver( playlistManagerReceiver );
            playlistManagerReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        // The spinner is hidden, so a stopped screen never keeps the refresh animation.
        hideRefreshProgress();
        ActivityTracker.onStop( this );
    }

    @Override
    protected void onUserLeaveHint() {
        // Nothing to do when the user leaves the activity.
    }

    // Helpers used by the receivers, connections and listeners of this activity.

    static String formatPosition( int position ) {
        return TimeFormatter.format( position );
    }

    static void updateList( Radio57109 activity, ListView listView ) {
        activity.refreshListAdapter( listView );
    }

    /**
     * True only with a bound cache service, a non-empty URI and an existing file at the path the
     * cache service gives for that URI.
     */
    static boolean isCached( Radio57109 activity, String uri ) {
        return activity.audioCacheService != null && uri != null && uri.length() > 0
                && new File( activity.audioCacheService.getCachedFilePath( uri ) ).exists();
    }

    // Moves the current track of the new playlist to the track the service is playing.
    static void syncServicePlaylist( Radio57109 activity, Playlist playlist ) {
        // If the service has no playlist, it just receives the new one. If it holds the activity's
        // old playlist, the player state is copied first. If it holds another playlist that
        // matches the new one, the index comes from the service's playlist; when that index is -1
        // or names a different item than the service plays, it is looked up in the new playlist by
        // item and then by URI. An invalid index is skipped. If the service's playlist matches
        // neither, the method returns without touching the service.
        if (activity.audioService != null && playlist != null) {
            Playlist current = activity.audioService.getPlaylist();
            if (current != null) {
                if (!current.matches( activity.playlist )) {
                    if (!current.matches( playlist )) {
                        return;
                    }
                    int index = current.getCurrentIndex();
                    if (index == -1
                            || !AudioItem.isSame( current.getItem( index ), activity.audioService.getCurrentItem() )) {
                        AudioItem item = activity.audioService.getCurrentItem();
                        if (item != null) {
                            index = playlist.indexOf( item );
                            if (index == -1) {
                                index = playlist.indexOf( item.getUri() );
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (playlist.isValidIndex( index )) {
                        playlist.setCurrentIndex( index );
                    }
                }
                playlist.setPlayerState( activity.audioService.getState() );
            }
            activity.audioService.setPlaylist( playlist );
            activity.audioService.refreshPlaylist();
        }
    }

    static void showPlaying( Radio57109 activity, boolean playing ) {
        activity.updatePlayPauseButtons( playing );
    }

    static AudioItem clearPendingTrack( Radio57109 activity ) {
        activity.pendingTrack = null;
        return null;
    }

    static int resetTrackInfoScroll( Radio57109 activity ) {
        activity.trackInfoScrollY = 0;
        return 0;
    }

    static RepeatMode defaultRepeatMode() {
        return RepeatMode.OFF;
    }

    static TrackInfoTask clearCurrentTask( Radio57109 activity ) {
        activity.currentTask = null;
        return null;
    }

    static void showTrackTitle( Radio57109 activity, String title ) {
        activity.setTrackTitle( title );
    }

    static void showTime( Radio57109 activity, String text ) {
        activity.setTimeText( text );
    }

    static void showTimeSteady( Radio57109 activity ) {
        // Stops the ticker and makes the time visible, but only when the time view has already
        // been looked up.
        if (activity.positionUpdater != null && activity.timeCurrentView != null) {
            activity.positionUpdater.stop();
            activity.timeCurrentView.setVisibility( View.VISIBLE );
        }
    }

    static void resetPosition( Radio57109 activity ) {
        // The seek bar is looked up lazily here, so this is the place that fills the field again
        // after onStop cleared it.
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar) activity.findViewById( R.id.seekbar );
        }
        if (activity.seekBar != null) {
            activity.seekBar.setProgress( 0 );
        }
        activity.setTimeText( "0:00" );
    }

    static void blinkTime( Radio57109 activity ) {
        if (activity.positionUpdater != null) {
            activity.positionUpdater.start();
        }
    }

    static void playFirstTrack( Radio57109 activity ) {
        // Same precondition as playTrack: the list adapter must already exist.
        activity.playTrack( 0 );
    }

    static boolean clearListNeedsUpdate( Radio57109 activity ) {
        activity.listNeedsUpdate = false;
        return false;
    }

    static ArtworkLoadTask clearExpandTask( Radio57109 activity ) {
        activity.expandTask = null;
        return null;
    }
}
