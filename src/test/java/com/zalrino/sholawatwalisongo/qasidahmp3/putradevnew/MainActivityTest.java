/*
 * Builds the launcher activity under Robolectric and clicks each of its four list rows in turn,
 * checking what each click starts: rows 0 to 2 must open the three audio screens in that order,
 * and row 3 must send an ACTION_VIEW whose address ends with the Market103851_sublink string.
 */
package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each launcher entry starts what it names: the three screens, then the store page. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void eachEntryStartsWhatItNames() {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = launcher.getListView();
        // The count fixes the layout at three screen rows plus one store row, so adding a row
        // means changing this number and the screens array below.
        assertEquals(4, list.getAdapter().getCount());
        Class<?>[] screens = { Audio146209.class, Audio146737.class, Audio146808.class };
        for (int i = 0; i < screens.length; i++) {
            shadowOf(list).performItemClick(i);
            // getNextStartedActivity takes the oldest recorded start off the queue, so each
            // click's intent is checked before the next click and row i must match screens[i].
            assertEquals(screens[i].getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        }
        shadowOf(list).performItemClick(3);
        Intent store = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith(launcher.getString(R.string.Market103851_sublink)));
    }
}
