/*
 * Checks that Market103851.runIntent first starts an ACTION_VIEW of the market: address built from
 * Market103851_sublink, and starts a web address ending in the same sublink when no activity
 * resolves the store address. Each test registers a single viewer for one scheme through the
 * shadow package manager, then calls runIntent on the application. Each test also checks that
 * exactly one activity start was recorded.
 */
package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * Market103851.runIntent views the store address of Market103851_sublink, or its web address
 * when nothing handles the store address.
 */
@RunWith(RobolectricTestRunner.class)
public class Market103851Test {
    private Application app;
    private ShadowApplication shadowApp;
    private String link;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        // With checkActivities on, a start that no registered activity resolves fails instead of
        // being recorded. That is what lets the fallback test tell the store address from the web
        // address.
        shadowApp.checkActivities(true);
        link = app.getString(R.string.Market103851_sublink);
    }

    @Test
    public void opensStoreAddress() {
        handles("market");
        new Market103851().runIntent(app);
        Intent started = shadowApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://" + link, started.getDataString());
        // A null second start proves that only the store address was started and nothing followed
        // it.
        assertNull(shadowApp.getNextStartedActivity());
    }

    @Test
    public void fallsBackToWebAddressWhenNothingHandlesStoreAddress() {
        handles("http");
        new Market103851().runIntent(app);
        Intent started = shadowApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // Only the scheme and the trailing "/" plus sublink are checked, so the host and any path
        // before the sublink can change without breaking this test.
        assertEquals("http", started.getData().getScheme());
        assertTrue(started.getDataString().endsWith("/" + link));
        assertNull(shadowApp.getNextStartedActivity());
    }

    /** Lets one activity handle ACTION_VIEW of addresses with the scheme. */
    private void handles(String scheme) {
        // The viewer needs no real class; the package manager only has to know it so that
        // resolution finds the filter added below.
        ComponentName viewer = new ComponentName("viewer", "viewer.View");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // Implicit startActivity intents carry CATEGORY_DEFAULT and only match filters that list
        // it, so without this line neither scheme would resolve.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }
}
