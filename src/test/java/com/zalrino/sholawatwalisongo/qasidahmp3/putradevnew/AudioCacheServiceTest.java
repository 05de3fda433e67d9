/*
 * Tests drive AudioCacheService through its action intents and check the results through its
 * broadcasts, its state getters and the files it writes. setUp starts an HttpServer on a free
 * local port with three paths, marks the shadow network as connected, and registers a receiver
 * that appends every AudioCache broadcast to received. Robolectric only records the services the
 * cache service starts (FileDownloader, AudioCacheSaver, AudioCacheLoader), so a test must run
 * each one with runNext before it awaits the broadcast that work sends. until idles the main
 * looper repeatedly so broadcasts posted from background threads reach the receiver.
 */
package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.function.BooleanSupplier;

/** Each job through AudioCacheService's intents, against an HTTP server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Prefix for every action, broadcast and extra name; saveThenLoadUnderTheDefaultName also
     * trims its trailing dot to build the expected default cache file name.
     */
    private static final String X = "com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.";
    /**
     * Body written by every handler; it only has to round-trip byte for byte into the cached file.
     */
    private static final byte[] AUDIO = "ID3 not really audio".getBytes();

    /**
     * Filled on the main looper in delivery order; tests clear it between phases so await finds
     * the new broadcast and not an older one with the same action.
     */
    private final List<Intent> received = new ArrayList<>();
    /**
     * One-shot latch that holds the /slow reply open after its first chunk; tearDown counts it
     * down so a handler left waiting by a test is released.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private Application app;
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        setOnline(true);
        // Port 0 lets the system pick a free port, so base is read back from the bound address
        // once the server has started.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/a.mp3", ex -> reply(ex, "audio/mpeg", false));
        server.createContext("/page", ex -> reply(ex, "text/html; charset=utf-8", false));
        server.createContext("/slow", ex -> reply(ex, "audio/mpeg", true));
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();
        IntentFilter filter = new IntentFilter();
        // Every broadcast a test awaits must be listed here; a missing action makes await poll for
        // the full ten seconds and then throw AssertionError.
        for (String a : new String[]{"DOWNLOADED", "ALREADY_IN_CACHE", "STATUS_CHANGE", "ERROR", "DELETED", "SAVED", "LOADED"})
            filter.addAction(X + "AudioCache.broadcast." + a);
        // A filter matches only intents whose categories it all contains, so adding the default
        // category lets broadcasts that carry it through as well as those with none.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    @After
    public void tearDown() {
        // Frees a /slow handler still blocked on the latch before the server is stopped.
        release.countDown();
        server.stop(0);
    }

    /**
     * A response length of 0 selects chunked encoding with no fixed length, which lets the slow
     * reply send one copy of AUDIO, flush it, and wait up to 10 s on release before sending a
     * second copy.
     */
    private void reply(HttpExchange ex, String type, boolean slow) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, 0);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(AUDIO);
            if (slow) {
                out.flush();
                release.await(10, TimeUnit.SECONDS);
                out.write(AUDIO);
            }
        } catch (InterruptedException e) {
            // The handler may throw only IOException, so an interrupt while waiting is wrapped.
            throw new IOException(e);
        }
    }

    /**
     * Replaces the active network with a Wi-Fi NetworkInfo whose state and connected flag both
     * follow online; tests pass false to take the device off the network.
     */
    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, online));
    }

    /**
     * For example intent("DOWNLOAD", "FROM_URI", url) gives the action X +
     * "AudioCache.action.DOWNLOAD" with url under X + "extra.FROM_URI"; a null extra adds no
     * extra.
     */
    private static Intent intent(String action, String extra, String value) {
        Intent intent = new Intent(X + "AudioCache.action." + action);
        if (extra != null)
            intent.putExtra(X + "extra." + extra, value);
        return intent;
    }

    /**
     * Delivers the first command with start id 1; tests send later commands by calling
     * onStartCommand directly with ids 2, 3 and so on.
     */
    private static AudioCacheService start(Intent intent) {
        return Robolectric.buildService(AudioCacheService.class, intent).create().startCommand(0, 1).get();
    }

    /** Builds and starts the next service that was started, after checking its class. */
    private <T extends Service> ServiceController<T> runNext(Class<T> type) {
        // Each call consumes one recorded start, so a following assertNull proves no further
        // service was started.
        Intent next = shadowOf(app).getNextStartedService();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildService(type, next).create().startCommand(0, 1);
    }

    /** Runs the main looper until done holds, for up to 10 s. */
    private static void until(BooleanSupplier done) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // At most 1000 rounds of 10 ms, about 10 s; on timeout it returns quietly, so each caller
        // checks the condition again with an assertion.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The first AudioCache broadcast of the action received, waiting for it. */
    private Intent await(String action) throws InterruptedException {
        String full = X + "AudioCache.broadcast." + action;
        until(() -> received.stream().anyMatch(b -> full.equals(b.getAction())));
        // Returns the earliest matching broadcast in received, which is why tests clear the list
        // before awaiting a repeated action.
        return received.stream().filter(b -> full.equals(b.getAction())).findFirst().orElseThrow(AssertionError::new);
    }

    private List<String> statuses() {
        return received.stream().filter(b -> b.getAction().endsWith("STATUS_CHANGE"))
                .map(b -> b.getStringExtra(X + "extra.STATUS")).collect(Collectors.toList());
    }

    /**
     * Leaves the key downloaded and cached, with start id 1 used, so callers send their own
     * commands from id 2.
     */
    private AudioCacheService downloaded(String key) throws InterruptedException {
        AudioCacheService service = start(intent("DOWNLOAD", "FROM_URI", key));
        runNext(FileDownloader.class);
        await("DOWNLOADED");
        return service;
    }

    @Test
    public void downloadThenAlreadyInCacheThenAgainWhenFileIsGone() throws Exception {
        String key = base + "/a.mp3";
        Intent download = intent("DOWNLOAD", "FROM_URI", key).putExtra(X + "extra.AUTOPLAY", true);
        AudioCacheService service = start(download);
        // The entry is queued as soon as the command is handled, before the downloader has run.
        assertEquals(CacheState.QUEUED, service.getState(key));
        runNext(FileDownloader.class);
        Intent done = await("DOWNLOADED");
        assertTrue(done.getBooleanExtra(X + "extra.AUTOPLAY", false));
        assertEquals(Arrays.asList("QUEUED", "DOWNLOADING", "DOWNLOADED"), statuses());
        assertTrue(service.isCached(key));
        // The cached file holds exactly the bytes the server sent.
        assertArrayEquals(AUDIO, Files.readAllBytes(new File(service.getPath(key)).toPath()));

        received.clear();
        service.onStartCommand(download, 0, 2);
        assertTrue(await("ALREADY_IN_CACHE").getBooleanExtra(X + "extra.AUTOPLAY", false));
        // A cached key starts no downloader; the AUTOPLAY flag is still carried over to
        // ALREADY_IN_CACHE.
        assertNull(shadowOf(app).getNextStartedService());

        // Removing the file behind the service's back makes the entry stale, so the same request
        // queues it and starts a downloader again.
        new File(service.getPath(key)).delete();
        assertTrue(service.getItem(key).isStale());
        service.onStartCommand(download, 0, 3);
        assertEquals(CacheState.QUEUED, service.getState(key));
        runNext(FileDownloader.class);
    }

    @Test
    public void unacceptableTypeIsAnError() throws Exception {
        String key = base + "/page";
        AudioCacheService service = start(intent("DOWNLOAD", "FROM_URI", key));
        runNext(FileDownloader.class);
        // /page answers with text/html, so the error message names that type and no file is left
        // at the cache path.
        assertTrue(await("ERROR").getStringExtra(X + "extra.ERROR_MESSAGE").contains("text/html"));
        assertEquals(CacheState.ERROR, service.getState(key));
        assertFalse(new File(service.getPath(key)).exists());
    }

    @Test
    public void cancelStopsTheDownload() throws Exception {
        String key = base + "/slow";
        AudioCacheService service = start(intent("DOWNLOAD", "FROM_URI", key));
        ServiceController<FileDownloader> downloader = runNext(FileDownloader.class);
        // /slow holds the transfer open after its first chunk, which keeps the entry in
        // DOWNLOADING long enough to cancel it.
        until(() -> service.getState(key) == CacheState.DOWNLOADING);
        service.cancelDownload(key);
        // cancelDownload records another start of FileDownloader; that intent is delivered to the
        // already running downloader as start id 2.
        downloader.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        // Lets the server finish the blocked reply so the transfer does not stay waiting on the
        // latch.
        release.countDown();
        until(() -> service.getState(key) == CacheState.CANCELLED);
        assertEquals(CacheState.CANCELLED, service.getState(key));
        assertFalse(new File(service.getPath(key)).exists());
        // Neither the finished file nor its .part file remains after a cancel.
        assertFalse(new File(service.getPath(key) + ".part").exists());
    }

    @Test
    public void deleteRemovesTheFile() throws Exception {
        String key = base + "/a.mp3";
        AudioCacheService service = downloaded(key);
        File file = new File(service.getPath(key));
        service.onStartCommand(intent("DELETE", "FROM_URI", key), 0, 2);
        // DELETED reports the removed file's path under TO_PATH, and the entry returns to READY
        // rather than disappearing.
        assertEquals(file.getPath(), await("DELETED").getStringExtra(X + "extra.TO_PATH"));
        assertFalse(file.exists());
        assertFalse(service.isCached(key));
        assertEquals(CacheState.READY, service.getState(key));
    }

    @Test
    public void offlineDownloadsAndDeletesNothing() throws Exception {
        String key = base + "/a.mp3";
        AudioCacheService service = downloaded(key);
        setOnline(false);
        service.onStartCommand(intent("DOWNLOAD", "FROM_URI", base + "/page"), 0, 2);
        service.onStartCommand(intent("DELETE", "FROM_URI", key), 0, 3);
        // Runs anything the two commands posted, so the checks below see their full effect.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(service.contains(base + "/page"));
        assertTrue(new File(service.getPath(key)).exists());
        assertTrue(service.isCached(key));
    }

    @Test
    public void saveThenLoadUnderTheDefaultName() throws Exception {
        // The entry is filled in by hand, so saving needs no download.
        AudioCacheService service = start(intent("START", null, null));
        service.setPath("k", "/x/k.mp3");
        service.setDownloaded("k", true);
        service.setState("k", CacheState.DOWNLOADED);
        service.onStartCommand(intent("SAVE_CACHE", null, null), 0, 2);
        runNext(AudioCacheSaver.class);
        // With no FILENAME extra the saver reports the package name plus "_cache.dat".
        assertEquals(X.substring(0, X.length() - 1) + "_cache.dat", await("SAVED").getStringExtra(X + "extra.FILENAME"));

        // A second service instance loading with no file name reads back the same entry.
        AudioCacheService loaded = start(intent("LOAD_CACHE", null, null));
        runNext(AudioCacheLoader.class);
        await("LOADED");
        assertTrue(loaded.isCached("k"));
        assertEquals("/x/k.mp3", loaded.getPath("k"));
        assertEquals(CacheState.DOWNLOADED, loaded.getState("k"));
    }

    @Test
    public void unreadableFileIsAnError() throws Exception {
        // Writes a file in the app's private files directory whose contents are not in the cache
        // format.
        try (FileOutputStream out = app.openFileOutput("bad.dat", Context.MODE_PRIVATE)) {
            out.write("not a cache".getBytes());
        }
        AudioCacheService service = start(intent("LOAD_CACHE", "FILENAME", "bad.dat"));
        runNext(AudioCacheLoader.class);
        await("ERROR");
        // A failed load leaves the service with an empty cache file name.
        assertEquals("", service.cacheFileName);
    }

    @Test
    public void switchSavesTheCurrentFileBeforeLoadingTheNext() throws Exception {
        // This test writes no a.dat before loading it, yet the load still reports LOADED and takes
        // the name.
        AudioCacheService service = start(intent("LOAD_CACHE", "FILENAME", "a.dat"));
        runNext(AudioCacheLoader.class);
        await("LOADED");
        assertEquals("a.dat", service.cacheFileName);
        service.setState("k", CacheState.READY);

        received.clear();
        service.switchCache("b.dat");
        // Peeking does not consume the start, and shows that the first service started carries the
        // old name, so the save comes before the load.
        assertEquals("a.dat", shadowOf(app).peekNextStartedService().getStringExtra(X + "extra.FILENAME"));
        runNext(AudioCacheSaver.class);
        await("SAVED");
        assertTrue(app.getFileStreamPath("a.dat").exists());
        received.clear();
        runNext(AudioCacheLoader.class);
        assertEquals("b.dat", await("LOADED").getStringExtra(X + "extra.FILENAME"));
        assertEquals("b.dat", service.cacheFileName);
        // Entries added under a.dat are gone once b.dat has loaded.
        assertFalse(service.contains("k"));
    }
}
