package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Answers connectivity questions from the device's ConnectivityManager. The callers pass no
 * Context, so the application Context is stored by setContext when a screen is created
 * (ActivityHelper) and when the cache service is created. Until then every answer is false
 * (offline).
 */
public final class ConnectivityUtils {

    private static volatile Context context;

    private ConnectivityUtils() {
    }

    /** Stores the application Context of the given one. */
    public static void setContext(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /** The stored application Context, or null before setContext. */
    static Context getContext() {
        return context;
    }

    private static NetworkInfo activeNetwork() {
        Context ctx = context;
        if (ctx == null)
            return null;
        ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        return (manager != null) ? manager.getActiveNetworkInfo() : null;
    }

    /** True when the active network is connected. */
    public static boolean isConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    /** True when the active network is a connected Wi-Fi network. */
    public static boolean isWifi() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
