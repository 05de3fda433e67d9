/*
 * Drives the Audio146737 screen through whole user flows under Robolectric and checks that the
 * screen, its playlist and AudioService agree. setUp starts StandInServers on port 8089 and
 * registers durations for the two assets and three remote files with ShadowMediaPlayer. It also
 * binds one AudioService instance, so the activity talks to the same object the tests inspect.
 * Started commands are not run by themselves: pump hands each started intent to the playlist
 * manager's controller or to the service, and keeps the rest aside, until the test's condition
 * holds. open, row and context build on pump and the list helpers, and every test begins with
 * open.
 */
package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.*;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import com.android.internal.view.menu.MenuBuilder;
import android.view.Window;
import android.widget.*;
import java.net.BindException;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import standin.StandInServers;

/**
 * The Audio146737 screen's jobs, each run from its start: the activity as Robolectric builds it,
 * AudioService bound through the shadow, the manager and the service fed the intents the screen
 * starts, the feed and the remote file from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio146737Test {
    /**
     * HOST prefixes the remote and podcast urls registered in setUp and must match the port passed
     * to StandInServers.start.
     */
    private static final String P = "com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.", HOST = "http://localhost:8089/";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Action of every intent pump delivered, in order, whatever its target; tests read its first
     * and last entries, and clear it to watch a single step.
     */
    private final List<String> routed = new ArrayList<>();
    /**
     * Started intents aimed at neither the manager nor AudioService, such as SetRingtoneService
     * requests, kept here for the test to inspect.
     */
    private final List<Intent> others = new ArrayList<>();
    private StandInServers servers;
    private AudioService svc;
    private ServiceController<Audio146737_PlaylistManager> pm;
    private ActivityController<Audio146737> c;
    private Audio146737 a;

    @Before
    public void setUp() throws Exception {
        // The loop ends once start returns; a held port makes start throw BindException, which is
        // retried every 200 ms and rethrown once tries passes 300, roughly a minute of waiting.
        for (int tries = 0; servers == null; tries++) {
            try {
                servers = StandInServers.start(8089);
            } catch (BindException e) { // another run holds the port for a while
                if (tries > 300) throw e;
                Thread.sleep(200);
            }
        }
        // The current playlist is set through a static call, so it is cleared here to keep one
        // test's playlist from reaching the next.
        Audio146737_PlaylistManager.setCurrentPlaylist(null);
        // Durations the player reports for the assets: 65000 ms for track1 shows as 1:05 and
        // becomes the seek bar maximum.
        media("track1.wav", 65000);
        media("track2.wav", 3000);
        // The remote file and both episodes each report 5000 ms, keyed by the same url the
        // playlist plays.
        for (String u : new String[] {"audio/remote1.mp3", "podcast/episode1.mp3", "podcast/episode2.mp3"})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(HOST + u), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // A single service instance: its binder is what bindService returns for AudioService, so
        // the activity binds to the object the asserts read, and pump feeds its commands to that
        // same object.
        svc = Robolectric.buildService(AudioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), svc.onBind(new Intent()));
        // Only created here; each start command is issued later by pump with the intent the screen
        // sent.
        pm = Robolectric.buildService(Audio146737_PlaylistManager.class).create();
    }

    @After
    public void tearDown() {
        // Frees port 8089 so the next test's setUp can bind it.
        servers.stop();
    }

    /**
     * Keys the duration by the asset's file descriptor, so a player opened on that descriptor
     * reports it.
     */
    private void media(String asset, int ms) throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(fd(asset)), new ShadowMediaPlayer.MediaInfo(ms, 0));
    }

    /** Left open: closing it under Robolectric needs reflective access the JDK refuses. */
    private AssetFileDescriptor fd(String asset) throws Exception {
        return app.getAssets().openFd("Audio146737/" + asset);
    }

    /** Runs the main looper and delivers the started intents until the condition holds. */
    private void pump(BooleanSupplier until) throws Exception {
        // Gives up after 20 seconds of wall time, checking every 20 ms; sleeping between rounds
        // lets work on other threads make progress.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            // Idles again after each delivered command, so a command that starts another is
            // drained in the same round; each action is logged in routed before it is handed on.
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; shadowOf(Looper.getMainLooper()).idle()) {
                String name = i.getComponent().getClassName();
                routed.add(i.getAction());
                // Routed by the suffix of the target's class name: the manager runs through its
                // controller with the intent attached, the service is called directly, and
                // anything else waits in others.
                if (name.endsWith("PlaylistManager")) pm.withIntent(i).startCommand(0, 1);
                else if (name.endsWith("AudioService")) svc.onStartCommand(i, 0, 1);
                else others.add(i);
            }
            // Checked only once the queue is empty, so the remaining commands of a chain still run
            // even when the condition is already met.
            if (until.getAsBoolean()) return;
        }
        // The message lists every action delivered, which shows where a chain stalled.
        fail("timed out after " + routed);
    }

    /** Opens the screen and waits for its list: the two assets, the remote file, two episodes. */
    private void open() throws Exception {
        c = Robolectric.buildActivity(Audio146737.class).setup();
        a = c.get();
        // Both must hold: five rows in the adapter and the manager's status SAVED for this
        // activity.
        pump(() -> a.getListAdapter() != null && a.getListAdapter().getCount() == 5
                && Audio146737_PlaylistManager.getStatus(a) == PlaylistStatus.SAVED);
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListView list() {
        ListView lv = a.getListView();
        // Runs 50 ms of main-looper time so that work the list posted, such as the layout after
        // setSelection, is done before positions are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return lv;
    }

    private View row(int index) {
        ListView lv = list();
        // Scrolls the row into view first; getChildAt counts from the first visible row, so with
        // first visible 2, row 4 is child 2.
        lv.setSelection(index);
        lv = list();
        return lv.getChildAt(index - lv.getFirstVisiblePosition());
    }

    /** Long-presses the row and picks the entry with that label from the context menu. */
    private void context(int index, int label) {
        // The long press must be handled, and the context menu it opens is read back as the latest
        // alert dialog.
        assertTrue(row(index).performLongClick());
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        Adapter entries = shadowOf(menu).getAdapter();
        for (int i = 0; i < entries.getCount(); i++) {
            // Entries are matched by their text against the label's string, so the entry's index
            // in the menu never matters.
            if (String.valueOf(entries.getItem(i)).equals(a.getString(label))) {
                shadowOf(menu).clickOnItem(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no entry " + a.getString(label));
    }

    private int icon(int id) {
        // The resource id the indicator's drawable was created from, compared with the drawable
        // ids the screen sets.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void opensByLoadThenExpandAndRestartsWithPositionAndModes() throws Exception {
        open();
        // Strips everything up to the last dot, so an action such as x.LOAD compares as LOAD: the
        // first command must be the load and the last the expansion.
        assertEquals(Arrays.asList("LOAD", "EXPAND"), Arrays.asList(routed.get(0).replaceAll(".*\\.", ""), routed.get(routed.size() - 1).replaceAll(".*\\.", "")));
        assertEquals("Track 1|Remote track|Episode 2", a.playlist.getItem(0).getTitle() + "|" + a.playlist.getItem(2).getTitle() + "|" + a.playlist.getItem(4).getTitle());
        assertSame(a.playlist, svc.getPlaylist());
        click(R.id.indicator_shuffle_box);
        click(R.id.indicator_repeat_box);
        // Scrolling to row 2 moves the first visible row off 0, which is the position the reopen
        // must restore.
        row(2);
        int first = list().getFirstVisiblePosition();
        assertTrue(first > 0);
        c.pause().stop().destroy();
        // Cleared so the reopen's commands are checked on their own: with the playlist already
        // saved, no EXPAND is sent.
        routed.clear();
        open();
        assertFalse(routed.toString(), routed.toString().contains("EXPAND"));
        assertEquals(first, list().getFirstVisiblePosition());
        assertEquals(PlaylistMode.SHUFFLE, a.playlist.getPlaylistMode());
        assertEquals(RepeatMode.ONE_TRACK, a.playlist.getRepeatMode());
        assertEquals(R.drawable.ic_indicator_shuffle_on, icon(R.id.indicator_shuffle));
        assertEquals(R.drawable.ic_indicator_repeat_one, icon(R.id.indicator_repeat));
    }

    @Test
    public void rowAndButtonsPlayAndTheControlsFollowTheService() throws Exception {
        open();
        // Clicking row 0 starts Track 1; pump then delivers the play command to the service.
        list().performItemClick(row(0), 0, 0);
        pump(svc::isPlaying);
        SeekBar bar = (SeekBar) a.findViewById(R.id.seekbar);
        // 65000 ms reads 1:05, and the same value is the bar maximum.
        assertEquals("Track 1|1:05|65000", text(R.id.track_title) + "|" + text(R.id.time_total) + "|" + bar.getMax());
        assertEquals(View.GONE, a.findViewById(R.id.play).getVisibility());
        // Reported as a user change (fromUser true), so the screen seeks the service: 30000 ms,
        // shown as 0:30.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30000, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30000, svc.getCurrentPosition());
        assertEquals("0:30", text(R.id.time_current));

        click(R.id.pause);
        pump(svc::isPaused);
        assertEquals(View.VISIBLE, a.findViewById(R.id.play).getVisibility());
        View time = a.findViewById(R.id.time_current);
        // Right after pausing the time is hidden; it is then shown and hidden again in steps of
        // 500 ms of looper time.
        assertEquals(View.INVISIBLE, time.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, time.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.INVISIBLE, time.getVisibility());

        click(R.id.play);
        pump(svc::isPlaying);
        // 2100 ms of looper time from 30000 must bring the position to at least 32000, and the
        // label must keep up with the service.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(View.VISIBLE, time.getVisibility());
        assertTrue(svc.getCurrentPosition() >= 32000);
        assertEquals(TimeFormatter.format(svc.getCurrentPosition()), text(R.id.time_current));

        click(R.id.next);
        pump(() -> svc.isPlaying() && text(R.id.track_title).equals("Track 2"));
        click(R.id.prev);
        pump(() -> svc.isPlaying() && text(R.id.track_title).equals("Track 1"));
        // Stop comes from the options menu; afterwards the title is empty, the time reads 0:00,
        // the bar is at 0 and the play button is back.
        assertTrue(shadowOf(a).clickMenuItem(R.id.stop));
        pump(svc::isStopped);
        assertEquals("|0:00|0", text(R.id.track_title) + "|" + text(R.id.time_current) + "|" + bar.getProgress());
        assertEquals(View.VISIBLE, a.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void shuffleAndRepeatFromTheIndicatorsAndTheMenu() throws Exception {
        open();
        click(R.id.indicator_shuffle_box);
        // The first tap turns shuffle on, and the toast, the service's mode and the icon must all
        // agree; the second tap turns it off.
        assertEquals(a.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        assertEquals(PlaylistMode.SHUFFLE, svc.getPlaylistMode());
        assertEquals(R.drawable.ic_indicator_shuffle_on, icon(R.id.indicator_shuffle));
        click(R.id.indicator_shuffle_box);
        assertEquals(R.drawable.ic_indicator_shuffle_off, icon(R.id.indicator_shuffle));
        int[] icons = {R.drawable.ic_indicator_repeat_one, R.drawable.ic_indicator_repeat_all, R.drawable.ic_indicator_repeat_off};
        int[] toasts = {R.string.repeating_current_song, R.string.repeating_all_songs, R.string.repeat_is_off};
        // Repeat starts off and each tap steps to one, all, then off, so three taps go round once;
        // the arrays hold the expected icon and toast for each step.
        for (int i = 0; i < 3; i++) {
            click(R.id.indicator_repeat_box);
            assertEquals(icons[i], icon(R.id.indicator_repeat));
            assertEquals(a.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
        }
        // Menu choices change modes without a toast: the count taken here is unchanged after both.
        int shown = ShadowToast.shownToastCount();
        shadowOf(a).clickMenuItem(R.id.shuffle_mode_on);
        assertTrue(shadowOf(a).clickMenuItem(R.id.repeat_mode_all));
        assertEquals(shown, ShadowToast.shownToastCount());
        assertEquals(PlaylistMode.SHUFFLE, a.playlist.getPlaylistMode());
        assertEquals(RepeatMode.ALL_TRACKS, svc.getRepeatMode());
        // The options menu is built by hand and passed through the panel calls so the checked
        // state of the submenu entries can be read.
        Menu menu = new MenuBuilder(a);
        assertTrue(a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu));
        a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        assertTrue(menu.findItem(R.id.repeat_mode).getSubMenu().findItem(R.id.repeat_mode_all).isChecked());
        assertTrue(menu.findItem(R.id.shuffle_mode).getSubMenu().findItem(R.id.shuffle_mode_on).isChecked());
    }

    @Test
    public void sharesFromTheMenuAndFromARow() throws Exception {
        open();
        // Row 2 is the remote track: the share text holds its title and url, while the asset in
        // row 0 shares its title only.
        list().performItemClick(row(2), 2, 2);
        pump(svc::isPlaying);
        assertTrue(shadowOf(a).clickMenuItem(R.id.share));
        Intent send = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND + "|text/plain", send.getAction() + "|" + send.getType());
        assertEquals("Listening to Remote track " + HOST + "audio/remote1.mp3", send.getStringExtra(Intent.EXTRA_TEXT));
        context(0, R.string.audio_context_menu_share);
        assertEquals("Listening to Track 1", shadowOf(a).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    private String info(int id) {
        View v = ShadowAlertDialog.getLatestAlertDialog().findViewById(id);
        // Hidden fields read as a dash, so a joined string shows which fields the dialog left out.
        return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "-";
    }

    private void closeInfo() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.showingTrackInfo);
        // Robolectric's showDialog prepares a dialog only when it creates it (Android prepares it
        // on every show), so the next info gets a new one.
        a.removeDialog(2);
    }

    @Test
    public void trackInfoForEachKindWithCancelAndFallback() throws Exception {
        // Every descriptor data source becomes fd@ plus its start offset, so metadata can be keyed
        // by an asset's offset, as for track1 on the next line.
        DataSource.setFileDescriptorTransform((fd, offset) -> "fd@" + offset);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("fd@" + fd("track1.wav").getStartOffset()), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Artist A");
        // Only the year is given for the remote file, so its artist reads as a dash.
        ShadowMediaMetadataRetriever.addMetadata(HOST + "audio/remote1.mp3", MediaMetadataRetriever.METADATA_KEY_YEAR, "2020");
        open();
        context(0, R.string.audio_context_menu_track_info);
        // Track info loads in the background; pump waits until the dialog is up.
        pump(() -> a.showingTrackInfo);
        assertEquals("Track 1|Artist A|-|A short tone", info(R.id.title_text) + "|" + info(R.id.artist_text) + "|" + info(R.id.year_text) + "|" + info(R.id.description_text));
        closeInfo();
        context(2, R.string.audio_context_menu_track_info);
        pump(() -> a.showingTrackInfo);
        assertEquals("Remote track|-|2020", info(R.id.title_text) + "|" + info(R.id.artist_text) + "|" + info(R.id.year_text));
        closeInfo();
        context(3, R.string.audio_context_menu_track_info); // an episode: nothing readable
        pump(() -> a.showingTrackInfo);
        assertEquals("Episode 1|-|-", info(R.id.title_text) + "|" + info(R.id.artist_text) + "|" + info(R.id.year_text));
        closeInfo();

        List<Runnable> held = new ArrayList<>();
        // Background tasks are now held instead of run, so the load is still pending when its
        // progress dialog is cancelled.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        context(2, R.string.audio_context_menu_track_info);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        progress.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // Running the held load after the cancel shows that its late result opens no dialog and
        // leaves the task and the item cleared.
        held.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.showingTrackInfo || progress.isShowing());
        assertNull(a.infoLoadTask);
        assertNull(a.pendingItem);

        // Turned while an asset's tags load: the restored progress dialog loads them again before
        // the manager hands the playlist back. (Robolectric restores no managed dialog: shown here.)
        context(0, R.string.audio_context_menu_track_info);
        // recreate returns a new activity; a is reassigned so later checks read that one rather
        // than the destroyed one.
        a = c.recreate().get();
        a.showDialog(3);
        // Runs the held loads, including the one started before the turn, then waits for both the
        // info and the reloaded list.
        held.forEach(Runnable::run);
        pump(() -> a.showingTrackInfo && a.getListAdapter() != null && a.getListAdapter().getCount() == 5
                && Audio146737_PlaylistManager.getStatus(a) == PlaylistStatus.SAVED);
        assertEquals("Track 1|Artist A", info(R.id.title_text) + "|" + info(R.id.artist_text));
        closeInfo();

        // An asset that cannot be opened still gets the dialog, with its title and description.
        a.playlist = new PlaylistBuilder("Audio146737/playlist_t", "T").addTracks(new String[] {"missing.wav"},
                new String[] {"Gone"}, new String[] {"Not in the assets"}, new String[] {"asset"}).build();
        a.refreshList(a.getListView());
        context(0, R.string.audio_context_menu_track_info);
        pump(() -> a.showingTrackInfo);
        assertEquals("Gone|-|Not in the assets", info(R.id.title_text) + "|" + info(R.id.artist_text) + "|" + info(R.id.description_text));
    }

    @Test
    public void setsSoundsAndRefusesWithoutStorageOrPhone() throws Exception {
        // With storage mounted, all three entries pass and each starts SetRingtoneService instead
        // of showing a toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        open();
        int[] labels = {R.string.audio_context_menu_ringtone, R.string.audio_context_menu_notification_sound, R.string.audio_context_menu_alarm_sound};
        for (int i = 0; i < 3; i++) {
            context(i, labels[i]);
            // Rows 0 to 2 take the ringtone, notification and alarm entries; each request must
            // carry type 1, 2 and 4 in that order, the screen's folder and the row's item.
            pump(() -> !others.isEmpty());
            Intent set = others.remove(0);
            assertEquals(SetRingtoneService.class.getName(), set.getComponent().getClassName());
            assertEquals(new int[] {1, 2, 4}[i], set.getIntExtra(SetRingtoneService.RINGTONE_TYPE, 0));
            assertEquals("Audio146737", set.getStringExtra(SetRingtoneService.AUDIO_FOLDER));
            assertEquals(a.playlist.getItem(i).getUri(), ((AudioItem) set.getParcelableExtra(SetRingtoneService.AUDIO_ITEM)).getUri());
            // Only the first request is run, against a media provider registered under the media
            // authority, to see a default ringtone uri get set.
            if (i == 0) {
                Robolectric.setupContentProvider(SetRingtoneServiceTest.Media.class, "media");
                Robolectric.setupService(SetRingtoneService.class).onHandleIntent(set);
                assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
            }
        }
        // With storage removed, the alarm entry is refused with a toast naming the kind of sound.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        context(1, R.string.audio_context_menu_alarm_sound);
        assertEquals(a.getString(R.string.unable_to_set_no_external_storage, a.getString(R.string.alarm_sound)), ShadowToast.getTextOfLatestToast());
        // With no phone type, the long-press menu offers no ringtone entry at all.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        assertTrue(row(1).performLongClick());
        assertFalse(Arrays.toString(menuEntries()).contains(a.getString(R.string.audio_context_menu_ringtone)));
        // One pump drains any started service; others stays empty, so neither refusal started a
        // request.
        pump(() -> true);
        assertTrue(others.isEmpty());
    }

    private Object[] menuEntries() {
        Adapter entries = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getAdapter();
        // Copies the latest dialog's entries so their text can be searched as one string.
        Object[] out = new Object[entries.getCount()];
        for (int i = 0; i < out.length; i++) out[i] = entries.getItem(i);
        return out;
    }

    @Test
    public void refreshGoToCurrentTrackAndAbout() throws Exception {
        open();
        Menu menu = new MenuBuilder(a);
        a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        Playlist before = a.playlist;
        routed.clear();
        // While the refresh runs, the menu item carries an action view; pump waits for a new
        // playlist object and SAVED status, after which the view is gone.
        assertTrue(shadowOf(a).clickMenuItem(R.id.refresh));
        assertNotNull(menu.findItem(R.id.refresh).getActionView());
        pump(() -> a.playlist != before && Audio146737_PlaylistManager.getStatus(a) == PlaylistStatus.SAVED);
        // A refresh goes straight to expanding, unlike the first open, which starts with LOAD.
        assertTrue(routed.get(0).endsWith("EXPAND"));
        assertEquals(5, a.getListAdapter().getCount());
        assertNull(menu.findItem(R.id.refresh).getActionView());

        // Nothing is playing yet, so going to the current track only shows a toast.
        assertTrue(shadowOf(a).clickMenuItem(R.id.goto_current_track));
        assertEquals(a.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
        // With the last row playing and the list at the top, the entry brings that row into view.
        list().performItemClick(row(4), 4, 4);
        pump(() -> svc.isPlaying());
        // Back at the top, row 4 is off screen; the entry must scroll it into view without a
        // toast.
        list().setSelection(0);
        assertTrue(list().getLastVisiblePosition() < 4);
        int toasts = ShadowToast.shownToastCount();
        assertTrue(shadowOf(a).clickMenuItem(R.id.goto_current_track));
        assertTrue(list().getFirstVisiblePosition() <= 4 && list().getLastVisiblePosition() >= 4);
        assertEquals(toasts, ShadowToast.shownToastCount());

        assertTrue(shadowOf(a).clickMenuItem(R.id.about));
        // About is managed dialog 0.
        assertEquals(Integer.valueOf(0), shadowOf(a).getLastShownDialogId());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The status a process killed while expanding leaves behind: open still gets the five rows. */
    @Test
    public void anExpansionLeftByADeadProcessIsLoadedAgain() throws Exception {
        // Status EXPANDING is written to the manager's preferences before open; open must still
        // reach five rows and SAVED within pump's 20 seconds.
        app.getSharedPreferences("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146737.PlaylistManager", 0)
                .edit().putString("STATUS", "EXPANDING").commit();
        open();
    }

    /** Unlike a plain reconnect elsewhere: a paused track is neither resumed nor lost by reopening. */
    @Test
    public void reopeningWhilePausedKeepsTheTrackPausedAndBlinking() throws Exception {
        open();
        // Row 3 is Episode 1; it is paused before the screen is destroyed and opened again.
        list().performItemClick(row(3), 3, 3);
        pump(svc::isPlaying);
        click(R.id.pause);
        pump(svc::isPaused);
        c.pause().stop().destroy();
        open();
        // The reopened screen takes the service's playlist object, keeping index 3 and the paused
        // state.
        assertSame(a.playlist, svc.getPlaylist());
        assertEquals(3, a.playlist.getCurrentIndex());
        assertEquals(PlayerState.Paused, a.playlist.getPlayerState());
        assertTrue(svc.isPaused());
        assertEquals(View.VISIBLE, a.findViewById(R.id.play).getVisibility());
        // Whatever the time's visibility is now, it has flipped 500 ms later, which shows the
        // blink is running.
        int shown = a.findViewById(R.id.time_current).getVisibility();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNotEquals(shown, a.findViewById(R.id.time_current).getVisibility());
    }
}
