package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.app.Activity;

/**
 * Setup every screen runs at the end of onCreate.
 */
public final class ActivityHelper {
    private ActivityHelper() {
    }

    /**
     * Hands the application Context to the network checks, which take no Context of their own.
     */
    public static void initialize(Activity activity) {
        ConnectivityUtils.setContext(activity);
    }
}
