package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

/**
 * Kind of player the screens ask for. STREAM (ordinal 0) is the only one.
 */
public enum PlayerType {
    STREAM
}
