package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

/**
 * Failure path that still opens dialog 2, showing only the item's title and image with every other
 * field empty.
 */
final class TrackInfoErrorRunnable implements Runnable {
    final Audio146737 activity;
    final AudioItem item;

    TrackInfoErrorRunnable(Audio146737 listener, AudioItem item) {
	this.activity = listener;
	this.item = item;
    }

    @Override
    public final void run() {
	this.activity.removeDialog(3);
	Audio146737.clearInfoState(this.activity);
	// Unlike StreamCallback, resetTrackInfo runs here before the fields are filled, not after the
	// views update.
	Audio146737.resetTrackInfo(this.activity);
	this.activity.trackInfoTitle = this.item.getTitle();
	this.activity.trackInfoArtist = "";
	this.activity.trackInfoAlbum = "";
	this.activity.trackInfoYear = "";
	this.activity.trackInfoShoutcast = "";
	this.activity.trackInfoImage = this.item.getImage();
	Audio146737.updateTrackInfoViews(this.activity);
	this.activity.showingTrackInfo = true;
	this.activity.showDialog(2);
    }
}
