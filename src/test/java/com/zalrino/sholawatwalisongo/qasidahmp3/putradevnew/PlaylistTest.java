/*
 * Checks Playlist's cursor rules on small lists of made-up file names: what next and previous
 * return at the ends of the list under each repeat mode, and how shuffle visits tracks in its own
 * order while index lookups keep list order. It also checks which of the app's track arrays make a
 * playlist expandable.
 */
package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import static org.junit.Assert.*;

import android.content.Context;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** Cursor moves under the repeat and playlist modes, and which screens are expandable. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    /**
     * Each of the n tracks uses tN.wav as its uri, title and description, and the type array is
     * empty.
     */
    private static Playlist of(int n) {
        String[] f = new String[n];
        for (int i = 0; i < n; i++) f[i] = "t" + i + ".wav";
        return new PlaylistBuilder("A/p", null).addTracks(f, f, f, new String[0]).build();
    }

    @Test
    public void nextAndPreviousHonourRepeatMode() {
        Playlist p = of(3);
        // From index 0, three MANUAL steps all report true yet the cursor ends at 2, the last
        // index. An AUTOMATIC step from there reports false under the default repeat mode.
        assertFalse(p.previous());
        assertTrue(p.next(AdvanceMode.MANUAL) && p.next(AdvanceMode.MANUAL) && p.next(AdvanceMode.MANUAL));
        assertFalse(p.next(AdvanceMode.AUTOMATIC));
        assertEquals(2, p.getCurrentIndex());
        p.setRepeatMode(RepeatMode.ONE_TRACK);
        // Under ONE_TRACK an AUTOMATIC step reports true but keeps index 2, while previous and
        // MANUAL steps still move the cursor.
        assertTrue(p.next(AdvanceMode.AUTOMATIC));
        assertEquals(2, p.getCurrentIndex());
        assertTrue(p.previous());
        assertTrue(p.next(AdvanceMode.MANUAL) && p.isCurrentIndex(2));
        p.setRepeatMode(RepeatMode.ALL_TRACKS);
        // ALL_TRACKS wraps in both directions: from 2 forward to 0, and from 0 back to 2.
        assertTrue(p.next(AdvanceMode.AUTOMATIC) && p.isCurrentIndex(0));
        assertTrue(p.previous() && p.isCurrentIndex(2));
    }

    @Test
    public void shuffleFollowsOwnOrderAndKeepsListOrder() {
        Playlist p = of(10), q = of(10);
        // Starting at 3 in shuffle mode, the manual steps visit the other 9 indices once each and
        // never 3, in an order that differs from plain list order.
        p.setCurrentIndex(3);
        p.setPlaylistMode(PlaylistMode.SHUFFLE);
        p.shuffle();
        Set<Integer> seen = new HashSet<>();
        List<Integer> order = new ArrayList<>();
        while (p.next(AdvanceMode.MANUAL)) {
            seen.add(p.getCurrentIndex());
            order.add(p.getCurrentIndex());
        }
        assertEquals(9, seen.size());
        assertFalse(seen.contains(3));
        assertNotEquals(Arrays.asList(0, 1, 2, 4, 5, 6, 7, 8, 9), order);
        // Shuffling leaves the items in place, so index 5 is still t5.wav. q has the same tracks
        // in list order, so it is the same playlist but a different object with a different order.
        assertEquals("t5.wav", p.getItemUri(5));
        assertEquals(5, p.indexOfUri("t5.wav"));
        assertTrue(p.hasSameOrder(p) && q.isSamePlaylist(p) && !q.isSameObject(p));
        assertFalse(q.hasSameOrder(p));
    }

    @Test
    public void expandableWhenAnEntryIsAPodcast() {
        Context c = RuntimeEnvironment.getApplication();
        // Audio146209's arrays hold a podcast entry and Audio146808's do not.
        assertTrue(Playlist.isExpandable(c, R.array.Audio146209_track_types, R.array.Audio146209_track_files));
        assertFalse(Playlist.isExpandable(c, R.array.Audio146808_track_types, R.array.Audio146808_track_files));
        // An empty type with an http uri reads as REMOTE, and an unknown type with a plain file
        // name reads as ASSET.
        assertEquals(TrackType.REMOTE, TrackType.fromString("", "http://localhost:8089/a.mp3"));
        assertEquals(TrackType.ASSET, TrackType.fromString("odd", "a.wav"));
    }
}
