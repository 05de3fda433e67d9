package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ListActivity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The app's start under Robolectric, which is the host here (README, "Start"). It launches the
 * launcher, opens each screen through the launcher's own click handling and prints what the screen
 * lists. It does only the host's part: it binds AudioService and runs the services that the screens
 * start. Nothing plays at start, so no media info is given. The network items need the stand-in
 * servers running.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    @Test
    public void start() throws Exception {
        ServiceController<AudioService> audio = Robolectric.buildService(AudioService.class).create();
        services.put(AudioService.class.getName(), audio);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), audio.get().onBind(new Intent()));
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView entries = launcher.getListView();
        for (int i = 0; i < entries.getCount() - 1; i++) {
            shadowOf(entries).performItemClick(i);
            Intent opened = shadowOf(launcher).getNextStartedActivity();
            ListActivity screen = (ListActivity) Robolectric.buildActivity(
                    Class.forName(opened.getComponent().getClassName()).asSubclass(ListActivity.class), opened).setup().get();
            ListAdapter rows = runHost(screen);
            System.out.println(entries.getItemAtPosition(i) + " (" + screen.getClass().getSimpleName() + "):");
            for (int row = 0; rows != null && row < rows.getCount(); row++) {
                AudioItem item = (AudioItem) rows.getItem(row);
                System.out.println("  " + (row + 1) + ". " + item.getTitle() + "  [" + item.getType() + "] " + item.getUri());
            }
        }
    }

    /** Runs the services the screen starts until its list is filled, or ten seconds pass. */
    private ListAdapter runHost(ListActivity screen) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                String name = started.getComponent().getClassName();
                if (!services.containsKey(name)) {
                    services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create());
                }
                services.get(name).withIntent(started).startCommand(0, 1);
            }
            ListAdapter rows = screen.getListAdapter();
            if (rows != null && rows.getCount() > 0) {
                return rows;
            }
        }
        return screen.getListAdapter();
    }
}
