package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import java.util.Locale;

/**
 * Kind of a track, taken from the type string of the screen's track_types array: "asset" (a file
 * packaged in the app's assets), "file" (a file on the device), "remote" (an audio file on a web
 * server), "live" (a SHOUTcast-style live stream) or "podcast" (an RSS feed that the
 * PlaylistManager expands into remote items).
 */
public enum TrackType {
    ASSET,
    FILE,
    REMOTE,
    LIVE,
    PODCAST;

    /**
     * Type for a type string; an unknown or empty string gives REMOTE when the uri has a scheme
     * ("http://..."), otherwise ASSET. Never null.
     */
    public static TrackType fromString(String type, String uri) {
        if (type != null) {
            String name = type.trim().toUpperCase(Locale.US);
            for (TrackType t : values()) {
                if (t.name().equals(name)) {
                    return t;
                }
            }
        }
        return uri != null && uri.matches("^[A-Za-z][A-Za-z0-9+.-]*:.*") ? REMOTE : ASSET;
    }

    /**
     * True for a live stream, which has no end, no file to download and its track info on the
     * server's status page.
     */
    public boolean isLive() {
        return this == LIVE;
    }

    /**
     * True when the audio is on the device (an asset or a file), so it is never downloaded.
     */
    public boolean isLocal() {
        return this == ASSET || this == FILE;
    }
}
