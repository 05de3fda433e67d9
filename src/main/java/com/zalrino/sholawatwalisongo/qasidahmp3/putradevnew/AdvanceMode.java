package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

/**
 * Why the playlist cursor moves on: MANUAL (the user) or AUTOMATIC (end of a track, which
 * honours RepeatMode.ONE_TRACK).
 */
public enum AdvanceMode {
    MANUAL,
    AUTOMATIC
}
