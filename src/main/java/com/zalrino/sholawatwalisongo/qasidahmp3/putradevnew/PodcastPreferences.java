package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.content.Context;

/**
 * How the screens ask AudioService to play. Streaming is the only player type.
 */
public final class PodcastPreferences {
    private PodcastPreferences() {
    }

    public static PlayerType getPlayerType(Context context) {
        return PlayerType.STREAM;
    }
}
