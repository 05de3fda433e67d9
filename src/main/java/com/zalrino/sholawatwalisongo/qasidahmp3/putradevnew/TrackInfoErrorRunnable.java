package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

/**
 * Failure path that still opens dialog 2, showing only the item's title and description with
 * every other field empty.
 */
final class TrackInfoErrorRunnable implements Runnable {
    final Audio146737 activity;
    final AudioItem item;

    TrackInfoErrorRunnable(Audio146737 activity, AudioItem item) {
	this.activity = activity;
	this.item = item;
    }

    @Override
    public final void run() {
	this.activity.removeDialog(3);
	this.activity.pendingItem = null;
	// Unlike Audio146737_MetadataCallback, infoLoadTask is cleared here before the fields are filled.
	this.activity.infoLoadTask = null;
	this.activity.trackInfoTitle = this.item.getTitle();
	this.activity.trackInfoArtist = "";
	this.activity.trackInfoAlbum = "";
	this.activity.trackInfoYear = "";
	this.activity.trackInfoShoutcast = "";
	this.activity.trackInfoDescription = this.item.getDescription();
	this.activity.trackInfoScrollY = 0;
	this.activity.showingTrackInfo = true;
	this.activity.showDialog(2);
    }
}
