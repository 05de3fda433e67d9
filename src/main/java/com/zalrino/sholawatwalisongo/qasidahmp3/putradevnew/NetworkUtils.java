package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

/**
 * The cache service's network check. ConnectivityUtils holds the logic and the stored Context.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    /** True when the device has a connected network; see ConnectivityUtils.isConnected. */
    public static boolean isOnline() {
        return ConnectivityUtils.isConnected();
    }
}
