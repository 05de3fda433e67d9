package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

/**
 * Cancel flag of a PlaylistStore job, set from the main thread while the worker runs.
 */
public enum CancelState {
    NONE,
    CANCELLED
}
