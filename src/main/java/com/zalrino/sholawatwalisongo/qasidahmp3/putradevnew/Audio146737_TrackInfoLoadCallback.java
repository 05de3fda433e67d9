package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

/**
 * Receives the metadata lookup for one item and forwards a result to the activity together with
 * that item.
 */
final class Audio146737_TrackInfoLoadCallback implements ShoutcastStatusListener {
    final Audio146737 activity;
    final AudioItem item;

    Audio146737_TrackInfoLoadCallback(Audio146737 listener, AudioItem item) {
	this.activity = listener;
	this.item = item;
    }

    @Override
    public final void onTrackInfoReady(ShoutcastStatus metadata) {
	this.activity.postTrackInfo(this.item, metadata);
    }

    @Override
    public final void onError(String html, int errorCode) {
        String msg = "onError: " + errorCode + " for: " + html;
	// Only codes -3 and -1 record the html in lastBadHtml. Any other code is ignored.
	switch (errorCode) {
	    case -3:
	    case -1:
		this.activity.lastBadHtml = html;
		break;
	}
    }
}
