package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

/**
 * Receives the status page of one Audio146808 live stream and forwards the result to the activity
 * together with that item.
 */
final class TrackInfoLoadCallback implements ShoutcastStatusListener {
    final Audio146808 activity;
    final AudioItem item;

    TrackInfoLoadCallback(Audio146808 listener, AudioItem item) {
        this.activity = listener;
        this.item = item;
    }

    @Override
    public final void onTrackInfoReady(ShoutcastStatus metadata) {
        Audio146808.showTrackInfo(this.activity, this.item, metadata);
    }

    @Override
    public final void onError(String url, int why) {
        // Only codes -3 and -1 record the URL in lastBad7Html, so the next request for it
        // shows the dialog at once. All other codes are ignored.
        switch (why) {
            case -3:
            case -1:
                this.activity.lastBad7Html = url;
                break;
            default:
                break;
        }
    }
}
