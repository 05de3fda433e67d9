package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * An ordered list of AudioItems with a cursor (the current index), the repeat and playlist modes
 * and the player state. The list order is the display order and the index space; in SHUFFLE mode
 * next/previous follow a separate shuffled play order. The activity, the AudioService and the
 * PlaylistManager share one instance, so the mutators are synchronized.
 */
public class Playlist {
    private static final Random RANDOM = new Random();

    private final String id;
    private final String title;
    private final String description;
    private final List<AudioItem> items;
    private final LoadMode loadMode;
    private final String activityClassName;
    private int currentIndex = -1;
    private RepeatMode repeatMode;
    private PlaylistMode playlistMode;
    private PlayerState playerState = PlayerState.Stopped;
    /** Play order for SHUFFLE: a permutation of the list indexes, or null until shuffled. */
    private int[] shuffleOrder;

    /**
     * Made by PlaylistBuilder and PlaylistStore.
     */
    Playlist(String id, String title, String description, List<AudioItem> items, LoadMode loadMode,
            PlaylistMode playlistMode, RepeatMode repeatMode, String activityClassName) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.items = Collections.unmodifiableList(new ArrayList<AudioItem>(items));
        this.loadMode = loadMode != null ? loadMode : LoadMode.AUTOMATIC;
        this.playlistMode = playlistMode != null ? playlistMode : PlaylistMode.SEQUENTIAL;
        this.repeatMode = repeatMode != null ? repeatMode : RepeatMode.OFF;
        this.activityClassName = activityClassName;
    }

    /**
     * True when the playlist must be expanded by the PlaylistManager, i.e. one of its entries is a
     * "podcast" feed that is fetched at run time (and the result is worth saving for a day).
     * Entries past the end of the files array do not count.
     */
    public static boolean isExpandable(Context context, int typesArrayRes, int filesArrayRes) {
        Resources res = context.getResources();
        String[] types = res.getStringArray(typesArrayRes);
        String[] files = res.getStringArray(filesArrayRes);
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (TrackType.fromString(types[i], files[i]) == TrackType.PODCAST) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hook the screens call before handing a playlist to the service. Nothing needs preparing:
     * every Playlist is complete when built.
     */
    public static void prepare() {
    }

    /** E.g. "Audio146209/playlist_610185_341420_146209". */
    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Assets sub-folder of the asset items: the id's part before '/' ("Audio146209"), or "" when
     * the id has none.
     */
    public String getFolder() {
        if (id == null) {
            return "";
        }
        int slash = id.indexOf('/');
        return slash < 0 ? "" : id.substring(0, slash);
    }

    public LoadMode getLoadMode() {
        return loadMode;
    }

    /** Class name of the screen that made the playlist (may be null). */
    public String getActivityClassName() {
        return activityClassName;
    }

    /** The items in list order (read-only). */
    List<AudioItem> getItems() {
        return items;
    }

    public int size() {
        return items.size();
    }

    /** Null when the index is out of range. */
    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    /** List index of the item (same object or uri), -1 when absent. */
    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (AudioItem.isSame(items.get(i), item)) {
                return i;
            }
        }
        return -1;
    }

    /** List index of the first item with this uri, -1 when absent. */
    public int indexOfUri(String uri) {
        for (int i = 0; uri != null && i < items.size(); i++) {
            if (uri.equals(items.get(i).getUri())) {
                return i;
            }
        }
        return -1;
    }

    /** Uri of item index (the cache's key for it), null when out of range. */
    public String getItemUri(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.getUri() : null;
    }

    /** -1 when no track is current. */
    public synchronized int getCurrentIndex() {
        return currentIndex;
    }

    /** An invalid index clears the cursor (-1). */
    public synchronized void setCurrentIndex(int index) {
        currentIndex = isValidIndex(index) ? index : -1;
    }

    public synchronized AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public synchronized boolean isCurrentIndex(int index) {
        return currentIndex >= 0 && currentIndex == index;
    }

    /**
     * Moves the cursor to the next track in play order (the shuffled order in SHUFFLE mode). At
     * the end it wraps only with ALL_TRACKS. With AdvanceMode.AUTOMATIC (a track ended) and
     * ONE_TRACK the cursor stays. With no current track the first in play order becomes current.
     *
     * @return false, leaving the cursor, when there is no next track
     */
    public synchronized boolean next(AdvanceMode mode) {
        int n = items.size();
        if (n == 0) {
            return false;
        }
        if (mode == AdvanceMode.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && currentIndex >= 0) {
            return true;
        }
        int[] order = playOrder();
        int position = currentIndex < 0 ? -1 : positionOf(order, currentIndex);
        if (position + 1 < n) {
            currentIndex = order[position + 1];
        } else if (repeatMode == RepeatMode.ALL_TRACKS) {
            currentIndex = order[0];
        } else {
            return false;
        }
        return true;
    }

    /**
     * Moves the cursor to the previous track in play order; from the first it wraps to the last
     * only with ALL_TRACKS. ONE_TRACK does not apply to a manual move.
     *
     * @return false, leaving the cursor, when there is no previous track
     */
    public synchronized boolean previous() {
        int n = items.size();
        if (n == 0 || currentIndex < 0) {
            return false;
        }
        int[] order = playOrder();
        int position = positionOf(order, currentIndex);
        if (position > 0) {
            currentIndex = order[position - 1];
        } else if (repeatMode == RepeatMode.ALL_TRACKS) {
            currentIndex = order[n - 1];
        } else {
            return false;
        }
        return true;
    }

    public synchronized RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public synchronized void setRepeatMode(RepeatMode mode) {
        repeatMode = mode != null ? mode : RepeatMode.OFF;
    }

    public synchronized PlaylistMode getPlaylistMode() {
        return playlistMode;
    }

    public synchronized void setPlaylistMode(PlaylistMode mode) {
        playlistMode = mode != null ? mode : PlaylistMode.SEQUENTIAL;
    }

    /**
     * Makes a new shuffled play order. The current track (if any) comes first, so next() goes on
     * through all the others. The list order is not changed.
     */
    public synchronized void shuffle() {
        List<Integer> rest = new ArrayList<Integer>();
        for (int i = 0; i < items.size(); i++) {
            if (i != currentIndex) {
                rest.add(i);
            }
        }
        Collections.shuffle(rest, RANDOM);
        int[] order = new int[items.size()];
        int k = 0;
        if (isValidIndex(currentIndex)) {
            order[k++] = currentIndex;
        }
        for (int i : rest) {
            order[k++] = i;
        }
        shuffleOrder = order;
    }

    /**
     * True when the other playlist is this one, or has the same items in the same list order and
     * the same play order, so shuffling it again is not needed.
     */
    public boolean hasSameOrder(Playlist other) {
        if (other == this) {
            return true;
        }
        if (other == null || other.size() != size()) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            if (!AudioItem.isSame(items.get(i), other.getItem(i))) {
                return false;
            }
        }
        int[] mine;
        int[] theirs;
        synchronized (this) {
            mine = playOrder();
        }
        synchronized (other) {
            theirs = other.playOrder();
        }
        return java.util.Arrays.equals(mine, theirs);
    }

    /** Never null; Stopped until set. */
    public synchronized PlayerState getPlayerState() {
        return playerState;
    }

    public synchronized void setPlayerState(PlayerState state) {
        playerState = state != null ? state : PlayerState.Stopped;
    }

    /** Same logical playlist: the same id. False for null. */
    public boolean isSamePlaylist(Playlist other) {
        return other != null && (other == this || (id != null && id.equals(other.id)));
    }

    /** The very same object. */
    public boolean isSameObject(Object other) {
        return other == this;
    }

    /** Play order in force: the shuffled one in SHUFFLE mode (made when missing), else list order. */
    private int[] playOrder() {
        int n = items.size();
        if (playlistMode == PlaylistMode.SHUFFLE) {
            if (shuffleOrder == null || shuffleOrder.length != n) {
                shuffle();
            }
            return shuffleOrder;
        }
        int[] order = new int[n];
        for (int i = 0; i < n; i++) {
            order[i] = i;
        }
        return order;
    }

    private static int positionOf(int[] order, int index) {
        for (int i = 0; i < order.length; i++) {
            if (order[i] == index) {
                return i;
            }
        }
        return -1;
    }
}
