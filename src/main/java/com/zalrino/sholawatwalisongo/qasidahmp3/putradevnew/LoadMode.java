package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

/**
 * How a playlist is loaded. AUTOMATIC is the only mode; the builder keeps it and the store saves it.
 */
public enum LoadMode {
    AUTOMATIC
}
