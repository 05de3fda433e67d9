package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

/**
 * Fills the activity's track info fields from stream metadata for one item, then swaps loading
 * dialog 3 for info dialog 2.
 */
final class StreamCallback implements MetadataListener {
    final Audio146737 activity;
    final AudioItem item;

    StreamCallback(Audio146737 listener, AudioItem item) {
	this.activity = listener;
	this.item = item;
    }

    @Override
    public final void onMetadata(TrackMetadata metadata) {
	// Dialog 3 is the loading dialog, dialog 2 shows the track info
	this.activity.removeDialog(3);
	Audio146737.clearInfoState(this.activity);
	this.activity.trackInfoTitle = this.item.getTitle();
	// With null metadata, artist, album and year are set to empty strings. The shoutcast field is
	// always empty.
	if (metadata != null) {
	    this.activity.trackInfoArtist = metadata.getArtist();
	    this.activity.trackInfoAlbum = metadata.getAlbum();
	    this.activity.trackInfoYear = metadata.getYear();
	} else {
	    this.activity.trackInfoArtist = "";
	    this.activity.trackInfoAlbum = "";
	    this.activity.trackInfoYear = "";
	}
	this.activity.trackInfoShoutcast = "";
	this.activity.trackInfoImage = this.item.getImage();
	// The fields must be assigned before updateTrackInfoViews reads them.
	Audio146737.updateTrackInfoViews(this.activity);
	this.activity.showingTrackInfo = true;
	Audio146737.resetTrackInfo(this.activity);
	this.activity.showDialog(2);
    }
}
