/*
 * Each test opens the Audio146209 screen with open(), acts on it through view clicks, panel menu
 * calls and context menu selections, and then checks views, dialogs, toasts, preferences and the
 * state of the shared AudioService. run() is the pump that every action goes through: it runs the
 * AsyncTasks held in the paused executor, idles the main looper and hands each started service
 * intent to the playlist manager, to AudioService or to a list, repeating until no task is queued.
 * setUp must finish before open(), because it installs the executor, registers the service binder
 * and starts the servers on port 8089; tearDown stops them. Rows are addressed by fixed positions
 * in the five-row playlist.
 */
package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import standin.StandInServers;

/**
 * The Audio146209 screen as a user drives it. AudioService is bound through the shadow
 * application; the service starts the screen makes are delivered here as the system would (the
 * playlist manager's jobs run on the test thread); the stand-in servers serve the podcast feed and
 * the live status page; AsyncTasks run when the test lets them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h300dp")
public class Audio146209Test {
    /**
     * Episode URIs served by the local feed server; EP1 must equal the uri of row EPISODE, as the
     * first test asserts.
     */
    private static final String EP1 = "http://localhost:8089/podcast/episode1.mp3";
    private static final String EP2 = "http://localhost:8089/podcast/episode2.mp3";
    /**
     * Row positions in the five-row list: 0 is the first asset, 2 the live stream and 3 the first
     * episode; EPISODE + 1 (row 4) is the second episode and the last row.
     */
    private static final int ASSET = 0, LIVE = 2, EPISODE = 3;

    private Application app;
    private AudioService service;
    private Audio146209_PlaylistManager manager;
    private StandInServers servers;
    /**
     * AsyncTasks the screen submits wait here until run() calls runAll, so a test can look at the
     * screen between starting a load and its result, as the cancel test does.
     */
    private final PausedExecutorService tasks = new PausedExecutorService();
    /**
     * Started services other than the manager and AudioService are collected here and never run;
     * the ringtone test reads the SetRingtoneService intent from it and counts its entries.
     */
    private final List<Intent> otherStarts = new ArrayList<Intent>();
    private ActivityController<Audio146209> controller;
    private Audio146209 activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The current playlist is static, so it is cleared before each test to keep one test's
        // playlist out of the next.
        Audio146209_PlaylistManager.setCurrentPlaylist(null);
        // Must come before the screen is opened, so that every AsyncTask it starts lands in tasks.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        // Mounted storage is the normal case; the ringtone test switches it to removed to reach
        // the no-storage refusal.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every data source reports a 60000 ms duration and prepares with no delay; this gives the
        // seek bar maximum of 60000 and the "0:00 1:00" times checked in the playback test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        service = Robolectric.buildService(AudioService.class).create().get();
        // Registering this binder for the AudioService component means any bind the screen makes
        // reaches this same service instance, which the tests then query directly.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.onBind(new Intent()));
        // Created but never started; run() calls onHandleIntent itself, so the manager's jobs run
        // on the test thread.
        manager = Robolectric.buildService(Audio146209_PlaylistManager.class).create().get();
        // Other test classes use port 8089 too: wait while one of them holds it.
        for (int tries = 0; servers == null; tries++) {
            try {
                servers = StandInServers.start(8089);
            } catch (BindException e) {
                // Retries 200 ms apart; the BindException is rethrown on the 602nd failure, after
                // about two minutes of waiting.
                if (tries > 600) throw e;
                Thread.sleep(200);
            }
        }
    }

    @After
    public void tearDown() {
        // servers stays null when setUp failed before the start succeeded.
        if (servers != null) servers.stop();
    }

    private void open() {
        // setup() takes the activity through create, start and resume; run() then delivers the
        // manager job and tasks, so the list is filled when open() returns.
        controller = Robolectric.buildActivity(Audio146209.class).setup();
        activity = controller.get();
        run();
    }

    /** Runs queued AsyncTasks and delivers the screen's service starts and the broadcasts they cause. */
    private void run() {
        // Loops because a delivered start or an idle can queue new AsyncTasks, and a task's result
        // can start another service; it ends only when the executor is empty.
        do {
            tasks.runAll();
            idle();
            // The looper is idled after each delivered intent, so broadcasts and messages caused
            // by that start are handled before the next intent is taken.
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; idle()) {
                String name = i.getComponent().getClassName();
                // startId 1 is passed to AudioService for every start; the manager gets the intent
                // directly instead of through a worker thread.
                if (name.equals(Audio146209_PlaylistManager.class.getName())) manager.onHandleIntent(i);
                else if (name.equals(AudioService.class.getName())) service.onStartCommand(i, 0, 1);
                else otherStarts.add(i);
            }
        } while (tasks.hasQueuedTasks());
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Every tap is followed by run(), so assertions see the state after the service and tasks have
     * reacted.
     */
    private void tap(int id) {
        activity.findViewById(id).performClick();
        run();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both give false, which the blinking-time
     * checks rely on.
     */
    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private int icon(int id) {
        // Compares the resource id the drawable was created from, so tests can check against
        // R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The options menu as the window makes it: a real MenuBuilder handed to the panel calls. */
    private Menu menu() {
        // The platform MenuBuilder is built by reflection through its Context constructor; the
        // menu is both created and prepared, so checked states and action views set in
        // onPreparePanel can be read.
        Menu menu = (Menu) newMenu("com.android.internal.view.menu.MenuBuilder");
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    private Object newMenu(String className) {
        try {
            return Class.forName(className).getConstructor(Context.class).newInstance(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private void select(Menu menu, int id) {
        // findItem gives null for an id not in the menu.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
    }

    /** The long-press menu of a row, as onCreateContextMenu fills it. */
    private ContextMenu contextMenu(int row) {
        ContextMenu menu = (ContextMenu) newMenu("com.android.internal.view.menu.ContextMenuBuilder");
        // The menu info has no target view and uses row as both position and id.
        activity.onCreateContextMenu(menu, activity.getListView(), new AdapterView.AdapterContextMenuInfo(null, row, row));
        return menu;
    }

    /**
     * Returns the first item of the group, or null when there is none; the ringtone test relies on
     * the null when the phone type is none.
     */
    private static MenuItem entry(ContextMenu menu, int group) {
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).getGroupId() == group) return menu.getItem(i);
        return null;
    }

    /** Long-presses a row and picks the entry of that group. */
    private void pick(int row, int group) {
        // Groups used below: 6 opens track info, 4 shares a row, 2 and 3 set a sound (3 reports
        // the alarm sound), 1 is the ringtone entry that depends on the phone type.
        activity.onContextItemSelected(entry(contextMenu(row), group));
        run();
    }

    private String toast() {
        // Null when no toast has been shown since the last reset, which the menu mode test relies
        // on.
        return ShadowToast.getTextOfLatestToast();
    }

    private AlertDialog trackInfo(int row) {
        // pick runs the tasks, so the load has finished here; the latest dialog must then be the
        // info dialog, not the progress dialog.
        pick(row, 6);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing() && !(dialog instanceof ProgressDialog));
        return (AlertDialog) dialog;
    }

    private static String text(Dialog dialog, int id) {
        TextView view = (TextView) dialog.findViewById(id);
        // A field that is not VISIBLE gives null, so assertNull checks that the field is hidden,
        // not just blank.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void opensItsPlaylistThroughTheManagerAndRestoresPositionAndModes() {
        open();
        ListView list = activity.getListView();
        // Five rows, the last two expanded from the podcast feed.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals(EP1, ((AudioItem) list.getAdapter().getItem(EPISODE)).getUri());
        // The screen and the service hold the very same Playlist object.
        assertSame(activity.playlist, service.getPlaylist());
        assertEquals(PlaylistStatus.SAVED, Audio146209_PlaylistManager.getStatus(app));
        tap(R.id.indicator_shuffle_box);
        tap(R.id.indicator_repeat_box);
        // Row 3 scrolled to the top, so the reopened screen can be checked for the same first
        // visible row.
        list.setSelection(3);
        idle();
        assertEquals(3, list.getFirstVisiblePosition());
        shadowOf(list).performItemClick(ASSET);
        run();
        tap(R.id.pause);
        // The activity is closed completely; run() then delivers whatever services it started
        // while closing.
        controller.pause().stop().destroy();
        run();

        // A new activity instance, while the service and manager keep their state.
        open();
        // Reopened while paused: still paused, and the time blinks.
        assertTrue(service.isPaused() && shown(R.id.play) && !shown(R.id.pause));
        boolean before = shown(R.id.time_current);
        // 600 ms is longer than one 500 ms blink phase, so the time's visibility must have
        // flipped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNotEquals(before, shown(R.id.time_current));
        assertEquals(5, activity.getListView().getAdapter().getCount());
        assertEquals(3, activity.getListView().getFirstVisiblePosition());
        assertEquals(PlaylistMode.SHUFFLE, activity.playlist.getPlaylistMode());
        assertEquals(RepeatMode.ONE_TRACK, activity.playlist.getRepeatMode());
        assertEquals(R.drawable.ic_indicator_shuffle_on, icon(R.id.indicator_shuffle));
        assertEquals(R.drawable.ic_indicator_repeat_one, icon(R.id.indicator_repeat));
    }

    @Test
    public void tappingARowPlaysItAndTheControlsFollowTheService() {
        open();
        shadowOf(activity.getListView()).performItemClick(ASSET);
        run();
        assertTrue(service.isPlaying());
        assertEquals("Track 1", text(R.id.track_title));
        assertTrue(shown(R.id.pause) && !shown(R.id.play));
        assertEquals(60000, ((SeekBar) activity.findViewById(R.id.seekbar)).getMax());
        // Both times come from the 60000 ms duration given in setUp.
        assertEquals("0:00 1:00", text(R.id.time_current) + " " + text(R.id.time_total));

        tap(R.id.pause);
        assertTrue(service.isPaused() && shown(R.id.play) && !shown(R.id.pause));
        // Hidden right after pausing, shown after 500 ms and hidden again after another 500 ms:
        // each blink phase lasts 500 ms.
        assertFalse(shown(R.id.time_current));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(shown(R.id.time_current));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(shown(R.id.time_current));

        tap(R.id.play);
        assertTrue(service.isPlaying() && shown(R.id.time_current) && shown(R.id.pause));
        assertEquals("Track 1", service.getCurrentItem().getTitle());
    }

    @Test
    public void previousNextSeekAndStop() {
        open();
        shadowOf(activity.getListView()).performItemClick(ASSET);
        run();
        tap(R.id.next);
        assertEquals("Track 2", text(R.id.track_title));
        // Next moves from Track 1 at index 0 to Track 2 at index 1.
        assertEquals(1, activity.playlist.getCurrentIndex());
        tap(R.id.prev);
        assertEquals("Track 1", text(R.id.track_title));

        SeekBar bar = (SeekBar) activity.findViewById(R.id.seekbar);
        // fromUser true makes this a user drag; 30000 ms becomes a seek to 30 s and the label
        // "0:30".
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30000, true);
        idle();
        assertEquals(30000, service.getCurrentPosition());
        assertEquals("0:30", text(R.id.time_current));

        select(menu(), R.id.stop);
        run();
        assertTrue(service.isStopped() && shown(R.id.play) && !shown(R.id.pause));
        // Joined with "|" so one assertion checks the empty title, the time reset to 0:00 and the
        // bar reset to 0.
        assertEquals("|0:00|0", text(R.id.track_title) + "|" + text(R.id.time_current) + "|" + bar.getProgress());
    }

    @Test
    public void nextWithoutPlaybackOnlyMovesTheCursor() {
        open();
        tap(R.id.next);
        tap(R.id.next);
        assertEquals(1, activity.playlist.getCurrentIndex());
        assertTrue(service.isStopped());
        // Moving the cursor does not set the title; it still shows the no-track text.
        assertEquals(app.getString(R.string.no_track), text(R.id.track_title));
    }

    @Test
    public void shuffleAndRepeatFromTheIndicatorsAndTheMenu() {
        open();
        tap(R.id.indicator_shuffle_box);
        assertEquals(app.getString(R.string.audio_shuffle_is_on), toast());
        assertEquals(PlaylistMode.SHUFFLE, service.getPlaylistMode());
        assertEquals(R.drawable.ic_indicator_shuffle_on, icon(R.id.indicator_shuffle));
        tap(R.id.indicator_repeat_box);
        // The first repeat tap gives one-track repeat with its toast; the second gives all tracks.
        assertEquals(app.getString(R.string.repeating_current_song), toast());
        tap(R.id.indicator_repeat_box);
        assertEquals(RepeatMode.ALL_TRACKS, service.getRepeatMode());
        assertEquals(R.drawable.ic_indicator_repeat_all, icon(R.id.indicator_repeat));

        // Cleared so the assertNull below proves the menu entries show no toast.
        ShadowToast.reset();
        select(menu(), R.id.shuffle_mode_off);
        select(menu(), R.id.repeat_mode_off);
        assertNull(toast());
        assertEquals(PlaylistMode.SEQUENTIAL, activity.playlist.getPlaylistMode());
        assertEquals(RepeatMode.OFF, service.getRepeatMode());
        assertEquals(R.drawable.ic_indicator_repeat_off, icon(R.id.indicator_repeat));
        Menu menu = menu();
        assertTrue(menu.findItem(R.id.shuffle_mode_off).isChecked() && menu.findItem(R.id.repeat_mode_off).isChecked());
        // The mode is stored as its enum name under PLAYLIST_MODE, in a preferences file named for
        // AudioActivity rather than for this screen.
        assertEquals("SEQUENTIAL", app.getSharedPreferences(
                "com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.AudioActivity", 0).getString("PLAYLIST_MODE", null));
    }

    @Test
    public void sharesThePlayingTrackFromTheMenuAndARowFromItsContextMenu() {
        open();
        shadowOf(activity.getListView()).performItemClick(ASSET);
        run();
        // The menu shares the playing track, so the text carries Track 1's title.
        select(menu(), R.id.share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to Track 1", share.getStringExtra(Intent.EXTRA_TEXT));

        // Sharing from a row needs no playback; the text adds the podcast name and the episode
        // uri.
        pick(EPISODE, 4);
        share = shadowOf(activity).getNextStartedActivity();
        assertEquals("text/plain", share.getType());
        assertEquals("Listening to Episode 1 (Stand-in podcast) " + EP1, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void trackInfoOfTheLiveStreamShowsItsServerFiguresEachTime() {
        open();
        // The live row's info is read from the server's status page, which reports a bitrate of
        // 128.
        AlertDialog dialog = trackInfo(LIVE);
        assertTrue(text(dialog, R.id.title_text).endsWith("Stand-in live stream"));
        assertTrue(text(dialog, R.id.shoutcast_text).contains(app.getString(R.string.metadata_bitrate, 128)));
        assertEquals("The live radio stream", text(dialog, R.id.description_text));
        assertNull(text(dialog, R.id.artist_text));
        // With no artist, both the field and its heading are hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.artist_heading).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(activity.showingTrackInfo);
        // Asked again, the stream's server is read again. (Robolectric prepares a managed dialog
        // only when it creates it, so the fields the dialog is prepared from are checked.)
        activity.trackInfoShoutcast = null;
        // trackInfoShoutcast was nulled just before, so the assertion below passes only if this
        // second request wrote it again.
        trackInfo(LIVE);
        assertTrue(activity.trackInfoShoutcast.contains(app.getString(R.string.metadata_bitrate, 128)));
    }

    @Test
    public void trackInfoShowsTheTagsOfARemoteFile() {
        // The key must equal the data source the loader sets for EP1 with no headers, or the added
        // tags are not found.
        DataSource remote = DataSource.toDataSource(EP1, new HashMap<String, String>());
        ShadowMediaMetadataRetriever.addMetadata(remote, MediaMetadataRetriever.METADATA_KEY_ARTIST, "A singer");
        ShadowMediaMetadataRetriever.addMetadata(remote, MediaMetadataRetriever.METADATA_KEY_YEAR, "2016");
        open();
        AlertDialog dialog = trackInfo(EPISODE);
        assertEquals("Episode 1|A singer|2016", text(dialog, R.id.title_text) + "|" + text(dialog, R.id.artist_text) + "|" + text(dialog, R.id.year_text));
        assertNull(text(dialog, R.id.album_text));
        // The album was not tagged, and shoutcast text is cleared on every non-live path, so both
        // fields are hidden.
        assertNull(text(dialog, R.id.shoutcast_text));
    }

    @Test
    public void trackInfoShowsTheTagsOfAnAsset() throws Exception {
        // The transform makes a key from the descriptor's offset, so the key built here matches
        // the one made when the loader opens the same asset.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        AssetFileDescriptor asset = app.getAssets().openFd("Audio146209/track1.wav");
        DataSource local = DataSource.toDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
        ShadowMediaMetadataRetriever.addMetadata(local, MediaMetadataRetriever.METADATA_KEY_ALBUM, "An album");
        open();
        AlertDialog dialog = trackInfo(ASSET);
        assertEquals("Track 1|An album|A short tone", text(dialog, R.id.title_text) + "|" + text(dialog, R.id.album_text) + "|" + text(dialog, R.id.description_text));
        assertNull(text(dialog, R.id.artist_text));

        // Turned while the tags load: the restored progress dialog loads them again before the
        // manager hands the playlist back. (Robolectric restores no managed dialog: shown here.)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        activity.onContextItemSelected(entry(contextMenu(ASSET), 6));
        // The tag load is still queued in tasks when the activity is recreated; showDialog(3) then
        // stands for the restored progress dialog, and run() completes the load.
        activity = controller.recreate().get();
        activity.showDialog(3);
        run();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Track 1|An album", text(dialog, R.id.title_text) + "|" + text(dialog, R.id.album_text));
    }

    @Test
    public void trackInfoThatCannotBeReadStillShowsTheTitle() {
        // The retriever throws for EP2, so the failure path builds the dialog from the item alone.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(EP2, new HashMap<String, String>()), new IllegalArgumentException("unreadable"));
        open();
        AlertDialog dialog = trackInfo(EPISODE + 1);
        assertEquals("Episode 2", text(dialog, R.id.title_text));
        assertNull(text(dialog, R.id.artist_text));
        assertNull(text(dialog, R.id.year_text));

        // An asset that cannot be opened still shows its title and description.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Removed so the next showDialog(2) creates the dialog again and it is filled from the new
        // fields.
        activity.removeDialog(2);
        // A one-row playlist whose asset is not in the app's assets, so opening it fails.
        activity.playlist = new PlaylistBuilder(activity).setId("Audio146209/test").addTracks(new String[] { "missing.wav" },
                new String[] { "Gone" }, new String[] { "Not there" }, new String[] { "asset" }).build();
        dialog = trackInfo(0);
        assertEquals("Gone|Not there", text(dialog, R.id.title_text) + "|" + text(dialog, R.id.description_text));
        // The task field is cleared even when the load fails.
        assertNull(activity.infoLoadTask);
    }

    @Test
    public void cancellingTheProgressDialogCancelsTheLoad() {
        open();
        // No run() here: the load is queued and only the progress dialog is up.
        activity.onContextItemSelected(entry(contextMenu(LIVE), 6));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        assertNotNull(activity.infoLoadTask);
        // Cancelling clears the task and the pending item before the task has run.
        progress.cancel();
        idle();
        assertNull(activity.infoLoadTask);
        assertNull(activity.gettingTrackInfo);
        // The queued task runs after the cancel, yet no info dialog replaces the progress dialog.
        run();
        assertSame(progress, ShadowDialog.getLatestDialog());
        assertFalse(progress.isShowing() || activity.showingTrackInfo);
    }

    @Test
    public void setsARingtoneNotificationOrAlarmAndRefusesWhatTheCodeChecks() {
        open();
        // Group 2 on an asset starts SetRingtoneService with the item, the folder and ringtone
        // type 2.
        pick(ASSET, 2);
        Intent set = otherStarts.get(0);
        assertEquals(SetRingtoneService.class.getName(), set.getComponent().getClassName());
        String x = "com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.SetRingtoneService.";
        assertEquals("track1.wav", ((AudioItem) set.getParcelableExtra(x + "AUDIO_ITEM")).getUri());
        assertEquals("Audio146209", set.getStringExtra(x + "AUDIO_FOLDER"));
        assertEquals(2, set.getIntExtra(x + "RINGTONE_TYPE", 0));

        // The live stream is refused with the alarm-sound message, and nothing is started.
        pick(LIVE, 3);
        assertEquals(app.getString(R.string.unable_to_set_live_stream, app.getString(R.string.alarm_sound)), toast());

        // This menu is built before the phone type changes, so it still has the group 1 entry; a
        // menu built afterwards lacks it, and selecting the old entry gives the wifi refusal.
        ContextMenu menu = contextMenu(ASSET);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        assertNull(entry(contextMenu(ASSET), 1));
        activity.onContextItemSelected(entry(menu, 1));
        assertEquals(app.getString(R.string.unable_to_set_ringtone_on_wifi), toast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        pick(ASSET, 3);
        assertEquals(app.getString(R.string.unable_to_set_no_external_storage, app.getString(R.string.alarm_sound)), toast());
        // Only the first pick started a service: none of the three refusals did.
        assertEquals(1, otherStarts.size());
    }

    @Test
    public void refreshShowsTheSpinnerUntilTheExpansionEnds() {
        open();
        Menu menu = menu();
        select(menu, R.id.refresh);
        // The refresh item shows a spinner as its action view while the expansion job waits in the
        // queue.
        assertNotNull(menu.findItem(R.id.refresh).getActionView());
        run();
        assertNull(menu.findItem(R.id.refresh).getActionView());
        assertEquals(5, activity.getListView().getAdapter().getCount());

        // With the servers stopped the feed cannot be fetched: the status becomes ERROR_EXPANDING
        // and the five rows already shown stay.
        servers.stop();
        select(menu, R.id.refresh);
        assertNotNull(menu.findItem(R.id.refresh).getActionView());
        run();
        assertEquals(PlaylistStatus.ERROR_EXPANDING, Audio146209_PlaylistManager.getStatus(app));
        assertNull(menu.findItem(R.id.refresh).getActionView());
        assertEquals(5, activity.getListView().getAdapter().getCount());
    }

    /** The status a process killed while expanding leaves behind. */
    @Test
    public void anExpansionLeftByADeadProcessIsLoadedAgain() {
        // A status of EXPANDING with no job running is what a killed process leaves; opening must
        // expand again and end in SAVED.
        app.getSharedPreferences("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146209.PlaylistManager", 0)
                .edit().putString("STATUS", "EXPANDING").commit();
        open();
        assertEquals(5, activity.getListView().getAdapter().getCount());
        assertEquals(PlaylistStatus.SAVED, Audio146209_PlaylistManager.getStatus(app));
    }

    @Test
    public void goToCurrentTrackAndAbout() {
        open();
        select(menu(), R.id.goto_current_track);
        // Nothing is playing yet, so only a toast is shown.
        assertEquals(app.getString(R.string.no_current_track), toast());
        // With the last row playing and the list at the top, the entry brings that row into view.
        ListView list = activity.getListView();
        shadowOf(list).performItemClick(EPISODE + 1);
        run();
        list.setSelection(0);
        idle();
        // In the 300dp-high window the last row is off screen once the list is back at the top,
        // which the scroll check below needs.
        assertTrue(list.getLastVisiblePosition() < EPISODE + 1);
        int toasts = ShadowToast.shownToastCount();
        select(menu(), R.id.goto_current_track);
        idle();
        assertTrue(list.getFirstVisiblePosition() <= EPISODE + 1 && list.getLastVisiblePosition() >= EPISODE + 1);
        // No toast is shown when there is a current track to scroll to.
        assertEquals(toasts, ShadowToast.shownToastCount());
        select(menu(), R.id.about);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals(app.getString(R.string.about_dialog_title, app.getString(R.string.app_name)),
                shadowOf((AlertDialog) about).getTitle().toString());
    }

    @Test
    public void broadcastsOfAnotherPlaylistLeaveTheControlsAlone() {
        open();
        // A playlist of the Audio146808 screen, built from its own resource arrays.
        Playlist other = new PlaylistBuilder(app).setId("Audio146808/playlist_610185_341420_146808").setResources(app,
                R.array.Audio146808_track_files, R.array.Audio146808_track_titles, R.array.Audio146808_track_descriptions,
                R.array.Audio146808_track_types).build();
        service.setPlaylist(other);
        Intent play = new Intent(service.getPlayAction(), null, app, AudioService.class);
        // Plays that playlist's first track through a start command; the service plays, but this
        // screen keeps its no-track title and its play button.
        service.onStartCommand(play.putExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.TRACK_INDEX", 0), 0, 1);
        idle();
        assertTrue(service.isPlaying());
        assertEquals(app.getString(R.string.no_track), text(R.id.track_title));
        assertTrue(shown(R.id.play) && !shown(R.id.pause));
    }
}
