/*
 * Drives Audio146209_PlaylistManager through its LOAD, SAVE, EXPAND and CANCEL actions the way the
 * screens send them, and Audio146737_PlaylistManager through LOAD once. Each test checks the
 * broadcasts and the static status a job leaves behind. setUp clears the shared current playlist
 * and registers one receiver that appends every manager broadcast to got. It also starts a server
 * on localhost:8089 that serves a two-item RSS feed, because the track arrays point there.
 * Broadcasts only reach got while the main looper is idled, so every check goes through await. Two
 * latches let a test hold the feed reply open to catch the manager in the middle of an expansion.
 */
package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;

/** The manager's jobs as the screens start them; the podcast feed comes from a local server. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Actions are M + "action." + name, broadcasts are M + "broadcast." + name, and every extra is
     * X + name, so renaming an action or extra in the manager means changing it here too. ID is
     * the playlist id the expand and save tests build with.
     */
    private static final String P = "com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.", M = P + "Audio146209.PlaylistManager.",
            X = P + "PlaylistManager.extra.", FILE = "Audio146209_playlist.json", ID = "Audio146209/playlist_610185_341420_146209";
    /**
     * Ep 1 has a description and Ep 2 has none, and the expand test expects the channel title Cast
     * as the episode's album, which gives "Ep 1|First|Cast".
     */
    private static final String FEED = "<rss version=\"2.0\"><channel><title>Cast</title>"
            + "<item><title>Ep 1</title><description>First</description><enclosure url=\"http://localhost:8089/podcast/episode1.mp3\"/></item>"
            + "<item><title>Ep 2</title><enclosure url=\"http://localhost:8089/podcast/episode2.mp3\"/></item></channel></rss>";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds every received broadcast in arrival order; tests read it by position, so got.get(0) is
     * the first broadcast since setUp.
     */
    private final List<Intent> got = new CopyOnWriteArrayList<>();
    private HttpServer server;
    /**
     * 0 works as a flag: the handler then holds the reply on release for up to 20 s and answers
     * 200. Any other value is sent as the status code without waiting, for example 500 in the
     * error test.
     */
    private volatile int feedCode = 200;
    /**
     * requested opens once the feed has been asked for, and release frees a held reply. tearDown
     * counts release down so that a held handler thread does not wait out its 20 s.
     */
    private final CountDownLatch requested = new CountDownLatch(1), release = new CountDownLatch(1);
    private ServiceController<Audio146209_PlaylistManager> manager;

    @Before
    public void setUp() throws Exception {
        // The current playlist is static and outlives each test, so it is cleared first. Otherwise
        // a playlist left by an earlier test could make a SAVE or LOAD check pass.
        Audio146209_PlaylistManager.setCurrentPlaylist(null);
        IntentFilter filter = new IntentFilter();
        for (String a : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"})
            filter.addAction(M + "broadcast." + a);
        // Audio146737's manager uses its own action prefix, and NOT_LOADED is the only one of its
        // broadcasts registered here. So the ERROR_LOADING status in the not-a-playlist test
        // arrives on that broadcast.
        filter.addAction(P + "Audio146737.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent i) { got.add(i); }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
        // The arrays' feed is at localhost:8089; wait while another run holds the port.
        for (int tries = 0; server == null; tries++) {
            try {
                server = HttpServer.create(new InetSocketAddress("localhost", 8089), 0);
            } catch (BindException e) {
                // About 100 tries at 200 ms apart give roughly 20 s before the BindException is
                // rethrown.
                if (tries > 100) throw e;
                Thread.sleep(200);
            }
        }
        server.createContext("/podcast/feed.xml", ex -> {
            // Counted down before the hold, so a test can see the request arrived while the reply
            // is still held back.
            requested.countDown();
            try { release.await(feedCode == 0 ? 20 : 0, TimeUnit.SECONDS); } catch (InterruptedException e) { }
            byte[] b = FEED.getBytes(StandardCharsets.UTF_8);
            // The flag 0 never goes out as a status: a held reply still answers 200 once it is
            // released or times out.
            ex.sendResponseHeaders(feedCode == 0 ? 200 : feedCode, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        // A thread pool lets a held feed request wait without blocking other requests to the
        // server.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        // The service is only created here; each job starts it with its action intent through
        // startCommand.
        manager = Robolectric.buildService(Audio146209_PlaylistManager.class).create();
    }

    @After
    public void tearDown() {
        release.countDown();
        // Stopping with no delay frees port 8089 for the next test's setUp.
        server.stop(0);
    }

    /** Starts a job as the screens do and returns the last of the expected broadcasts. */
    private Intent job(String action, int expected, Object... extras) throws InterruptedException {
        Intent i = new Intent(M + "action." + action);
        // extras holds name and value pairs. Each name gets the X prefix, and the value's runtime
        // type picks the putExtra overload, so a value that is not a Long, Boolean or String fails
        // the String cast.
        for (int k = 0; k < extras.length; k += 2) {
            Object v = extras[k + 1];
            if (v instanceof Long) i.putExtra(X + extras[k], (Long) v);
            else if (v instanceof Boolean) i.putExtra(X + extras[k], (Boolean) v);
            else i.putExtra(X + extras[k], (String) v);
        }
        // Counting from the size before the start makes expected the number of new broadcasts, not
        // a running total.
        int before = got.size();
        manager.withIntent(i).startCommand(0, 1);
        return await(before + expected);
    }

    private void expand() {
        // EXPAND is given a current playlist that holds only ID. The four array ids name the
        // tracks, and SAVE_AFTER_EXPANDING makes the job end with a save, which yields a second
        // broadcast.
        Audio146209_PlaylistManager.setCurrentPlaylist(new PlaylistBuilder(app).setId(ID).build());
        Intent i = new Intent(M + "action.EXPAND");
        i.putExtra(X + "FILES_RES_ID", R.array.Audio146209_track_files).putExtra(X + "TITLES_RES_ID", R.array.Audio146209_track_titles)
                .putExtra(X + "DESCRIPTIONS_RES_ID", R.array.Audio146209_track_descriptions)
                .putExtra(X + "TRACK_TYPES_RES_ID", R.array.Audio146209_track_types)
                .putExtra(X + "FILENAME", FILE).putExtra(X + "SAVE_AFTER_EXPANDING", true);
        manager.withIntent(i).startCommand(0, 1);
    }

    /** Idles the main looper (which delivers the worker's broadcasts) until count have come. */
    private Intent await(int count) throws InterruptedException {
        // Sleeps 20 ms and then runs whatever the main looper has queued, until count broadcasts
        // have arrived or 30 s have passed. The assert then reports a shortfall or an excess.
        for (long end = System.currentTimeMillis() + 30000; got.size() < count && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, got.size());
        return got.get(count - 1);
    }

    @Test
    public void expandFetchesFeedThenSavesAndLoadReadsItBack() throws Exception {
        // Expanding with saving gives two broadcasts: PLAYLIST_EXPANDED first, then
        // PLAYLIST_SAVED.
        expand();
        assertTrue(await(2).getAction().endsWith("PLAYLIST_SAVED"));
        assertTrue(got.get(0).getAction().endsWith("PLAYLIST_EXPANDED"));
        Playlist pl = Audio146209_PlaylistManager.getCurrentPlaylist();
        // The feed's first episode lands at index 3. The item before it is a live entry and index
        // 0 is an asset.
        assertEquals(5, pl.size());
        AudioItem ep = pl.getItem(3);
        assertEquals("http://localhost:8089/podcast/episode1.mp3", ep.getUri());
        assertEquals("Ep 1|First|Cast", ep.getTitle() + "|" + ep.getDescription() + "|" + ep.getAlbum());
        assertTrue(ep.isDownloadable() && pl.getItem(2).getTrackType().isLive() && pl.getItem(0).isAsset());
        assertEquals(PlaylistStatus.SAVED, Audio146209_PlaylistManager.getStatus(app));

        // Index 4 holds Ep 2, so saving after moving the cursor lets the load below check that the
        // current index survives the file.
        pl.setCurrentIndex(4);
        assertTrue(job("SAVE", 1, "FILENAME", FILE).getAction().endsWith("PLAYLIST_SAVED"));
        // Clearing the static playlist ensures the playlist checked next comes from the file, not
        // from memory.
        Audio146209_PlaylistManager.setCurrentPlaylist(null);
        assertTrue(job("LOAD", 1, "FILENAME", FILE).getAction().endsWith("PLAYLIST_LOADED"));
        Playlist back = Audio146209_PlaylistManager.getCurrentPlaylist();
        assertTrue(back.isSamePlaylist(pl) && back.hasSameOrder(pl));
        assertEquals("Audio146209|4|Ep 2", back.getFolder() + "|" + back.getCurrentIndex() + "|" + back.getCurrentItem().getTitle());
        // The status reads SAVED after a save and FRESH after a load.
        assertEquals(PlaylistStatus.FRESH, Audio146209_PlaylistManager.getStatus(app));
    }

    @Test
    public void loadReportsMissingAndStaleFiles() throws Exception {
        // With no file yet, LOAD reports PLAYLIST_NOT_LOADED with status NOT_FOUND, and SAVE with
        // no current playlist ends in ERROR and sets ERROR_SAVING.
        Intent missing = job("LOAD", 1, "FILENAME", FILE);
        assertTrue(missing.getAction().endsWith("PLAYLIST_NOT_LOADED"));
        assertEquals("NOT_FOUND", missing.getStringExtra(X + "STATUS"));
        assertTrue(job("SAVE", 1, "FILENAME", FILE).getAction().endsWith("ERROR"));
        assertEquals(PlaylistStatus.ERROR_SAVING, Audio146209_PlaylistManager.getStatus(app));

        Audio146209_PlaylistManager.setCurrentPlaylist(new PlaylistBuilder(app).setId(ID).setResources(app, R.array.Audio146808_track_files,
                R.array.Audio146808_track_titles, R.array.Audio146808_track_descriptions, R.array.Audio146808_track_types).build());
        job("SAVE", 1, "FILENAME", FILE);
        // The 30 ms sleep makes the saved file older than the 10 ms MAX_AGE, so that load reports
        // STALE. A MAX_AGE of 0 then loads the same file, which holds the four Audio146808 tracks.
        Thread.sleep(30);
        Intent stale = job("LOAD", 1, "FILENAME", FILE, "MAX_AGE_MILLISECS", 10L);
        assertEquals("STALE", stale.getStringExtra(X + "STATUS"));
        assertTrue(job("LOAD", 1, "FILENAME", FILE, "MAX_AGE_MILLISECS", 0L).getAction().endsWith("PLAYLIST_LOADED"));
        assertEquals(4, Audio146209_PlaylistManager.getCurrentPlaylist().size());
    }

    /** Audio146737's manager: a file that is not a playlist ends the load in ERROR_LOADING. */
    @Test
    public void aFileThatIsNotAPlaylistEndsInErrorLoading() throws Exception {
        try (OutputStream out = app.openFileOutput("Audio146737_playlist.json", 0)) {
            out.write("{}".getBytes(StandardCharsets.UTF_8));
        }
        Robolectric.buildService(Audio146737_PlaylistManager.class).create().withIntent(new Intent(P + "Audio146737.PlaylistManager.action.LOAD")
                .putExtra(X + "FILENAME", "Audio146737_playlist.json")).startCommand(0, 1);
        assertEquals("ERROR_LOADING", await(1).getStringExtra(X + "STATUS"));
        assertEquals(PlaylistStatus.ERROR_LOADING, Audio146737_PlaylistManager.getStatus(app));
    }

    @Test
    public void unreachableFeedEndsInErrorExpanding() throws Exception {
        // A 500 makes the feed fetch fail. The only broadcast is then ERROR, carrying status
        // ERROR_EXPANDING and the playlist id.
        feedCode = 500;
        expand();
        Intent error = await(1);
        assertTrue(error.getAction().endsWith("ERROR"));
        assertEquals("ERROR_EXPANDING", error.getStringExtra(X + "STATUS"));
        assertEquals(ID, error.getStringExtra(X + "PLAYLIST_ID"));
    }

    @Test
    public void cancelStopsARunningExpansionAndLaterLoads() throws Exception {
        feedCode = 0; // the feed answers only when released
        expand();
        // Waiting on requested makes sure the expansion is inside the held fetch when CANCEL
        // arrives; otherwise the job could finish before the cancel.
        assertTrue(requested.await(10, TimeUnit.SECONDS));
        assertTrue(Audio146209_PlaylistManager.isExpanding(app) && Audio146209_PlaylistManager.isLoadingOrExpanding(app));
        // startId 2 makes the cancel a second command, delivered while the first job is still
        // running.
        manager.withIntent(new Intent(M + "action.CANCEL")).startCommand(0, 2);
        assertEquals("CANCELLED_EXPANDING", await(1).getStringExtra(X + "STATUS"));
        // After the cancel, the next LOAD reports CANCELLED_LOADING rather than loading the file.
        assertEquals("CANCELLED_LOADING", job("LOAD", 1, "FILENAME", FILE).getStringExtra(X + "STATUS"));
    }
}
