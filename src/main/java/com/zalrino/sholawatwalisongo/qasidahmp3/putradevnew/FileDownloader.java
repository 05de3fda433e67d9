package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads FROM_URI over HTTP into TO_PATH, one worker thread per URI; a second start for a URI
 * that is still downloading is ignored. It broadcasts DOWNLOADING when it starts, then DOWNLOADED,
 * CANCELLED (after a CANCEL action for that URI) or ERROR with an ERROR_MESSAGE. A response whose
 * content type is in UNACCEPTABLE_MIME_TYPES, or that is not a 2xx, is an ERROR. The body goes to
 * TO_PATH.part first and is renamed to TO_PATH when complete, so a file at TO_PATH is always a
 * whole download and is replaced by a new one. The service stops itself when no download runs.
 */
public class FileDownloader extends Service {

    private static final String PREFIX = "com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.";
    private static final String EXTRA = PREFIX + "extra.";

    private final Map<String, Download> running = new ConcurrentHashMap<String, Download>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int lastStartId;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lastStartId = startId;
        String key = (intent != null) ? intent.getStringExtra(EXTRA + "FROM_URI") : null;
        if (key != null && key.length() > 0) {
            Download download = running.get(key);
            if ((PREFIX + "FileDownloader.action.CANCEL").equals(intent.getAction())) {
                if (download != null)
                    download.cancel();
            } else if (download == null) {
                download = new Download(intent, key);
                running.put(key, download);
                download.start();
            }
        }
        stopIfIdle();
        return START_NOT_STICKY;
    }

    private void stopIfIdle() {
        if (running.isEmpty())
            stopSelf(lastStartId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private final class Download extends Thread {

        private final String key;
        private final String toPath;
        private final String accept;
        private final boolean autoplay;
        private final List<String> unacceptableTypes;
        private volatile boolean cancelled;

        Download(Intent intent, String key) {
            this.key = key;
            this.toPath = intent.getStringExtra(EXTRA + "TO_PATH");
            this.accept = intent.getStringExtra(EXTRA + "ACCEPT_HEADER");
            this.autoplay = intent.getBooleanExtra(EXTRA + "AUTOPLAY", false);
            this.unacceptableTypes = intent.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
        }

        /**
         * Called on the main thread. The worker sees it between reads; closing the connection
         * from here could block this thread until the pending read returns.
         */
        void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            broadcast("DOWNLOADING", null);
            File part = (toPath != null && toPath.length() > 0) ? new File(toPath + ".part") : null;
            HttpURLConnection connection = null;
            try {
                if (part == null)
                    throw new IOException("No file to download " + key + " to");
                connection = (HttpURLConnection) new URL(key).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                if (accept != null)
                    connection.setRequestProperty("Accept", accept);
                int code = connection.getResponseCode();
                if (code < 200 || code > 299)
                    throw new IOException("HTTP " + code + " for " + key);
                String type = connection.getContentType();
                type = (type != null) ? type.split(";")[0].trim().toLowerCase(Locale.US) : "";
                if (unacceptableTypes != null && unacceptableTypes.contains(type))
                    throw new IOException("Unacceptable type " + type + " for " + key);
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(part);
                try {
                    byte[] buffer = new byte[16384];
                    for (int n; !cancelled && (n = in.read(buffer)) > 0; )
                        out.write(buffer, 0, n);
                } finally {
                    out.close();
                    in.close();
                }
                if (!cancelled && !part.renameTo(new File(toPath)))
                    throw new IOException("Could not write " + toPath);
                if (cancelled)
                    part.delete();
                broadcast(cancelled ? "CANCELLED" : "DOWNLOADED", null);
            } catch (IOException | RuntimeException e) {
                if (part != null)
                    part.delete();
                broadcast(cancelled ? "CANCELLED" : "ERROR", (e.getMessage() != null) ? e.getMessage() : e.toString());
            } finally {
                if (connection != null)
                    connection.disconnect();
                running.remove(key, this);
                handler.post(FileDownloader.this::stopIfIdle);
            }
        }

        private void broadcast(String name, String message) {
            Intent intent = new Intent(PREFIX + "FileDownloader.broadcast." + name);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setPackage(getPackageName());
            intent.putExtra(EXTRA + "FROM_URI", key);
            intent.putExtra(EXTRA + "TO_PATH", toPath);
            intent.putExtra(EXTRA + "AUTOPLAY", autoplay);
            if (message != null)
                intent.putExtra(EXTRA + "ERROR_MESSAGE", message);
            sendBroadcast(intent);
        }
    }
}
