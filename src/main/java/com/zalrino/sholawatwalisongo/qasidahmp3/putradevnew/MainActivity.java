package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * Launcher screen. Its list opens the three playlist screens, in the order of
 * R.array.launcher_entries, and its last entry opens the app's store page through Market103851.
 */
public class MainActivity extends SherlockListActivity {
    private static final Class<?>[] SCREENS = { Audio146209.class, Audio146737.class, Audio146808.class };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.launcher_entries)));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        if (position < SCREENS.length) {
            startActivity(new Intent(this, SCREENS[position]));
        } else {
            new Market103851().runIntent(this);
        }
    }
}
