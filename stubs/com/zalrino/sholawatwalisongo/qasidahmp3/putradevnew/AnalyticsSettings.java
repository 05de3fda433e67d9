package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

/**
 * Stand-in for the analytics settings, which are not rebuilt: nothing is collected, so there is
 * nothing to set up.
 */
public final class AnalyticsSettings {
    private AnalyticsSettings() {
    }

    public static void init() {
    }
}
