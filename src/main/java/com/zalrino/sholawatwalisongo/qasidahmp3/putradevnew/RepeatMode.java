package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

/**
 * What happens at the end of a track: OFF stops after the last track, ONE_TRACK repeats the
 * current track, ALL_TRACKS wraps round to the first.
 */
public enum RepeatMode {
    OFF,
    ONE_TRACK,
    ALL_TRACKS
}
