package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.app.Activity;

/**
 * Stand-in for the ad service, which is not rebuilt: it shows no ads and does nothing.
 */
public final class AdManager {
    /**
     * Returns null: there is no banner. ThemeHelper.setupActionBar accepts null.
     */
    public Object createBanner(Activity activity, String screen) {
        return null;
    }
}
