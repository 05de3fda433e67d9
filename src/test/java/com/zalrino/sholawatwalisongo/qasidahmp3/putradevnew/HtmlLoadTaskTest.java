/*
 * Tests run HtmlLoadTask against a local HttpServer and record each listener callback in calls.
 * Only /7.html is served while serve returns a URL ending in /live, so the parsing test can pass
 * only if the task requests that page on the same host. Each load waits for the background work
 * and then idles the main looper so the callbacks run before the assertions.
 */
package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HtmlLoadTaskTest {
    private HttpServer server;
    private final List<Object> calls = new ArrayList<>();

    private String serve(int code, String page) throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/7.html", exchange -> {
            // Content-Length is the byte count of the UTF-8 page, and the exchange is closed after
            // one write.
            byte[] body = page.getBytes("UTF-8");
            exchange.sendResponseHeaders(code, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return "http://localhost:" + server.getAddress().getPort() + "/live";
    }

    private void load(String uri) throws Exception {
        HtmlLoadTask task = new HtmlLoadTask(new ShoutcastStatusListener() {
            @Override
            public void onTrackInfoReady(ShoutcastStatus info) {
                calls.add(info);
            }

            @Override
            public void onError(String url, int why) {
                calls.add(url + " " + why);
            }
        });
        // get waits for the background work; the callbacks are posted to the main looper, which
        // the next line runs.
        task.execute(uri).get();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void readsTheStatusLineOfTheStreamsServer() throws Exception {
        // The fields map in order to current listeners, status, peak, max, unique and bitrate, and
        // the rest becomes the title, keeping its own comma and decoding the entity.
        load(serve(200, "<html><body>3,1,7,100,2,128,Live, one &amp; two</body></html>"));
        assertEquals(1, calls.size());
        ShoutcastStatus info = (ShoutcastStatus) calls.get(0);
        assertEquals(3, info.getCurrentListeners());
        assertEquals(1, info.getServerStatus());
        assertEquals(7, info.getPeakListeners());
        assertEquals(100, info.getMaxListeners());
        assertEquals(2, info.getUniqueListeners());
        assertEquals(128, info.getBitrate());
        assertEquals("Live, one & two", info.getSongTitle());
    }

    @Test
    public void reportsTheItemUriThenEmpty() throws Exception {
        String uri = serve(404, "missing");
        load(uri);
        // A 404 reports the URI with -1 and then the shared empty status, checked for the same
        // instance.
        assertEquals(uri + " -1", calls.get(0));
        assertSame(ShoutcastStatus.empty(), calls.get(1));
        calls.clear();
        load("asset.mp3");
        // A bare asset name with no scheme reports -3.
        assertEquals("asset.mp3 -3", calls.get(0));
    }
}
