package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

/**
 * Order in which a Playlist is played: list order, or the playlist's own shuffled order.
 */
public enum PlaylistMode {
    SEQUENTIAL,
    SHUFFLE
}
