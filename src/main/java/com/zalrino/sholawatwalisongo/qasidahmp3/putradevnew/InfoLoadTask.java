package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

/**
 * A running track-info lookup that the screens keep so that they can cancel it. AsyncTask's own
 * cancel(boolean) implements it.
 */
public interface InfoLoadTask {
    boolean cancel(boolean mayInterruptIfRunning);
}
