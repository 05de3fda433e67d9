/*
 * Runs SetRingtoneService.onHandleIntent directly on an AudioItem whose uri points at a local
 * HttpServer, with a minimal provider registered under the authority media, and returns the last
 * broadcast the service sent. On success the served bytes must be copied into the public
 * notifications folder, and the default notification sound must point at the row uri the provider
 * returned. When the fetch fails the broadcast must be ERROR and the default must stay unset.
 */
package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    /**
     * This is the body served as the tone; the copy on disk must equal it byte for byte.
     */
    private static final byte[] AUDIO = { 1, 2, 3, 4 };
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    /** MediaStore: inserts get a row uri; the ringtone setting accepts audio types only. */
    public static class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // Queries give no cursor, and updates and deletes touch no rows, so only inserts have
            // any effect in this provider.
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Every insert returns the given uri with "1" appended, which is why the test expects
            // 1 as the last segment of the default sound.
            return Uri.withAppendedPath(uri, "1");
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri reports audio/mpeg, so any inserted row passes the audio-only check.
            return "audio/mpeg";
        }
    }

    private String send(String path) throws Exception {
        // Registering under the authority media puts this provider behind the MediaStore uris for
        // the run.
        Robolectric.setupContentProvider(Media.class, "media");
        // Port 0 lets the system pick a free port, which is then read back into the item's uri.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // Only /tone.mp3 has a handler. Any other path gets the server's 404, which the error test
        // relies on.
        server.createContext("/tone.mp3", exchange -> {
            exchange.sendResponseHeaders(200, AUDIO.length);
            exchange.getResponseBody().write(AUDIO);
            exchange.close();
        });
        server.start();
        Intent intent = new Intent(app, SetRingtoneService.class);
        intent.putExtra(SetRingtoneService.AUDIO_ITEM, new AudioItem("http://localhost:"
                + server.getAddress().getPort() + path, "Tone", "", "remote"));
        intent.putExtra(SetRingtoneService.RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        // onHandleIntent runs on the test thread, so its broadcasts are recorded before it
        // returns.
        Robolectric.setupService(SetRingtoneService.class).onHandleIntent(intent);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the last recorded broadcast is returned; any earlier ones are ignored.
        return sent.get(sent.size() - 1).getAction();
    }

    @After
    public void stop() {
        // Each test calls send, which sets server, so there is always a server to stop here.
        server.stop(0);
    }

    @Test
    public void copiesTheAudioAndMakesItTheDefault() throws Exception {
        assertEquals(SetRingtoneService.RINGTONE_SET, send("/tone.mp3"));
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS), "tone.mp3");
        assertArrayEquals(AUDIO, Files.readAllBytes(copy.toPath()));
        Uri sound = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION);
        assertEquals("1", sound.getLastPathSegment());
    }

    @Test
    public void reportsAnErrorWhenTheAudioCannotBeFetched() throws Exception {
        assertEquals(SetRingtoneService.ERROR, send("/missing.mp3"));
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
    }
}
