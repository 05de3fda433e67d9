package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

/**
 * State of the player. The constants are mixed case; their names travel in broadcasts and preferences.
 */
public enum PlayerState {
    Preparing,
    Playing,
    Paused,
    Stopped
}
