/*
 * Runs the Audio146808 screen against one real AudioService whose binder is registered for
 * bindService. deliver hands the service the commands the screen starts, after each open, tap,
 * option and play. Every media source reports 60000 ms through ShadowMediaPlayer, so lengths and
 * times are fixed. Context entries are sent as RoboMenuItems whose group picks the action and
 * whose id is the row. The tests cover playback controls, modes, sharing, track info with its
 * progress dialog and cancel, ringtone requests and their refusals, the options menu, and leaving
 * another screen's playlist in place.
 */
package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import standin.StandInServers;

/**
 * Audio146808 end to end: the screen bound to a real AudioService, commands handed to it as the
 * system would. Its playlist (arrays): two assets, a remote file, a live stream.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio146808Test {
    /**
     * Extras for SetRingtoneService are keyed by this prefix plus the extra's name.
     */
    private static final String RINGTONE = "com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.SetRingtoneService.";
    /**
     * The remote item's url: the share text carries it, and the track info metadata is keyed by
     * it.
     */
    private static final String REMOTE = "http://localhost:8089/audio/remote1.mp3";
    private Application app;
    private AudioService service;
    private ActivityController<Audio146808> controller;
    private Audio146808 activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Each source, whatever it is, lasts 60000 ms, which becomes the bar maximum and is shown
        // as 1:00.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        service = Robolectric.buildService(AudioService.class).create().get();
        // bindService for AudioService returns this instance's binder, so the screen and the
        // asserts see the same service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                service.onBind(new Intent()));
    }

    @After
    public void tearDown() {
        // Drops the descriptor transform that the track info test installs, so later tests see
        // plain descriptor sources.
        DataSource.reset();
    }

    private void open() {
        controller = Robolectric.buildActivity(Audio146808.class).setup();
        activity = controller.get();
        deliver();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the AudioService commands the screen started to the service. */
    private void deliver() {
        // Idles first so that commands the screen posted have been started.
        idle();
        Intent intent;
        // Drains the whole queue: intents for any other component are dropped, so a test that
        // reads SetRingtoneService requests reads them before anything calls this.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (AudioService.class.getName().equals(intent.getComponent().getClassName())) {
                service.onStartCommand(intent, 0, 1);
            }
        }
        idle();
    }

    private void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds, idling between them; the final assert
        // fails the test if the condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The options menu as the window makes it: a real MenuBuilder handed to the panel calls. */
    private Menu menu() {
        try {
            // MenuBuilder is created by name through reflection; any failure becomes an
            // AssertionError, so callers need not declare checked exceptions.
            Menu menu = (Menu) Class.forName("com.android.internal.view.menu.MenuBuilder")
                    .getConstructor(Context.class).newInstance(activity);
            activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
            // onPreparePanel runs after creation so the items' checked and visible states match
            // what the screen would show.
            activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
            return menu;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private void option(int id) {
        // The item comes from a freshly prepared menu; deliver then hands any resulting command to
        // the service.
        activity.onOptionsItemSelected(menu().findItem(id));
        deliver();
    }

    /** A context-menu entry (group) on a row. */
    private void contextItem(int group, int row) {
        // The id carries the row and the group selects the entry: these tests use 1 to 3 for
        // ringtone, notification and alarm, 4 for share and 6 for track info.
        RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(group);
        activity.onContextItemSelected(item);
        idle();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        deliver();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private int icon(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private TextView infoView(int id) {
        // Managed dialog 2 holds the track info fields.
        return (TextView) shadowOf(activity).getDialogById(2).findViewById(id);
    }

    private void play(int row) {
        // The row click is followed by deliver so the play command reaches the service before the
        // test reads it.
        shadowOf(activity.getListView()).performItemClick(row);
        deliver();
    }

    @Test
    public void opensWithItsPlaylistFromTheArrays() {
        open();
        ListView list = activity.getListView();
        // The arrays give four rows; before anything plays, the seek bar is shown but disabled.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Track 1", ((AudioItem) list.getAdapter().getItem(0)).getTitle());
        assertSame(activity.playlist, service.getPlaylist());
        assertFalse(visibility(R.id.seekbar) != View.VISIBLE || activity.seekBar.isEnabled());
    }

    @Test
    @Config(qualifiers = "w320dp-h240dp")
    public void positionModesAndTrackComeBackAfterARestart() {
        // As after any tap on a device.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        open();
        // Row 2, the remote track, plays with shuffle on and repeat one, and is paused after the
        // list is scrolled.
        play(2);
        tap(R.id.indicator_shuffle_box);
        tap(R.id.indicator_repeat_box);
        activity.getListView().setSelection(3);
        idle();
        // The small-screen qualifier lets row 3 push the first visible row past 0, which is the
        // position the reopen must restore.
        int first = activity.getListView().getFirstVisiblePosition();
        assertTrue(first > 0);
        Playlist playing = activity.playlist;
        tap(R.id.pause);
        controller.pause().stop().destroy();
        open();
        // Reopened while paused: still paused, and the time blinks.
        assertEquals(PlayerState.Paused, service.getPlayerState());
        assertEquals(View.VISIBLE, visibility(R.id.play));
        int shown = visibility(R.id.time_current);
        // Visibility flips within 600 ms, so the blink is running after the reopen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNotEquals(shown, visibility(R.id.time_current));
        assertEquals(first, activity.getListView().getFirstVisiblePosition());
        // The service's instance of this playlist is adopted, with its cursor.
        assertSame(playing, activity.playlist);
        assertEquals("Remote track", text(R.id.track_title));
        assertEquals(R.drawable.ic_indicator_shuffle_on, icon(R.id.indicator_shuffle));
        assertEquals(R.drawable.ic_indicator_repeat_one, icon(R.id.indicator_repeat));
    }

    @Test
    public void playsPausesSeeksMovesAndStops() {
        open();
        play(0);
        assertEquals(PlayerState.Playing, service.getPlayerState());
        assertEquals("Track 1", text(R.id.track_title));
        assertEquals(View.GONE, visibility(R.id.play));
        assertEquals(View.VISIBLE, visibility(R.id.pause));
        SeekBar bar = (SeekBar) activity.findViewById(R.id.seekbar);
        assertTrue(bar.isEnabled());
        // 60000 ms from the media provider is the bar maximum and reads 1:00.
        assertEquals(60000, bar.getMax());
        assertEquals("1:00", text(R.id.time_total));

        tap(R.id.pause);
        assertEquals(PlayerState.Paused, service.getPlayerState());
        assertEquals(View.VISIBLE, visibility(R.id.play));
        // The time blinks while paused.
        assertEquals(View.INVISIBLE, visibility(R.id.time_current));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, visibility(R.id.time_current));

        // A seek while paused moves the service to 30000 and the label to 0:30.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30000, true);
        idle();
        assertEquals(30000, service.getCurrentPosition());
        assertEquals("0:30", text(R.id.time_current));
        // Play after pause resumes where the track was.
        tap(R.id.play);
        assertEquals(PlayerState.Playing, service.getPlayerState());
        assertEquals(View.VISIBLE, visibility(R.id.pause));
        assertEquals(View.GONE, visibility(R.id.play));
        // Resuming keeps the position, so it is at 30000 or beyond.
        assertTrue(service.getCurrentPosition() >= 30000);
        tap(R.id.pause);

        // Next from pause starts Track 2 playing, and the time stays shown.
        tap(R.id.next);
        assertEquals("Track 2", text(R.id.track_title));
        assertEquals(PlayerState.Playing, service.getPlayerState());
        assertEquals(View.VISIBLE, visibility(R.id.time_current));
        tap(R.id.prev);
        assertEquals("Track 1", text(R.id.track_title));
        // Play after prev keeps the cursor at row 0.
        tap(R.id.play);
        assertEquals(0, activity.playlist.getCurrentIndex());

        // Stop from the menu empties the title, zeroes the bar and the time, and brings the play
        // button back.
        option(R.id.stop);
        assertEquals(PlayerState.Stopped, service.getPlayerState());
        assertEquals("", text(R.id.track_title));
        assertEquals(0, bar.getProgress());
        assertEquals("0:00", text(R.id.time_current));
        assertEquals(View.VISIBLE, visibility(R.id.play));
    }

    @Test
    public void shuffleAndRepeatFromIndicatorsAndMenu() {
        open();
        tap(R.id.indicator_shuffle_box);
        assertEquals(PlaylistMode.SHUFFLE, service.getPlaylistMode());
        assertEquals(app.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_indicator_shuffle_on, icon(R.id.indicator_shuffle));
        // Two repeat taps from off step through one to all.
        tap(R.id.indicator_repeat_box);
        tap(R.id.indicator_repeat_box);
        assertEquals(RepeatMode.ALL_TRACKS, service.getRepeatMode());
        assertEquals(app.getString(R.string.repeating_all_songs), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_indicator_repeat_all, icon(R.id.indicator_repeat));

        // Menu choices reach the service and the indicator, and the prepared menu checks the
        // chosen entries.
        option(R.id.shuffle_mode_off);
        option(R.id.repeat_mode_single);
        assertEquals(PlaylistMode.SEQUENTIAL, activity.playlist.getPlaylistMode());
        assertEquals(RepeatMode.ONE_TRACK, service.getRepeatMode());
        assertEquals(R.drawable.ic_indicator_repeat_one, icon(R.id.indicator_repeat));
        Menu menu = menu();
        assertTrue(menu.findItem(R.id.shuffle_mode_off).isChecked());
        assertTrue(menu.findItem(R.id.repeat_mode_single).isChecked());
    }

    @Test
    public void sharesFromTheMenuAndFromARow() {
        open();
        play(2);
        // Share while the remote track plays sends its title and url; group 4 on row 0 shares the
        // asset's title only.
        option(R.id.share);
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Listening to Remote track " + REMOTE, sent.getStringExtra(Intent.EXTRA_TEXT));
        contextItem(4, 0);
        assertEquals("Listening to Track 1", shadowOf(app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void trackInfoOfAnAssetAndARemoteFile() throws Exception {
        // Every descriptor source becomes the key asset, so the artist and year given here apply
        // to any asset.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Singer");
        ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_YEAR, "2001");
        ShadowMediaMetadataRetriever.addMetadata(REMOTE, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Far album");
        open();
        contextItem(6, 0);
        waitFor(() -> activity.showingTrackInfo);
        assertEquals("Track 1", infoView(R.id.title_text).getText().toString());
        assertEquals("Singer", infoView(R.id.artist_text).getText().toString());
        assertEquals("2001", infoView(R.id.year_text).getText().toString());
        // No album was given for assets, so that field is hidden.
        assertEquals(View.GONE, infoView(R.id.album_text).getVisibility());
        assertEquals("A short tone", infoView(R.id.description_text).getText().toString());
        shadowOf(activity).getDialogById(2).cancel();
        idle();
        assertFalse(activity.showingTrackInfo);
        // Robolectric prepares a managed dialog only when it creates it; Android does on each show.
        activity.removeDialog(2);

        // Row 2 is the remote file: only an album is set for it, so the artist is hidden.
        contextItem(6, 2);
        waitFor(() -> activity.showingTrackInfo);
        assertEquals("Far album", infoView(R.id.album_text).getText().toString());
        assertEquals(View.GONE, infoView(R.id.artist_text).getVisibility());
    }

    @Test
    public void trackInfoOfTheLiveStream() throws Exception {
        // A failed start leaves servers null, and the finally block then stops only a server this
        // test started.
        StandInServers servers = null;
        try {
            servers = StandInServers.start(8089);
        } catch (IOException alreadyRunning) {
            // Another test's stand-in serves the same port.
        }
        try {
            open();
            // Row 3 is the live stream; its title and bitrate come from the server on 8089, and
            // progress dialog 3 is gone once the info shows.
            contextItem(6, 3);
            waitFor(() -> activity.showingTrackInfo);
            String title = infoView(R.id.title_text).getText().toString();
            assertTrue(title, title.startsWith("Live stream") && title.endsWith("Stand-in live stream"));
            String figures = infoView(R.id.shoutcast_text).getText().toString();
            assertTrue(figures, figures.contains(app.getString(R.string.metadata_bitrate, 128)));
            assertNull(shadowOf(activity).getDialogById(3));
        } finally {
            if (servers != null) {
                servers.stop();
            }
        }
    }

    @Test
    public void trackInfoCancelsAndFallsBackWhenItCannotBeRead() throws Exception {
        open();
        // A server that never answers, so the load is still running when cancelled.
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        String slow = "http://localhost:" + silent.getLocalPort() + "/live";
        // Three items: a missing asset, a live item whose uri is no-host, and a live item on the
        // silent socket.
        activity.playlist = new PlaylistBuilder(activity).setId("Audio146808/test").addTracks(
                new String[] { "missing.wav", "no-host", slow }, new String[] { "Gone", "Radio", "Slow" },
                new String[] { "Not there", "No status page", "" }, new String[] { "asset", "live", "live" }).build();
        // Info on the slow item starts a load and its progress dialog 3; cancelling that dialog
        // must clear the task and the item and remove the dialog.
        contextItem(6, 2);
        AsyncTask<?, ?, ?> load = (AsyncTask<?, ?, ?>) activity.trackInfoTask;
        shadowOf(activity).getDialogById(3).cancel();
        idle();
        // Closing the socket lets the pending load finish after the cancel.
        silent.close();
        assertNull(activity.trackInfoTask);
        assertNull(activity.trackInfoItem);
        assertNull(shadowOf(activity).getDialogById(3));
        // The load ends after the cancel; its late result opens nothing.
        waitFor(() -> load.getStatus() == AsyncTask.Status.FINISHED);
        assertFalse(activity.showingTrackInfo);
        assertNull(shadowOf(activity).getDialogById(2));

        // A missing asset shows its dialog at once, without waiting, with the title and the
        // description only.
        contextItem(6, 0);
        assertTrue(activity.showingTrackInfo);
        assertEquals("Gone", infoView(R.id.title_text).getText().toString());
        assertEquals("Not there", infoView(R.id.description_text).getText().toString());
        assertEquals(View.GONE, infoView(R.id.artist_text).getVisibility());

        // A live item without a status page: its uri is remembered and the title shown.
        contextItem(6, 1);
        waitFor(() -> "Radio".equals(activity.trackInfoTitle));
        // The unusable uri is remembered in lastBad7Html, and the status fields stay hidden.
        assertEquals("no-host", activity.lastBad7Html);
        assertEquals(View.GONE, infoView(R.id.shoutcast_text).getVisibility());
        // Asking again for the same item starts no load, yet the title is set again.
        activity.trackInfoTitle = null;
        contextItem(6, 1);
        assertNull(activity.trackInfoTask);
        assertEquals("Radio", activity.trackInfoTitle);

        // With no item pending, showing the progress dialog only toasts that the info could not be
        // read.
        activity.trackInfoItem = null;
        activity.showDialog(3);
        idle();
        assertEquals(app.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setsRingtonesAndRefusesWhatItCannot() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        open();
        // Groups 1 to 3 on row 0 send types 1, 2 and 4, with the screen's folder and Track 1.
        int[] types = { 1, 2, 4 };
        for (int group = 1; group <= 3; group++) {
            contextItem(group, 0);
            Intent intent = shadowOf(app).getNextStartedService();
            assertEquals(SetRingtoneService.class.getName(), intent.getComponent().getClassName());
            assertEquals(types[group - 1], intent.getIntExtra(RINGTONE + "RINGTONE_TYPE", 0));
            assertEquals("Audio146808", intent.getStringExtra(RINGTONE + "AUDIO_FOLDER"));
            assertEquals("Track 1", ((AudioItem) intent.getParcelableExtra(RINGTONE + "AUDIO_ITEM")).getTitle());
        }
        // Row 3 is the live stream: setting it as the notification sound is refused with a toast.
        contextItem(2, 3);
        assertEquals(app.getString(R.string.unable_to_set_live_stream, app.getString(R.string.notification_sound)),
                ShadowToast.getTextOfLatestToast());
        // Without a phone the ringtone entry is refused, and with storage removed the alarm entry
        // is refused too.
        shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        contextItem(1, 0);
        assertEquals(app.getString(R.string.unable_to_set_ringtone_on_wifi), ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        contextItem(3, 0);
        assertEquals(app.getString(R.string.unable_to_set_no_external_storage, app.getString(R.string.alarm_sound)),
                ShadowToast.getTextOfLatestToast());
        // None of the refusals started a service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    @Config(qualifiers = "w320dp-h240dp")
    public void menuHidesRefreshAndShowsAboutAndGoesToTheCurrentTrack() {
        open();
        Menu menu = menu();
        // This screen's menu has no refresh entry.
        assertNull(menu.findItem(R.id.refresh));
        option(R.id.goto_current_track);
        assertEquals(app.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
        // With the last row playing and the list at the top, the entry brings that row into view.
        ListView list = activity.getListView();
        // Row 3 plays and the list moves back to the top, leaving that row off screen; going to
        // the current track then scrolls it in without a toast.
        play(3);
        list.setSelection(0);
        idle();
        assertTrue(list.getLastVisiblePosition() < 3);
        int toasts = ShadowToast.shownToastCount();
        option(R.id.goto_current_track);
        idle();
        assertTrue(list.getFirstVisiblePosition() <= 3 && list.getLastVisiblePosition() >= 3);
        assertEquals(toasts, ShadowToast.shownToastCount());
        option(R.id.about);
        // About is managed dialog 0.
        Dialog about = shadowOf(activity).getDialogById(0);
        assertTrue(about.isShowing());
    }

    @Test
    public void leavesAnotherScreensPlaylistAndItsBroadcastsAlone() {
        // A playlist of another screen is put into the service before open.
        Playlist other = new PlaylistBuilder(app).setId("Audio146209/other").addTracks(new String[] { "track1.wav" },
                new String[] { "Other" }, new String[] { "" }, new String[] { "asset" }).build();
        service.setPlaylist(other);
        open();
        // Opening does not take over the service, and the screen keeps its own playlist id.
        assertSame(other, service.getPlaylist());
        assertEquals("Audio146808/playlist_610185_341420_146808", activity.playlist.getId());
        Intent text = new Intent("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.broadcast.NOW_PLAYING_TEXT_CHANGED");
        // A now-playing text broadcast sent while the other playlist is in the service leaves this
        // screen's title alone.
        app.sendBroadcast(text.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.NOW_PLAYING_TEXT", "Other"));
        idle();
        assertFalse("Other".equals(text(R.id.track_title)));
        // Playing a row hands this screen's playlist to the service.
        play(1);
        assertSame(activity.playlist, service.getPlaylist());
        assertEquals("Track 2", text(R.id.track_title));
    }
}
