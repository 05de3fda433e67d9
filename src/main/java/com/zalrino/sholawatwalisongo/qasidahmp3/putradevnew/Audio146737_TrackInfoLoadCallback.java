/*
 * Routes the result of a track-info request for one item back to the activity. A ready status is
 * handed with that item to postTrackInfo, and an error may record the failing uri.
 */
package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

final class Audio146737_TrackInfoLoadCallback implements ShoutcastStatusListener {
    final Audio146737 activity;
    final AudioItem item;

    Audio146737_TrackInfoLoadCallback(Audio146737 activity, AudioItem item) {
	this.activity = activity;
	this.item = item;
    }

    @Override
    public final void onTrackInfoReady(ShoutcastStatus metadata) {
	this.activity.postTrackInfo(this.item, metadata);
    }

    @Override
    public final void onError(String uri, int errorCode) {
	// Only codes -3 and -1 record the uri in lastBad7Html. Any other code is ignored.
	switch (errorCode) {
	    case -3:
	    case -1:
		this.activity.lastBad7Html = uri;
		break;
	}
    }
}
