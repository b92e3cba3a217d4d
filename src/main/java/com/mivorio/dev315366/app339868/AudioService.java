package com.mivorio.dev315366.app339868;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.IOException;

/**
 * Plays the tracks of the Playlist a station screen hands it, one android.media.MediaPlayer per
 * track (AudioPlayer): an ASSET from the playlist's asset folder, anything else from its URL.
 * Screens bind it (ServiceBinder) to read its state and send it commands as started-service
 * intents (get*Action()). It keeps the playlist's current index and player state in step with
 * what it plays, holds audio focus while playing, shows a notification, and broadcasts its state,
 * position, now-playing text, track changes and errors. For a live stream the now-playing text is
 * the stream's ICY title (IcyMetadataTask). SoundboardService is this service with its own action
 * strings and no broadcasts.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MetadataListener {

    private static final String PREFIX = "com.mivorio.dev315366.app339868.";

    static final String ACTION_START = PREFIX + "audio.action.START";
    static final String ACTION_PLAY = PREFIX + "audio.action.PLAY";
    static final String ACTION_PAUSE = PREFIX + "audio.action.PAUSE";
    static final String ACTION_STOP = PREFIX + "audio.action.STOP";
    static final String ACTION_SKIP = PREFIX + "audio.action.SKIP";
    static final String ACTION_PREVIOUS = PREFIX + "audio.action.PREVIOUS";
    static final String ACTION_REWIND = PREFIX + "audio.action.REWIND";
    static final String ACTION_URL = PREFIX + "audio.action.URL";
    static final String ACTION_PAUSE_IF_PLAYING = PREFIX + "audio.action.PAUSE_IF_PLAYING";
    static final String ACTION_PLAY_IF_PAUSED = PREFIX + "audio.action.PLAY_IF_PAUSED";

    static final String BROADCAST_STATE_CHANGED = PREFIX + "broadcast.STATE_CHANGED";
    static final String BROADCAST_POSITION_CHANGED = PREFIX + "broadcast.POSITION_CHANGED";
    static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED =
            PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED";
    static final String BROADCAST_TRACK_CHANGED = PREFIX + "broadcast.TRACK_CHANGED";
    static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";

    static final String EXTRA_TRACK_INDEX = PREFIX + "extra.TRACK_INDEX";
    static final String EXTRA_PLAYER_TYPE = PREFIX + "extra.PLAYER_TYPE";
    static final String EXTRA_AUDIO_ITEM = PREFIX + "extra.AUDIO_ITEM";
    static final String EXTRA_STATE = PREFIX + "extra.STATE";
    static final String EXTRA_SEEK_POSITION = PREFIX + "extra.SEEK_POSITION";
    static final String EXTRA_NOW_PLAYING_TEXT = PREFIX + "extra.NOW_PLAYING_TEXT";
    static final String EXTRA_ERROR_MESSAGE = PREFIX + "extra.ERROR_MESSAGE";

    /** Volume while another app may play over this one ("duck"). */
    private static final float DUCK_VOLUME = 0.1f;
    /** How long IcyMetadataTask may read a stream's headers. */
    private static final long ICY_TIMEOUT_MILLIS = 10000L;
    /** How often a live stream's title is read again while it plays. */
    private static final long ICY_REFRESH_MILLIS = 30000L;
    private static final String CHANNEL_ID = "playback";

    PlayerState playerState = PlayerState.Stopped;
    AudioFocus audioFocus = AudioFocus.NoFocusNoDuck;
    AudioFocusHelper audioFocusHelper;
    /** The loaded track's player, or null when stopped. */
    AudioPlayer player;

    private Playlist playlist;
    /** The track loaded in the player (null when stopped) and its index in the playlist, or -1. */
    private AudioItem currentItem;
    private int currentIndex = -1;
    private String nowPlayingText = "";
    /** Set when playback paused because another app took audio focus for a while. */
    private boolean autoPlay;
    /** The PLAYER_TYPE the screens bind and play with; it travels in STATE_CHANGED. */
    private int playerType;
    private IcyMetadataTask icyTask;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable icyRefresh = new Runnable() {
        @Override
        public void run() {
            if (playerState == PlayerState.Playing || playerState == PlayerState.Preparing) {
                fetchStreamTitle();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        audioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null) {
            playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
        }
        return new ServiceBinder(this);
    }

    /** Null intents and unknown actions (START among them) are ignored. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_PLAY.equals(action)) {
                startPlayback(intent);
            }
            else if (ACTION_PAUSE.equals(action)) {
                pause(true);
            }
            else if (ACTION_STOP.equals(action)) {
                stop();
            }
            else if (ACTION_SKIP.equals(action)) {
                skip();
            }
            else if (ACTION_PREVIOUS.equals(action)) {
                previous();
            }
            else if (ACTION_REWIND.equals(action)) {
                rewind();
            }
            else if (ACTION_URL.equals(action)) {
                playUrl(intent);
            }
            else if (ACTION_PAUSE_IF_PLAYING.equals(action)) {
                pauseIfPlaying();
            }
            else if (ACTION_PLAY_IF_PAUSED.equals(action)) {
                playIfPaused(intent);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        closePlayer();
        currentItem = null;
        setPlayerState(PlayerState.Stopped);
        giveUpAudioFocus();
        stopForegroundCompat(true);
        super.onDestroy();
    }

    // Commands.

    /**
     * PLAY: plays the track at TRACK_INDEX. Without an index (or -1) a paused track resumes,
     * otherwise the playlist's current track plays (the first when it has none). The track that
     * is already loaded keeps playing, or resumes when paused.
     */
    void startPlayback(Intent intent) {
        playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
        int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
        if (index == -1 && playerState == PlayerState.Paused) {
            resume();
            return;
        }
        if (playlist == null || playlist.size() == 0) {
            return;
        }
        if (index == -1) {
            index = playlist.getCurrentIndex() != -1 ? playlist.getCurrentIndex() : 0;
        }
        if (index == currentIndex && currentItem != null
                && currentItem.isSameAs(playlist.getItem(index))) {
            resume();
            return;
        }
        playIndex(index);
    }

    /** Takes audio focus for the music stream unless it is held already. */
    void requestAudioFocus() {
        if (audioFocus != AudioFocus.Focused && audioFocusHelper != null
                && audioFocusHelper.requestFocus(AudioManager.STREAM_MUSIC)) {
            audioFocus = AudioFocus.Focused;
        }
    }

    /**
     * Pauses a playing track. byUser is false when another app took audio focus for a while:
     * playback then resumes when focus comes back (autoPlay).
     */
    void pause(boolean byUser) {
        if (playerState != PlayerState.Playing || player == null) {
            return;
        }
        player.pause();
        autoPlay = !byUser;
        setPlayerState(PlayerState.Paused);
        stopForegroundCompat(false);
        updateNotification(getNowPlayingText());
        onPlaybackPaused();
    }

    /** Releases the player and the notification; the playlist keeps its current index. */
    void stop() {
        closePlayer();
        currentItem = null;
        nowPlayingText = "";
        autoPlay = false;
        setPlayerState(PlayerState.Stopped);
        currentIndex = -1;
        giveUpAudioFocus();
        stopForegroundCompat(true);
        onPlaybackReset();
        stopSelf();
    }

    /**
     * Next track (Playlist.advance, MANUAL); stops after the last one unless the playlist
     * repeats.
     */
    void skip() {
        if (playlist == null || playlist.size() == 0) {
            return;
        }
        if (currentIndex != -1) {
            playlist.setCurrentIndex(currentIndex);
        }
        if (playlist.advance(AdvanceReason.MANUAL)) {
            playIndex(playlist.getCurrentIndex());
        }
        else {
            stop();
        }
    }

    /** Previous track (Playlist.moveToPrevious). */
    void previous() {
        if (playlist == null || playlist.size() == 0) {
            return;
        }
        if (currentIndex != -1) {
            playlist.setCurrentIndex(currentIndex);
        }
        if (playlist.moveToPrevious()) {
            playIndex(playlist.getCurrentIndex());
        }
    }

    /**
     * Takes the loaded track back to its start, keeping it playing or paused. A track that can't
     * seek (a live stream, or one still preparing) is left alone.
     */
    public void rewind() {
        if (player != null && player.supports(MediaCommand.SEEK_TO)) {
            player.seekTo(0);
            onPositionChanged(String.valueOf(currentIndex), 0L);
        }
    }

    /**
     * URL: plays the intent's data URI, as the playlist's track with that URI when it has one,
     * otherwise as a remote file of its own.
     */
    void playUrl(Intent intent) {
        Uri data = intent.getData();
        if (data == null) {
            return;
        }
        String url = data.toString();
        int index = playlist != null ? playlist.indexOf(url) : -1;
        if (index != -1) {
            playIndex(index);
            return;
        }
        currentIndex = -1;
        playItem(new AudioItem("", "", url, SourceType.STREAM), null);
    }

    void pauseIfPlaying() {
        if (playerState == PlayerState.Playing) {
            pause(true);
        }
    }

    /**
     * Resumes a paused track, provided it is the intent's AUDIO_ITEM (when one is given), so a
     * track changed in the meantime does not start.
     */
    @SuppressWarnings("deprecation")
    void playIfPaused(Intent intent) {
        if (playerState != PlayerState.Paused) {
            return;
        }
        AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        if (item == null || item.isSameAs(currentItem)) {
            resume();
        }
    }

    private void resume() {
        if (playerState != PlayerState.Paused || player == null) {
            return;
        }
        requestAudioFocus();
        autoPlay = false;
        setPlayerState(PlayerState.Playing);
        startForeground(getPlaybackCode(), buildNotification(getPlayingText()));
        startPlayer();
        if (currentItem != null && currentItem.getSourceType().isLive()) {
            fetchStreamTitle();
        }
    }

    private void playIndex(int index) {
        if (!playlist.isValidIndex(index)) {
            return;
        }
        playlist.setCurrentIndex(index);
        currentIndex = index;
        playItem(playlist.getItem(index), playlist.getFolder());
    }

    /** Loads the item into a new player and prepares it; onPrepared starts it. */
    private void playItem(AudioItem item, String folder) {
        closePlayer();
        requestAudioFocus();
        autoPlay = false;
        currentItem = item;
        nowPlayingText = item.toString();
        setPlayerState(PlayerState.Preparing);
        onTrackChanged(String.valueOf(currentIndex));
        player = new AudioPlayer(this, this, this, this);
        try {
            player.setSource(this, item, folder);
        }
        catch (IOException e) {
            playbackFailed(item);
            return;
        }
        startForeground(getPlaybackCode(), buildNotification(nowPlayingText));
        player.prepareAsync();
        if (item.getSourceType().isLive()) {
            fetchStreamTitle();
        }
    }

    /**
     * Starts (or, after a focus change, re-levels) the prepared player as audio focus allows:
     * without focus it pauses until focus comes back, with "duck" focus it plays quietly.
     */
    void startPlayer() {
        if (player == null || !player.isPrepared()) {
            return;
        }
        if (audioFocus == AudioFocus.NoFocusNoDuck) {
            pause(false);
            return;
        }
        player.setVolume(audioFocus == AudioFocus.NoFocusCanDuck ? DUCK_VOLUME : 1.0f);
        if (!player.isPlaying()) {
            boolean resumed = player.hasStarted();
            player.start();
            if (resumed) {
                onPlaybackResumed();
            }
            else {
                onPlaybackStarted();
            }
        }
    }

    /** The state is set to Playing before the notification is updated and the player starts. */
    @Override
    public void onPrepared(MediaPlayer mp) {
        setPlayerState(PlayerState.Playing);
        updateNotification(getPlayingText());
        startPlayer();
    }

    /**
     * A finished track moves the playlist on (COMPLETED) and plays the next, or stops at the
     * end.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (playlist != null && currentIndex != -1) {
            playlist.setCurrentIndex(currentIndex);
            if (playlist.advance(AdvanceReason.COMPLETED)) {
                playIndex(playlist.getCurrentIndex());
                return;
            }
        }
        stop();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        playbackFailed(currentItem);
        return true;
    }

    /** The source could not be played: stops, then broadcasts ERROR naming the track. */
    private void playbackFailed(AudioItem item) {
        String title = item != null ? item.toString() : "";
        stop();
        onPlaybackError(getString(R.string.unable_to_play, title));
    }

    /** Keeps the playlist's player state in step; a track from elsewhere leaves it Stopped. */
    void setPlayerState(PlayerState state) {
        playerState = state;
        if (playlist != null) {
            playlist.setPlayerState(currentIndex != -1 ? state : PlayerState.Stopped);
        }
    }

    private void closePlayer() {
        handler.removeCallbacks(icyRefresh);
        if (icyTask != null) {
            icyTask.cancel(true);
            icyTask = null;
        }
        if (player != null) {
            player.release();
            player = null;
        }
    }

    // Audio focus, told by AudioFocusHelper.

    void onGainedAudioFocus() {
        audioFocus = AudioFocus.Focused;
        if (playerState == PlayerState.Playing) {
            startPlayer();
        }
        else if (playerState == PlayerState.Paused && autoPlay) {
            resume();
        }
    }

    /**
     * A loss for a while (transientLoss) pauses until focus comes back; a lasting loss just
     * pauses.
     */
    void onLostAudioFocus(boolean canDuck, boolean transientLoss) {
        audioFocus = canDuck ? AudioFocus.NoFocusCanDuck : AudioFocus.NoFocusNoDuck;
        if (playerState == PlayerState.Playing) {
            if (canDuck) {
                startPlayer();
            }
            else {
                pause(!transientLoss);
            }
        }
    }

    private void giveUpAudioFocus() {
        if (audioFocus != AudioFocus.NoFocusNoDuck && audioFocusHelper != null
                && audioFocusHelper.abandonFocus()) {
            audioFocus = AudioFocus.NoFocusNoDuck;
        }
    }

    // Notification.

    /** Id of the playback notification and request code of its play button. */
    int getPlaybackCode() {
        return 3;
    }

    /** Request code of the notification's pause button. */
    int getPauseCode() {
        return 4;
    }

    void updateNotification(String text) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(getPlaybackCode(), buildNotification(text));
        }
    }

    private String getPlayingText() {
        return getNowPlayingText() + " (" + getString(R.string.audio_notification_playing) + ")";
    }

    /** The track text, a pause button while playing or a play button while paused, and the app. */
    @SuppressWarnings("deprecation")
    private Notification buildNotification(String text) {
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(this, CHANNEL_ID) : new Notification.Builder(this);
        builder.setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setOngoing(playerState != PlayerState.Paused);
        int flags = Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0;
        if (playerState == PlayerState.Paused) {
            builder.addAction(android.R.drawable.ic_media_play,
                    getString(R.string.audio_notification_play),
                    PendingIntent.getService(this, getPlaybackCode(),
                            new Intent(getPlayAction(), null, this, getClass()), flags));
        }
        else {
            builder.addAction(android.R.drawable.ic_media_pause,
                    getString(R.string.audio_notification_pause),
                    PendingIntent.getService(this, getPauseCode(),
                            new Intent(getPauseAction(), null, this, getClass()), flags));
        }
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(this, 0, launch, flags));
        }
        return builder.build();
    }

    @SuppressWarnings("deprecation")
    private void stopForegroundCompat(boolean removeNotification) {
        stopForeground(removeNotification);
    }

    // Live stream titles.

    private void fetchStreamTitle() {
        handler.removeCallbacks(icyRefresh);
        if (icyTask != null) {
            icyTask.cancel(true);
        }
        icyTask = new IcyMetadataTask(this, ICY_TIMEOUT_MILLIS);
        icyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentItem.getUri());
    }

    /**
     * IcyMetadataTask's answer for the live stream playing: its title, or else the station's
     * name, becomes the now-playing text. It is asked again every ICY_REFRESH_MILLIS.
     */
    @Override
    public void onMetadata(String title, String stationName) {
        icyTask = null;
        if (currentItem == null || !currentItem.getSourceType().isLive()) {
            return;
        }
        String text = title != null && title.length() > 0 ? title : stationName;
        if (text != null && text.length() > 0 && !text.equals(nowPlayingText)) {
            nowPlayingText = text;
            broadcastNowPlayingText();
            if (playerState == PlayerState.Playing) {
                updateNotification(getPlayingText());
            }
        }
        handler.postDelayed(icyRefresh, ICY_REFRESH_MILLIS);
    }

    // Broadcasts, sent from the hooks SoundboardService leaves empty.

    /** A new track is loading: TRACK_CHANGED, STATE_CHANGED (Preparing) and its title. */
    protected void onTrackChanged(String trackNum) {
        broadcast(new Intent(BROADCAST_TRACK_CHANGED));
        broadcastState();
        broadcastNowPlayingText();
    }

    protected void onPlaybackStarted() {
        broadcastState();
    }

    protected void onPlaybackResumed() {
        broadcastState();
    }

    protected void onPlaybackPaused() {
        broadcastState();
    }

    /** Playback stopped and the player is released. */
    protected void onPlaybackReset() {
        broadcastState();
    }

    protected void onPositionChanged(String trackNum, long positionMillis) {
        Intent intent = new Intent(BROADCAST_POSITION_CHANGED);
        intent.putExtra(EXTRA_SEEK_POSITION, (int) positionMillis);
        broadcast(intent);
    }

    protected void onPlaybackError(String message) {
        Intent intent = new Intent(BROADCAST_ERROR);
        intent.putExtra(EXTRA_ERROR_MESSAGE, message);
        broadcast(intent);
    }

    private void broadcastState() {
        Intent intent = new Intent(BROADCAST_STATE_CHANGED);
        intent.putExtra(EXTRA_STATE, playerState.name());
        intent.putExtra(EXTRA_PLAYER_TYPE, playerType);
        broadcast(intent);
    }

    private void broadcastNowPlayingText() {
        Intent intent = new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
        intent.putExtra(EXTRA_NOW_PLAYING_TEXT, nowPlayingText);
        broadcast(intent);
    }

    private void broadcast(Intent intent) {
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    // Playlist.

    public Playlist getPlaylist() {
        return playlist;
    }

    /** Takes the playlist to play from and brings it in step with the loaded track. */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        refreshPlaylist();
    }

    /**
     * The playlist changed: finds the loaded track in it again and gives the playlist that index
     * and the player state (Stopped when the track is not one of its own).
     */
    public void refreshPlaylist() {
        if (playlist == null) {
            return;
        }
        int index = -1;
        if (currentItem != null) {
            index = currentItem.isSameAs(playlist.getItem(currentIndex))
                    ? currentIndex : playlist.indexOf(currentItem);
        }
        currentIndex = index;
        if (index != -1) {
            playlist.setCurrentIndex(index);
        }
        playlist.setPlayerState(index != -1 ? playerState : PlayerState.Stopped);
    }

    /**
     * With true, a track paused because another app took audio focus resumes when focus comes
     * back; screens pass false before their own commands, which cancels that.
     */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setRepeatMode(RepeatMode mode) {
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
    }

    // Queries.

    public PlayerState getState() {
        return playerState;
    }

    public boolean isPlaying() {
        return playerState == PlayerState.Playing;
    }

    public boolean isPaused() {
        return playerState == PlayerState.Paused;
    }

    public boolean isStopped() {
        return playerState == PlayerState.Stopped;
    }

    public boolean isPreparing() {
        return playerState == PlayerState.Preparing;
    }

    /** Nothing is loaded. */
    public boolean isIdle() {
        return playerState == PlayerState.Stopped;
    }

    /** A track is loaded: preparing, playing or paused. */
    public boolean isActive() {
        return playerState != PlayerState.Stopped;
    }

    /** The loaded track comes over the network (not an asset). */
    public boolean isStreaming() {
        return playerState != PlayerState.Stopped && currentItem != null && !currentItem.isAsset();
    }

    public boolean hasCurrentTrack() {
        return currentItem != null;
    }

    /** The track loaded in the player, or null when stopped. */
    public AudioItem getCurrentItem() {
        return currentItem;
    }

    /** The loaded track's title (for a live stream, its ICY title once known), or "". */
    public String getNowPlayingText() {
        return nowPlayingText;
    }

    /** Position in ms of the loaded track, or -1 when nothing is loaded or it is preparing. */
    public int getPosition() {
        return player != null ? player.getCurrentPosition() : -1;
    }

    public PlaylistMode getPlaylistMode() {
        return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
    }

    public PlaybackOrder getPlaybackOrder() {
        return PlaybackOrder.of(getPlaylistMode());
    }

    // Action strings, overridden by SoundboardService.

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getSkipAction() {
        return ACTION_SKIP;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }

    public String getRewindAction() {
        return ACTION_REWIND;
    }
}
