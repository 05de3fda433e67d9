package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.os.AsyncTask;
import android.text.Html;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Locale;

/**
 * Fetches the status page (scheme://host:port/7.html) of a live stream's server in the background
 * and passes its status line to the listener, unless the task was cancelled.
 */
public final class HtmlLoadTask extends AsyncTask<String, Void, ShoutcastStatus> implements MetadataSource {
    /** The server answered, but not with a status line. */
    public static final int ERROR_NOT_STATUS_PAGE = -1;
    /** The server could not be reached or the read failed. Worth trying again later. */
    public static final int ERROR_NETWORK = -2;
    /** The item uri has no http(s) host, so no status page can be derived from it. */
    public static final int ERROR_BAD_URI = -3;

    private static final int TIMEOUT_MS = 10000;
    /** A status page is one short line; a server that streams instead is cut off here. */
    private static final int MAX_CHARS = 8192;

    private ShoutcastStatusListener listener;
    private String uri;
    private int error;

    public HtmlLoadTask(ShoutcastStatusListener listener) {
        this.listener = listener;
    }

    @Override
    protected ShoutcastStatus doInBackground(String... params) {
        uri = params.length > 0 ? params[0] : null;
        URL statusUrl = getStatusUrl(uri);
        if (statusUrl == null) {
            error = ERROR_BAD_URI;
            return ShoutcastStatus.empty();
        }
        String page;
        try {
            page = fetch(statusUrl);
        } catch (IOException ex) {
            error = ERROR_NETWORK;
            return ShoutcastStatus.empty();
        }
        ShoutcastStatus info = page != null ? parseStatusPage(page) : null;
        if (info == null) {
            error = ERROR_NOT_STATUS_PAGE;
            return ShoutcastStatus.empty();
        }
        return info;
    }

    @Override
    protected void onPostExecute(ShoutcastStatus info) {
        if (!isCancelled() && listener != null) {
            // An error is reported first; the empty result that follows closes the caller's
            // progress dialog.
            if (error != 0) {
                listener.onError(uri, error);
            }
            listener.onTrackInfoReady(info);
        }
    }

    @Override
    protected void onCancelled() {
        // Dropping the listener here means a result that arrives after cancel reaches no one.
        listener = null;
    }

    /**
     * scheme://host[:port]/7.html for an http(s) uri, else null.
     */
    static URL getStatusUrl(String uri) {
        if (uri == null) {
            return null;
        }
        try {
            URI parsed = new URI(uri.trim());
            String scheme = parsed.getScheme();
            if (scheme == null || parsed.getHost() == null) {
                return null;
            }
            scheme = scheme.toLowerCase(Locale.US);
            if (!scheme.equals("http") && !scheme.equals("https")) {
                return null;
            }
            return new URI(scheme, null, parsed.getHost(), parsed.getPort(), "/7.html", null, null).toURL();
        } catch (URISyntaxException ex) {
            return null;
        } catch (IOException ex) {
            return null;
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    /**
     * The page text, or null when the server answers with anything but 200.
     */
    private static String fetch(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                Reader reader = new InputStreamReader(in, "UTF-8");
                StringBuilder page = new StringBuilder();
                char[] buffer = new char[1024];
                int count;
                while (page.length() < MAX_CHARS && (count = reader.read(buffer)) != -1) {
                    page.append(buffer, 0, count);
                }
                return page.toString();
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Reads "current,status,peak,max,unique,bitrate,song title" from the page's body (or from the
     * whole text when it has no body tag). The title may itself contain commas. Null when the
     * line does not have six numbers and a title.
     */
    static ShoutcastStatus parseStatusPage(String page) {
        String text = page;
        String lower = page.toLowerCase(Locale.US);
        int body = lower.indexOf("<body");
        if (body >= 0) {
            int start = lower.indexOf('>', body);
            if (start < 0) {
                return null;
            }
            int end = lower.indexOf("</body", start);
            text = page.substring(start + 1, end >= 0 ? end : page.length());
        }
        String[] fields = text.trim().split(",", 7);
        if (fields.length != 7) {
            return null;
        }
        int[] numbers = new int[6];
        try {
            for (int i = 0; i < 6; i++) {
                numbers[i] = Integer.parseInt(fields[i].trim());
            }
        } catch (NumberFormatException ex) {
            return null;
        }
        // The server escapes the title as HTML text (&amp; and the like).
        String title = Html.fromHtml(fields[6].trim()).toString().trim();
        return new ShoutcastStatus(numbers[0], numbers[1], numbers[2], numbers[3], numbers[4], numbers[5], title);
    }
}
