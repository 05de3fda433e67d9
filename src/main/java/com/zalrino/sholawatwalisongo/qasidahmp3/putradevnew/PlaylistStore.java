package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes a Playlist as JSON in a file of the app's private files directory, on the
 * PlaylistManager's worker thread. A load or save can be cancelled from another thread through
 * {@link #cancelState}. The file holds the save time, which the manager's age check uses.
 */
public class PlaylistStore {
    private static final int IDLE = 0;
    private static final int LOADING = 1;
    private static final int SAVING = 2;

    /** Set to CANCELLED (from any thread) to stop the load or save in progress. */
    public volatile CancelState cancelState = CancelState.NONE;

    /** Epoch ms of the save, read from the file by load(); 0 before that. */
    public long timestamp;

    private final Playlist source;
    private volatile int state = IDLE;
    private boolean failed;
    private Playlist loaded;

    /** Store for loading. */
    public PlaylistStore() {
        this(null);
    }

    /** Store for saving this playlist. */
    public PlaylistStore(Playlist playlist) {
        source = playlist;
    }

    /**
     * Reads the file. Afterwards isCancelled(), isFailed() (not a valid playlist file),
     * timestamp and getPlaylist tell the result.
     *
     * @throws java.io.FileNotFoundException when there is no such file
     * @throws IOException when it cannot be read
     */
    public void load(Context context, String filename) throws IOException {
        state = LOADING;
        try {
            StringBuilder text = new StringBuilder();
            Reader reader = new InputStreamReader(context.openFileInput(filename), StandardCharsets.UTF_8);
            try {
                char[] buffer = new char[4096];
                for (int n; (n = reader.read(buffer)) > 0; ) {
                    if (isCancelled()) {
                        return;
                    }
                    text.append(buffer, 0, n);
                }
            } finally {
                reader.close();
            }
            try {
                JSONObject json = new JSONObject(text.toString());
                timestamp = json.getLong("savedTime");
                loaded = fromJson(json);
            } catch (JSONException e) {
                failed = true;
            }
        } finally {
            state = IDLE;
        }
    }

    /**
     * Writes the playlist with the current time as its save time. The file is replaced only when
     * the whole text has been written.
     *
     * @throws IOException when it cannot be written, or the save was cancelled
     */
    public void save(Context context, String filename) throws IOException {
        state = SAVING;
        try {
            String text;
            try {
                timestamp = System.currentTimeMillis();
                text = toJson(source, timestamp).toString();
            } catch (JSONException e) {
                throw new IOException(e);
            }
            File target = context.getFileStreamPath(filename);
            File temp = new File(target.getPath() + ".tmp");
            FileOutputStream out = new FileOutputStream(temp);
            try {
                out.write(text.getBytes(StandardCharsets.UTF_8));
                out.getFD().sync();
            } finally {
                out.close();
            }
            if (isCancelled()) {
                temp.delete();
                throw new IOException("Saving " + filename + " cancelled");
            }
            if (!temp.renameTo(target)) {
                temp.delete();
                throw new IOException("Cannot write " + target);
            }
        } finally {
            state = IDLE;
        }
    }

    /** The playlist read by load(), or null. */
    public Playlist getPlaylist(Context context) {
        return loaded;
    }

    public boolean isCancelled() {
        return cancelState == CancelState.CANCELLED;
    }

    /** True when load() found a file that is not a valid playlist file. */
    public boolean isFailed() {
        return failed;
    }

    public boolean isLoading() {
        return state == LOADING;
    }

    public boolean isSaving() {
        return state == SAVING;
    }

    private static JSONObject toJson(Playlist playlist, long savedTime) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("savedTime", savedTime);
        json.put("id", playlist.getId());
        json.put("title", playlist.getTitle());
        json.put("description", playlist.getDescription());
        json.put("loadMode", playlist.getLoadMode().name());
        json.put("playlistMode", playlist.getPlaylistMode().name());
        json.put("repeatMode", playlist.getRepeatMode().name());
        json.put("activityClassName", playlist.getActivityClassName());
        json.put("currentIndex", playlist.getCurrentIndex());
        json.put("playerState", playlist.getPlayerState().name());
        JSONArray tracks = new JSONArray();
        for (AudioItem item : playlist.getItems()) {
            JSONObject track = new JSONObject();
            track.put("uri", item.getUri());
            track.put("title", item.getTitle());
            track.put("description", item.getDescription());
            track.put("type", item.getType());
            track.put("artist", item.getArtist());
            track.put("album", item.getAlbum());
            track.put("year", item.getYear());
            tracks.put(track);
        }
        json.put("tracks", tracks);
        return json;
    }

    private static Playlist fromJson(JSONObject json) throws JSONException {
        JSONArray tracks = json.getJSONArray("tracks");
        List<AudioItem> items = new ArrayList<AudioItem>();
        for (int i = 0; i < tracks.length(); i++) {
            JSONObject t = tracks.getJSONObject(i);
            items.add(new AudioItem(text(t, "uri"), text(t, "title"), text(t, "description"),
                    text(t, "type"), text(t, "artist"), text(t, "album"), text(t, "year")));
        }
        try {
            Playlist playlist = new Playlist(text(json, "id"), text(json, "title"),
                    text(json, "description"), items, LoadMode.valueOf(json.getString("loadMode")),
                    PlaylistMode.valueOf(json.getString("playlistMode")),
                    RepeatMode.valueOf(json.getString("repeatMode")), text(json, "activityClassName"));
            playlist.setCurrentIndex(json.optInt("currentIndex", -1));
            playlist.setPlayerState(PlayerState.valueOf(json.getString("playerState")));
            return playlist;
        } catch (IllegalArgumentException e) {
            throw new JSONException("Unknown mode: " + e.getMessage());
        }
    }

    /** The string value, or null when absent or JSON null. */
    private static String text(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key, null);
    }
}
