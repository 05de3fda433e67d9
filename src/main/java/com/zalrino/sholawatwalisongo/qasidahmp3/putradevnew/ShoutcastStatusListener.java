package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

/**
 * Receives the result of HtmlLoadTask, on the main thread.
 */
public interface ShoutcastStatusListener {
    /**
     * The stream server's status, or ShoutcastStatus.empty() after an error.
     */
    void onTrackInfoReady(ShoutcastStatus info);

    /**
     * Called before onTrackInfoReady(empty()) when the status could not be read. url is the item
     * uri given to execute(). why is one of HtmlLoadTask's ERROR_* codes: -1 (not a status page)
     * and -3 (no status page can be derived from the uri) are lasting; -2 (network failure) is not.
     */
    void onError(String url, int why);
}
