package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the servers behind the app's network items (not part of the app): one HTTP server
 * on this machine (default port 8089) that plays
 * <ul>
 * <li>a podcast host: /podcast/feed.xml (RSS 2.0, two items) and its episodes
 * /podcast/episode1.mp3 and /podcast/episode2.mp3;</li>
 * <li>a file host: /audio/remote1.mp3;</li>
 * <li>a SHOUTcast-style live server: /live streams audio/mpeg (a few KB, then ends) and /7.html
 * reports its own state as {@code CURRENT,STATUS,PEAK,MAX,UNIQUE,BITRATE,SONG TITLE}.</li>
 * </ul>
 * Every audio body is a run of silent MPEG audio frames made in memory.
 * Run: {@code mvn -q -B compile exec:java -Dexec.mainClass=standin.StandInServers [-Dexec.args=PORT]}.
 */
public final class StandInServers {
    /** The live server's configured figures, reported by /7.html. */
    static final int MAX_LISTENERS = 32;
    static final int BITRATE = 128;
    static final String SONG_TITLE = "Stand-in live stream";
    /** Frames written per /live connection, with a pause after each, so a listener stays a while. */
    static final int LIVE_FRAMES = 12;
    static final long LIVE_FRAME_PAUSE_MS = 100;

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Set<String> uniqueListeners = new HashSet<>();
    private int currentListeners;
    private int peakListeners;

    private StandInServers(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(executor);
        server.createContext("/podcast/feed.xml", ex -> send(ex, "application/rss+xml", feed().getBytes(StandardCharsets.UTF_8)));
        server.createContext("/podcast/episode1.mp3", ex -> send(ex, "audio/mpeg", silentMp3(24)));
        server.createContext("/podcast/episode2.mp3", ex -> send(ex, "audio/mpeg", silentMp3(24)));
        server.createContext("/audio/remote1.mp3", ex -> send(ex, "audio/mpeg", silentMp3(24)));
        server.createContext("/live", this::live);
        server.createContext("/7.html", ex -> send(ex, "text/html", status().getBytes(StandardCharsets.UTF_8)));
        server.createContext("/", ex -> send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8)));
    }

    /** Starts the servers on the given port (0 picks a free one; see {@link #getPort()}). */
    public static StandInServers start(int port) throws IOException {
        StandInServers servers = new StandInServers(port);
        servers.server.start();
        return servers;
    }

    /** Stops the servers at once and ends their threads. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("Stand-in servers on http://localhost:" + port + "/ (Ctrl-C stops them)");
        Thread.currentThread().join();
    }

    /** The status line of a SHOUTcast server's /7.html, from this server's own live state. */
    synchronized String status() {
        return "<html><body>" + currentListeners + ",1," + peakListeners + "," + MAX_LISTENERS + ","
                + uniqueListeners.size() + "," + BITRATE + "," + SONG_TITLE + "</body></html>";
    }

    String feed() {
        String base = "http://localhost:" + getPort() + "/podcast/";
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>"
                + "<title>Stand-in podcast</title><link>" + base + "</link><description>Two short episodes</description>\n");
        for (int n = 1; n <= 2; n++) {
            xml.append("<item><title>Episode ").append(n).append("</title><description>Episode ").append(n)
                    .append(" of the stand-in podcast</description><enclosure url=\"").append(base).append("episode")
                    .append(n).append(".mp3\" length=\"").append(silentMp3(24).length).append("\" type=\"audio/mpeg\"/></item>\n");
        }
        return xml.append("</channel></rss>\n").toString();
    }

    /** Streams a few silent frames to one listener, counting it while the connection is open. */
    private void live(HttpExchange ex) throws IOException {
        synchronized (this) {
            currentListeners++;
            peakListeners = Math.max(peakListeners, currentListeners);
            uniqueListeners.add(ex.getRemoteAddress().getAddress().getHostAddress());
        }
        try (OutputStream out = ex.getResponseBody()) {
            ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
            ex.sendResponseHeaders(200, 0);
            byte[] frame = silentMp3(1);
            for (int i = 0; i < LIVE_FRAMES; i++) {
                out.write(frame);
                out.flush();
                Thread.sleep(LIVE_FRAME_PAUSE_MS);
            }
        } catch (InterruptedException | IOException e) {
            // The listener went away or the server stops: the stream just ends.
        } finally {
            synchronized (this) {
                currentListeners--;
            }
        }
    }

    /**
     * Silent MPEG-1 Layer III frames: 128 kbit/s, 44.1 kHz, mono, 417 bytes each (header, then
     * zero side info and data).
     */
    static byte[] silentMp3(int frames) {
        byte[] bytes = new byte[417 * frames];
        for (int i = 0; i < frames; i++) {
            bytes[417 * i] = (byte) 0xFF;
            bytes[417 * i + 1] = (byte) 0xFB;
            bytes[417 * i + 2] = (byte) 0x90;
            bytes[417 * i + 3] = (byte) 0xC0;
        }
        return bytes;
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        send(ex, 200, type, body);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) {
                out.write(body);
            }
        }
    }
}
