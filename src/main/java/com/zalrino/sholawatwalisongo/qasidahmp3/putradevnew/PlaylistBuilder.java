package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.content.Context;
import android.content.res.Resources;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Makes Playlists. A screen uses {@link #PlaylistBuilder(Context)} and setResources to build its
 * playlist at once from the four resource arrays (one item per entry, no network). The
 * PlaylistManager uses {@link #PlaylistBuilder(String, String)} and addTracks to expand: build()
 * then fetches each "podcast" entry's RSS 2.0 feed over HTTP and adds one remote item per
 * &lt;item&gt;. That runs on the manager's worker thread and can be cancelled from another thread.
 */
public class PlaylistBuilder {
    private static final int PENDING = 0;
    private static final int RUNNING = 1;
    private static final int DONE = 2;
    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int READ_TIMEOUT_MS = 15000;
    private static final Pattern YEAR = Pattern.compile("\\b(\\d{4})\\b");

    private String id;
    private String title;
    private String description;
    private LoadMode loadMode = LoadMode.AUTOMATIC;
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private String activityClassName;
    private final List<AudioItem> entries = new ArrayList<AudioItem>();
    private boolean expand;
    private volatile int state = PENDING;
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;

    /**
     * Builder for a screen; setResources reads the arrays through the Context it is given.
     */
    public PlaylistBuilder(Context context) {
    }

    /**
     * Builder for the PlaylistManager's expansion of the playlist with this id and title.
     */
    public PlaylistBuilder(String id, String title) {
        this.id = id;
        this.title = title;
    }

    /** E.g. "Audio146209/playlist_610185_341420_146209"; its part before '/' is the folder. */
    public PlaylistBuilder setId(String id) {
        this.id = id;
        return this;
    }

    public PlaylistBuilder setDescription(String description) {
        this.description = description;
        return this;
    }

    /**
     * Adds one item per entry of the four parallel string arrays (uri, title, description, type)
     * as they are: podcast entries are not fetched.
     */
    public PlaylistBuilder setResources(Context context, int filesRes, int titlesRes,
            int descriptionsRes, int typesRes) {
        Resources res = context.getResources();
        addEntries(res.getStringArray(filesRes), res.getStringArray(titlesRes),
                res.getStringArray(descriptionsRes), res.getStringArray(typesRes));
        return this;
    }

    /**
     * Adds the entries of the four parallel arrays for expansion: build() replaces each "podcast"
     * entry by the items of its feed.
     */
    public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions,
            String[] types) {
        addEntries(files, titles, descriptions, types);
        expand = true;
        return this;
    }

    public PlaylistBuilder setLoadMode(LoadMode mode) {
        loadMode = mode;
        return this;
    }

    public PlaylistBuilder setPlaylistMode(PlaylistMode mode) {
        playlistMode = mode;
        return this;
    }

    public PlaylistBuilder setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
        return this;
    }

    /** Class name of the screen the playlist belongs to. */
    public PlaylistBuilder setActivityClassName(String className) {
        activityClassName = className;
        return this;
    }

    /**
     * Makes the playlist, fetching podcast feeds when addTracks was used.
     *
     * @return the playlist, or null when cancelled or when a feed could not be fetched or read
     */
    public Playlist build() {
        state = RUNNING;
        try {
            List<AudioItem> items = new ArrayList<AudioItem>();
            for (AudioItem entry : entries) {
                if (cancelled) {
                    return null;
                }
                if (expand && entry.getTrackType() == TrackType.PODCAST) {
                    items.addAll(fetchFeed(entry));
                } else {
                    items.add(entry);
                }
            }
            if (cancelled) {
                return null;
            }
            return new Playlist(id, title, description, items, loadMode, playlistMode, repeatMode,
                    activityClassName);
        } catch (IOException | XmlPullParserException e) {
            if (!cancelled) {
                e.printStackTrace();
            }
            return null;
        } finally {
            state = DONE;
        }
    }

    /**
     * Stops a build in progress (closing its connection) or one not started yet. Safe from any
     * thread.
     */
    public void cancel() {
        cancelled = true;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** True before build() has started. */
    public boolean isPending() {
        return state == PENDING;
    }

    /** True while build() runs. */
    public boolean isRunning() {
        return state == RUNNING;
    }

    private void addEntries(String[] files, String[] titles, String[] descriptions, String[] types) {
        for (int i = 0; i < files.length; i++) {
            entries.add(new AudioItem(files[i], at(titles, i), at(descriptions, i), at(types, i)));
        }
    }

    private static String at(String[] array, int i) {
        return array != null && i < array.length ? array[i] : null;
    }

    /**
     * Reads the RSS 2.0 feed at the entry's uri: one "remote" item per &lt;item&gt; with an
     * enclosure (title, enclosure url, description; the feed's title, else the entry's, as album).
     */
    private List<AudioItem> fetchFeed(AudioItem entry) throws IOException, XmlPullParserException {
        HttpURLConnection c = (HttpURLConnection) new URL(entry.getUri()).openConnection();
        connection = c;
        try {
            c.setConnectTimeout(CONNECT_TIMEOUT_MS);
            c.setReadTimeout(READ_TIMEOUT_MS);
            if (cancelled) {
                return new ArrayList<AudioItem>();
            }
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + c.getResponseCode() + " for " + entry.getUri());
            }
            InputStream in = c.getInputStream();
            try {
                return parseFeed(in, entry);
            } finally {
                in.close();
            }
        } finally {
            connection = null;
            c.disconnect();
        }
    }

    private List<AudioItem> parseFeed(InputStream in, AudioItem entry)
            throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, null);
        List<AudioItem> items = new ArrayList<AudioItem>();
        String channelTitle = null;
        boolean inItem = false;
        String itemTitle = null, itemDescription = null, url = null, author = null, date = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT && !cancelled;
                event = parser.next()) {
            String name = parser.getName();
            if (event == XmlPullParser.START_TAG) {
                if ("item".equals(name)) {
                    inItem = true;
                    itemTitle = itemDescription = url = author = date = null;
                } else if ("enclosure".equals(name) && inItem) {
                    url = parser.getAttributeValue(null, "url");
                } else if ("title".equals(name)) {
                    String text = parser.nextText().trim();
                    if (inItem) {
                        itemTitle = text;
                    } else if (text.length() > 0 && channelTitle == null) {
                        channelTitle = text;
                    }
                } else if (inItem && "description".equals(name)) {
                    itemDescription = parser.nextText().trim();
                } else if (inItem && "author".equals(name)) {
                    author = parser.nextText().trim();
                } else if (inItem && "pubDate".equals(name)) {
                    date = parser.nextText();
                }
            } else if (event == XmlPullParser.END_TAG && "item".equals(name)) {
                inItem = false;
                if (url != null && url.length() > 0) {
                    Matcher year = YEAR.matcher(date != null ? date : "");
                    items.add(new AudioItem(url, itemTitle, itemDescription, "remote", author,
                            channelTitle != null ? channelTitle : entry.getTitle(),
                            year.find() ? year.group(1) : null));
                }
            }
        }
        return items;
    }
}
