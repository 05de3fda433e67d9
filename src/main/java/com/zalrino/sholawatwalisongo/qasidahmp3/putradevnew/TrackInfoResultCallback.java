package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

/**
 * Receives the tags of one Audio146808 item (an asset through MetadataLoadTask, any other
 * non-live item through StreamTask), fills the track info fields and swaps loading dialog 3 for
 * info dialog 2.
 */
final class TrackInfoResultCallback implements MetadataListener {
    final Audio146808 activity;
    final AudioItem item;

    TrackInfoResultCallback(Audio146808 listener, AudioItem item) {
        this.activity = listener;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackMetadata metadata) {
        this.activity.removeDialog(3);
        Audio146808.clearTrackInfoTask(this.activity);
        // Title and description always come from the item. Artist, album and year come from the
        // metadata, or are blank when it is null.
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
        // Shoutcast text is always cleared on this path.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        Audio146808.resetTrackInfoScrollY(this.activity);
        this.activity.showingTrackInfo = true;
        Audio146808.clearTrackInfoItem(this.activity);
        this.activity.showDialog(2);
    }
}
