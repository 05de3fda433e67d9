package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

/**
 * Failure path of Audio146808's track info: the asset could not be opened, so dialog 2 still opens,
 * showing only the item's title and description with every other field empty.
 */
final class TrackInfoIoErrorRunnable implements Runnable {
    final Audio146808 activity;
    final AudioItem item;

    TrackInfoIoErrorRunnable(Audio146808 listener, AudioItem item) {
        this.activity = listener;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audio146808.clearTrackInfoTask(this.activity);
        Audio146808.clearTrackInfoItem(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        Audio146808.resetTrackInfoScrollY(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
