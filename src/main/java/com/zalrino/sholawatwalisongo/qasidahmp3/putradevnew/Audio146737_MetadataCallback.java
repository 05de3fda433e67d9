/*
 * Fills the activity's track-info fields once metadata for one item has loaded, then swaps the
 * loading dialog for the info dialog. Artist, album and year come from the metadata, or become
 * empty strings when it is null, while title and description always come from the item.
 */
package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

final class Audio146737_MetadataCallback implements MetadataListener {
    final Audio146737 activity;
    final AudioItem item;

    Audio146737_MetadataCallback(Audio146737 activity, AudioItem item) {
	this.activity = activity;
	this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackMetadata metadata) {
	// Dialog 3 is the loading dialog, dialog 2 shows the track info
	this.activity.removeDialog(3);
	this.activity.pendingItem = null;
	this.activity.trackInfoTitle = this.item.getTitle();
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
	this.activity.trackInfoDescription = this.item.getDescription();
	// A new dialog opens at the top.
	this.activity.trackInfoScrollY = 0;
	this.activity.showingTrackInfo = true;
	// With infoLoadTask nulled, a later cancel of the loading dialog does nothing in
	// ProgressCancelListener.
	this.activity.infoLoadTask = null;
	this.activity.showDialog(2);
    }
}
