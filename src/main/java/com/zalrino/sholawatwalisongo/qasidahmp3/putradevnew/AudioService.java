package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;

/**
 * The one player that all three screens share. The screens bind to it (action START), hand it their
 * playlist with setPlaylist and send it commands with startService (getPlayAction() and the others).
 * It plays the playlist's items with a MediaPlayer: assets from the playlist's folder, local files by
 * path, remote files and live streams by URL. Every change is broadcast, with CATEGORY_DEFAULT, under
 * the names the screens' receivers register.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String PREFIX = "com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.";

    private static final String ACTION_PLAY = PREFIX + "audio.action.PLAY";
    private static final String ACTION_PAUSE = PREFIX + "audio.action.PAUSE";
    private static final String ACTION_STOP = PREFIX + "audio.action.STOP";
    private static final String ACTION_NEXT = PREFIX + "audio.action.NEXT";
    private static final String ACTION_PREVIOUS = PREFIX + "audio.action.PREVIOUS";

    private static final String BROADCAST_STATE_CHANGED = PREFIX + "broadcast.STATE_CHANGED";
    private static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED";
    private static final String BROADCAST_POSITION_CHANGED = PREFIX + "broadcast.POSITION_CHANGED";
    private static final String BROADCAST_TRACK_CHANGED = PREFIX + "broadcast.TRACK_CHANGED";
    private static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";

    private static final String EXTRA_TRACK_INDEX = PREFIX + "extra.TRACK_INDEX";
    private static final String EXTRA_PLAYER_TYPE = PREFIX + "extra.PLAYER_TYPE";
    private static final String EXTRA_STATE = PREFIX + "extra.STATE";
    private static final String EXTRA_NOW_PLAYING_TEXT = PREFIX + "extra.NOW_PLAYING_TEXT";
    private static final String EXTRA_SEEK_POSITION = PREFIX + "extra.SEEK_POSITION";
    private static final String EXTRA_ERROR_MESSAGE = PREFIX + "extra.ERROR_MESSAGE";

    /** A new player for each track; null while nothing is loaded. */
    private MediaPlayer player;
    /** True once the player has prepared its source. */
    private boolean prepared;
    private PlayerState state = PlayerState.Stopped;
    /** The playlist the screens handed over (the same instance), or null. */
    private Playlist playlist;
    /** The item given to the player and the playlist it came from; null when stopped. */
    private AudioItem currentItem;
    private Playlist currentItemPlaylist;
    private String nowPlayingText = "";
    /** Used only while there is no playlist; otherwise the playlist's own mode is used. */
    private RepeatMode repeatMode = RepeatMode.OFF;

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    /**
     * Runs the command named by the intent's action. TRACK_INDEX -1 (or missing) plays the
     * playlist's current index, or its first track in play order when it has none.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_PLAY.equals(action)) {
            play(intent.getIntExtra(EXTRA_TRACK_INDEX, -1));
        }
        else if (ACTION_PAUSE.equals(action)) {
            pause();
        }
        else if (ACTION_STOP.equals(action)) {
            stop();
        }
        else if (ACTION_NEXT.equals(action)) {
            move(playlist != null && playlist.next(AdvanceMode.MANUAL));
        }
        else if (ACTION_PREVIOUS.equals(action)) {
            move(playlist != null && playlist.previous());
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        state = PlayerState.Stopped;
        super.onDestroy();
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }

    /**
     * Keeps the given instance (null allowed). What is playing goes on playing until the next command.
     */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    /**
     * Re-reads the playlist after its order or items changed: when it is the playlist of the loaded
     * track, its cursor is put back on that track and it takes the player's state.
     */
    public void reloadPlaylist() {
        if (playlist != null && currentItem != null && playlist.isSamePlaylist(currentItemPlaylist)) {
            currentItemPlaylist = playlist;
            int index = playlist.indexOf(currentItem);
            if (index >= 0) {
                playlist.setCurrentIndex(index);
            }
            playlist.setPlayerState(state);
        }
    }

    /**
     * Sets the playlist's cursor, unless a track of it is loaded: then the cursor stays on that track.
     */
    public void setCurrentIndex(int index) {
        if (playlist != null && (currentItem == null || !playlist.isSamePlaylist(currentItemPlaylist))) {
            playlist.setCurrentIndex(index);
        }
    }

    /**
     * The screens clear this before a command of their own. The service resumes nothing by itself
     * (it has no interruptions to come back from), so there is nothing to turn off.
     */
    public void setAutoResume(boolean autoResume) {
    }

    public PlayerState getPlayerState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PlayerState.Playing;
    }

    public boolean isPaused() {
        return state == PlayerState.Paused;
    }

    public boolean isStopped() {
        return state == PlayerState.Stopped;
    }

    /** True while a network item (not an asset or local file) is loaded. */
    public boolean isStreaming() {
        return currentItem != null && !currentItem.getTrackType().isLocal();
    }

    /** True when a track is prepared, so duration and position mean something. */
    public boolean hasTrack() {
        return player != null && prepared && state != PlayerState.Stopped;
    }

    /** "Title (artist, album, year)" of the loaded track; "" when nothing is loaded. */
    public String getNowPlayingText() {
        return nowPlayingText;
    }

    /** The loaded track, or null when stopped. */
    public AudioItem getCurrentItem() {
        return currentItem;
    }

    /** Duration in ms; -1 when unknown (nothing prepared, or a live stream). */
    public int getDuration() {
        if (!hasTrack() || currentItem.getTrackType().isLive()) {
            return -1;
        }
        int duration = player.getDuration();
        return duration > 0 ? duration : -1;
    }

    /** Position in ms; -1 when nothing is prepared. */
    public int getCurrentPosition() {
        return hasTrack() ? player.getCurrentPosition() : -1;
    }

    /**
     * Seeks the prepared track (not a live stream) and broadcasts the new position.
     */
    public void seekTo(int ms) {
        if (hasTrack() && !currentItem.getTrackType().isLive()) {
            player.seekTo(ms);
            Intent intent = newBroadcast(BROADCAST_POSITION_CHANGED);
            intent.putExtra(EXTRA_SEEK_POSITION, ms);
            sendBroadcast(intent);
        }
    }

    public void setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
    }

    public RepeatMode getRepeatMode() {
        return playlist != null ? playlist.getRepeatMode() : repeatMode;
    }

    public PlaylistMode getPlaylistMode() {
        return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
    }

    /**
     * Plays the item at index (-1: the playlist's current index). The paused current track resumes;
     * the track already playing or preparing is left alone.
     */
    private void play(int index) {
        if (playlist == null) {
            return;
        }
        if (index == -1) {
            // With no current track, Play starts the first one in play order.
            if (playlist.getCurrentIndex() == -1) {
                playlist.next(AdvanceMode.MANUAL);
            }
            index = playlist.getCurrentIndex();
        }
        AudioItem item = playlist.getItem(index);
        if (item == null) {
            return;
        }
        playlist.setCurrentIndex(index);
        boolean loaded = currentItem != null && playlist.isSamePlaylist(currentItemPlaylist) && AudioItem.isSame(item, currentItem);
        if (loaded && state == PlayerState.Paused) {
            if (prepared) {
                player.start();
                setState(PlayerState.Playing);
            }
            else {
                setState(PlayerState.Preparing);
            }
        }
        else if (!loaded) {
            load(item);
        }
    }

    /** Pauses playing; a track still preparing stays paused once prepared. */
    private void pause() {
        if (state == PlayerState.Playing) {
            player.pause();
            setState(PlayerState.Paused);
        }
        else if (state == PlayerState.Preparing) {
            setState(PlayerState.Paused);
        }
    }

    /** Releases the player and broadcasts Stopped. */
    private void stop() {
        releasePlayer();
        nowPlayingText = "";
        setState(PlayerState.Stopped);
        currentItem = null;
        currentItemPlaylist = null;
        stopSelf();
    }

    /**
     * After NEXT or PREVIOUS moved the cursor: the new current item is played unless the player is
     * stopped, when only TRACK_CHANGED is sent.
     */
    private void move(boolean moved) {
        if (moved) {
            if (state != PlayerState.Stopped) {
                load(playlist.getCurrentItem());
            }
            else {
                sendBroadcast(newBroadcast(BROADCAST_TRACK_CHANGED));
            }
        }
    }

    /**
     * Gives the item to a new player and prepares it asynchronously. The now-playing text is
     * broadcast before Preparing, since the receivers read it then.
     */
    private void load(AudioItem item) {
        releasePlayer();
        currentItem = item;
        currentItemPlaylist = playlist;
        nowPlayingText = describe(item);
        sendBroadcast(newBroadcast(BROADCAST_TRACK_CHANGED));
        Intent broadcast = newBroadcast(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
        broadcast.putExtra(EXTRA_NOW_PLAYING_TEXT, nowPlayingText);
        sendBroadcast(broadcast);
        MediaPlayer mp = new MediaPlayer();
        player = mp;
        mp.setOnPreparedListener(this);
        mp.setOnCompletionListener(this);
        mp.setOnErrorListener(this);
        try {
            if (item.getTrackType() == TrackType.ASSET) {
                AssetFileDescriptor afd = getAssets().openFd(playlist.getFolder() + "/" + item.getUri());
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        mp.setDataSource(afd);
                    }
                    else {
                        mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    }
                }
                finally {
                    closeQuietly(afd);
                }
            }
            else {
                mp.setDataSource(item.getUri());
            }
            setState(PlayerState.Preparing);
            mp.prepareAsync();
        }
        catch (Exception e) {
            fail(item);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp == player) {
            prepared = true;
            if (state == PlayerState.Preparing) {
                mp.start();
                setState(PlayerState.Playing);
            }
        }
    }

    /**
     * End of track: the playlist's next item by its repeat and shuffle rules, or stop after the last.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp == player) {
            if (playlist != null && playlist.isSamePlaylist(currentItemPlaylist) && playlist.next(AdvanceMode.AUTOMATIC)) {
                load(playlist.getCurrentItem());
            }
            else {
                stop();
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp == player) {
            fail(currentItem);
        }
        return true;
    }

    /** Stops, then broadcasts ERROR (after Stopped, so the receivers keep the message shown). */
    private void fail(AudioItem item) {
        String title = item != null ? describe(item) : "";
        stop();
        Intent intent = newBroadcast(BROADCAST_ERROR);
        intent.putExtra(EXTRA_ERROR_MESSAGE, getString(R.string.unable_to_play, title));
        sendBroadcast(intent);
    }

    /** The player keeps its own copy of the descriptor, so failing to close ours does not stop playback. */
    private static void closeQuietly(AssetFileDescriptor afd) {
        try {
            afd.close();
        }
        catch (Exception e) {
            // Nothing to do: the source is set already.
        }
    }

    private void releasePlayer() {
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /** Sets the state, copies it into the playlist and broadcasts STATE_CHANGED. */
    private void setState(PlayerState newState) {
        state = newState;
        if (playlist != null && playlist.isSamePlaylist(currentItemPlaylist)) {
            playlist.setPlayerState(newState);
        }
        Intent intent = newBroadcast(BROADCAST_STATE_CHANGED);
        intent.putExtra(EXTRA_STATE, newState.name());
        intent.putExtra(EXTRA_PLAYER_TYPE, 0);
        sendBroadcast(intent);
    }

    private Intent newBroadcast(String action) {
        Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(getPackageName());
        return intent;
    }

    /** The title (or the last part of the uri), plus "(artist, album, year)" for the parts known. */
    private static String describe(AudioItem item) {
        String text = item.getTitle();
        if (text == null || text.length() == 0) {
            String uri = item.getUri() != null ? item.getUri() : "";
            text = uri.substring(uri.lastIndexOf('/') + 1);
        }
        StringBuilder parts = new StringBuilder();
        for (String part : new String[] { item.getArtist(), item.getAlbum(), item.getYear() }) {
            if (part != null && part.length() > 0) {
                parts.append(parts.length() > 0 ? ", " : "").append(part);
            }
        }
        return parts.length() > 0 ? text + " (" + parts + ")" : text;
    }
}
