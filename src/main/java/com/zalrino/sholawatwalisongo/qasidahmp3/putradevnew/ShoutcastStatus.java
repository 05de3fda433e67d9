package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

/**
 * Status of a live stream's server, as its 7.html status line reports it: current listeners,
 * status, peak, max, unique listeners, bitrate and song title. HtmlLoadTask produces it.
 */
public final class ShoutcastStatus {
    private static final ShoutcastStatus EMPTY = new ShoutcastStatus(0, 0, 0, 0, 0, 0, "");

    private final int currentListeners;
    private final int serverStatus;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    public ShoutcastStatus(int currentListeners, int serverStatus, int peakListeners, int maxListeners, int uniqueListeners, int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.serverStatus = serverStatus;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle != null ? songTitle : "";
    }

    /**
     * The one "no status" value. Callers compare against it with == / !=, so it is a singleton.
     */
    public static ShoutcastStatus empty() {
        return EMPTY;
    }

    /**
     * Never null; "" when the server reports no title.
     */
    public String getSongTitle() {
        return songTitle;
    }

    /**
     * 0 when the stream is offline, non-zero when a source is connected.
     */
    public int getServerStatus() {
        return serverStatus;
    }

    public int getCurrentListeners() {
        return currentListeners;
    }

    public int getUniqueListeners() {
        return uniqueListeners;
    }

    public int getPeakListeners() {
        return peakListeners;
    }

    public int getMaxListeners() {
        return maxListeners;
    }

    /**
     * In kbit/s.
     */
    public int getBitrate() {
        return bitrate;
    }
}
