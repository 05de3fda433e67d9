package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad and analytics lifecycle hooks, which are not rebuilt: every hook does
 * nothing.
 */
public final class LifecycleHelper {
    private LifecycleHelper() {
    }

    public static void onCreate(Activity activity, LinearLayout contentLayout) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onBackPressed(Activity activity) {
    }

    public static void onRestart() {
    }
}
