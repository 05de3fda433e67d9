/*
 * Tests bind AudioService as a screen would, send it command intents with send, and check its
 * getters and the broadcasts it sends, flattened by log into one string. ShadowMediaPlayer plays
 * only data sources registered here: the two asset tracks last 1000 ms and 2000 ms, and advancing
 * the looper clock with idle is what makes them end. send delivers one command and runs the tasks
 * already due, so that command's broadcasts are in sent before log reads them. log clears sent, so
 * each assertion sees only what happened since the previous call.
 */
package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

/**
 * AudioService bound as a screen binds it, driven by its command intents, watched through its
 * broadcasts. Robolectric's MediaPlayer plays the media info registered here.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    private static final String P = "com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.";
    /**
     * Source of the live stream tests; only the MediaInfo registered under this exact string
     * decides how it plays.
     */
    private static final String LIVE = "http://localhost:8089/live";

    private final List<Intent> sent = new ArrayList<Intent>();
    private Context ctx;
    private AudioService svc;

    @Before
    public void setUp() throws IOException {
        ctx = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter();
        for (String a : new String[] { "STATE_CHANGED", "NOW_PLAYING_TEXT_CHANGED", "POSITION_CHANGED", "TRACK_CHANGED", "ERROR" }) {
            filter.addAction(P + "broadcast." + a);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ctx.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                sent.add(i);
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
        // MediaInfo takes the duration and the preparation delay in milliseconds, so both assets
        // prepare at once and end after 1 s and 2 s.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ctx.getAssets().openFd("Audio146209/track1.wav")), new MediaInfo(1000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ctx.getAssets().openFd("Audio146209/track2.wav")), new MediaInfo(2000, 0));
        AudioService created = Robolectric.buildService(AudioService.class).create().get();
        // onBind returns a ServiceBinder; tests drive the instance it hands back.
        svc = (AudioService) ((ServiceBinder) created.onBind(new Intent(P + "audio.action.START"))).getService();
    }

    /** The screen's playlist: asset, asset, live stream, podcast feed. */
    private Playlist screenPlaylist() {
        // Index 0 and 1 are the assets, 2 the live stream, 3 the podcast feed, matching the
        // indexes the tests play.
        return new PlaylistBuilder(ctx).setId("Audio146209/playlist_x").setResources(ctx, R.array.Audio146209_track_files,
                R.array.Audio146209_track_titles, R.array.Audio146209_track_descriptions, R.array.Audio146209_track_types).build();
    }

    /** Two assets only, so the end of a track never reaches the network. */
    private Playlist twoAssets(RepeatMode repeat, PlaylistMode mode) {
        return new PlaylistBuilder("Audio146209/playlist_t", "T").setRepeatMode(repeat).setPlaylistMode(mode)
                .addTracks(new String[] { "track1.wav", "track2.wav" }, new String[] { "Track 1", "Track 2" },
                        new String[] { "", "" }, new String[] { "asset", "asset" }).build();
    }

    private void send(String action, int index) {
        // Tests pass -1 as the track index when a command names no particular track.
        Intent intent = new Intent(action, null, ctx, svc.getClass());
        intent.putExtra(P + "extra.TRACK_INDEX", index);
        svc.onStartCommand(intent, 0, 1);
        idle(0);
    }

    private void idle(int ms) {
        // idleFor moves the looper clock forward by ms and runs each task due in that span; 0 runs
        // only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The STATE extras of the STATE_CHANGED broadcasts, and ">text" / "!message" for the others. */
    private String log() {
        StringBuilder b = new StringBuilder();
        for (Intent i : sent) {
            // Strips P + "broadcast." to leave the short action name; TRACK_CHANGED broadcasts are
            // received but left out of the log.
            String a = i.getAction().substring(P.length() + "broadcast.".length());
            if (a.equals("STATE_CHANGED")) {
                b.append(i.getStringExtra(P + "extra.STATE")).append(' ');
            } else if (a.equals("NOW_PLAYING_TEXT_CHANGED")) {
                b.append('>').append(i.getStringExtra(P + "extra.NOW_PLAYING_TEXT")).append(' ');
            } else if (a.equals("ERROR")) {
                b.append('!').append(i.getStringExtra(P + "extra.ERROR_MESSAGE")).append(' ');
            } else if (a.equals("POSITION_CHANGED")) {
                // The -2 default tells a missing position apart from -1.
                b.append('@').append(i.getIntExtra(P + "extra.SEEK_POSITION", -2)).append(' ');
            }
        }
        sent.clear();
        return b.toString().trim();
    }

    @Test
    public void playPauseResumeStop() {
        svc.setPlaylist(screenPlaylist());
        send(svc.getPlayAction(), 0);
        // The now-playing text is sent first, then Preparing and Playing.
        assertEquals(">Track 1 Preparing Playing", log());
        assertTrue(svc.isPlaying() && svc.hasTrack());
        assertEquals(1000, svc.getDuration());
        assertEquals(0, svc.getCurrentPosition());
        // Playing again while the same track plays sends nothing.
        send(svc.getPlayAction(), 0);
        assertEquals("", log());
        send(svc.getPauseAction(), -1);
        assertEquals("Paused", log());
        send(svc.getPlayAction(), -1);
        assertEquals("Playing", log());
        send(svc.getStopAction(), -1);
        assertEquals("Stopped", log());
        assertTrue(svc.isStopped());
        // Once stopped there is no current item, and duration and position both read -1.
        assertEquals(-1, svc.getDuration());
        assertEquals(-1, svc.getCurrentPosition());
        assertNull(svc.getCurrentItem());
        // Play with no index after a stop starts again from Track 1.
        send(svc.getPlayAction(), -1);
        assertEquals(">Track 1 Preparing Playing", log());
    }

    @Test
    public void nextPreviousAndSeek() {
        Playlist playlist = screenPlaylist();
        svc.setPlaylist(playlist);
        send(svc.getPlayAction(), 0);
        send(svc.getNextAction(), -1);
        assertEquals(1, playlist.getCurrentIndex());
        assertEquals("Track 2", svc.getNowPlayingText());
        assertTrue(svc.isPlaying());
        // Discards the broadcasts from the play and next commands so the seek is seen alone.
        log();
        svc.seekTo(500);
        idle(0);
        assertEquals(500, svc.getCurrentPosition());
        assertEquals("@500", log());
        send(svc.getPreviousAction(), -1);
        assertEquals(0, playlist.getCurrentIndex());
        assertEquals(">Track 1 Preparing Playing", log());
        // Previous at index 0 changes nothing and sends nothing.
        send(svc.getPreviousAction(), -1);
        assertEquals("", log());
    }

    @Test
    public void liveStreamHasNoDurationAndNoSeek() {
        // The media is registered with a 60000 ms duration, yet the service reports -1 and the
        // seek sends no POSITION_CHANGED.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LIVE), new MediaInfo(60000, 0));
        svc.setPlaylist(screenPlaylist());
        send(svc.getPlayAction(), 2);
        assertTrue(svc.isPlaying() && svc.isStreaming());
        assertEquals(-1, svc.getDuration());
        svc.seekTo(100);
        idle(0);
        assertEquals(">Live stream Preparing Playing", log());
    }

    @Test
    public void sourceThatCannotBePlayedReportsError() {
        MediaInfo failing = new MediaInfo(60000, 0);
        // Schedules a player error 500 ms into playback, which idle(500) then reaches.
        failing.scheduleErrorAtOffset(500, 1, -1004);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LIVE), failing);
        svc.setPlaylist(screenPlaylist());
        send(svc.getPlayAction(), 2);
        idle(500);
        // The error stops playback and broadcasts a message naming the track's title.
        assertEquals(">Live stream Preparing Playing Stopped !Unable to play Live stream.", log());
        send(svc.getPlayAction(), 3);
        // The podcast feed fails before any Preparing is sent.
        assertEquals(">Podcast Stopped !Unable to play Podcast.", log());
        assertTrue(svc.isStopped());
    }

    @Test
    public void endOfTrackRepeatOffStopsAfterLast() {
        Playlist playlist = twoAssets(RepeatMode.OFF, PlaylistMode.SEQUENTIAL);
        svc.setPlaylist(playlist);
        send(svc.getPlayAction(), 0);
        // After 1000 ms Track 1 ends and the playlist moves on to index 1, which keeps playing.
        idle(1000);
        assertEquals(1, playlist.getCurrentIndex());
        assertTrue(svc.isPlaying());
        // Track 2 then ends after its 2000 ms and, with repeat off, playback stops.
        idle(2000);
        assertTrue(svc.isStopped());
        assertEquals(">Track 1 Preparing Playing >Track 2 Preparing Playing Stopped", log());
    }

    @Test
    public void endOfTrackRepeatOneAndAll() {
        Playlist playlist = twoAssets(RepeatMode.OFF, PlaylistMode.SEQUENTIAL);
        svc.setPlaylist(playlist);
        // Setting the repeat mode on the service overrides the playlist's OFF, so the end of Track
        // 1 replays index 0.
        svc.setRepeatMode(RepeatMode.ONE_TRACK);
        send(svc.getPlayAction(), 0);
        idle(1000);
        assertEquals(0, playlist.getCurrentIndex());
        assertEquals(">Track 1 Preparing Playing >Track 1 Preparing Playing", log());
        svc.setRepeatMode(RepeatMode.ALL_TRACKS);
        send(svc.getNextAction(), -1);
        // With all tracks repeating, the end of Track 2 wraps back to index 0 and playback
        // continues.
        idle(2000);
        assertEquals(0, playlist.getCurrentIndex());
        assertTrue(svc.isPlaying());
    }

    @Test
    public void endOfTrackFollowsShuffledOrder() {
        Playlist playlist = twoAssets(RepeatMode.OFF, PlaylistMode.SHUFFLE);
        svc.setPlaylist(playlist);
        // Starting at index 1, its end after 2000 ms leads to index 0, the only other track; after
        // that track ends, repeat off stops playback.
        send(svc.getPlayAction(), 1);
        idle(2000);
        assertEquals(0, playlist.getCurrentIndex());
        assertTrue(svc.isPlaying());
        idle(1000);
        assertFalse(svc.isPlaying());
    }
}
