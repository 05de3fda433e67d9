package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

/**
 * Swaps loading dialog 3 for info dialog 2 once metadata arrives, opening it scrolled to the top.
 */
final class ShowTrackInfoRunnable implements Runnable {
    final Audio146808 activity;
    final AudioItem item;
    final ShoutcastStatus metadata;

    ShowTrackInfoRunnable(Audio146808 listener, AudioItem item, ShoutcastStatus metadata) {
	this.activity = listener;
	this.item = item;
	this.metadata = metadata;
    }

    @Override
    public final void run() {
	// Dialog 3 is the loading dialog, dialog 2 shows the track info
	this.activity.removeDialog(3);
	// The fields are filled before the views update and the dialog shows.
	Audio146808.fillTrackInfo(this.activity, this.item, this.metadata);
	Audio146808.resetTrackInfoScrollY(this.activity);
	this.activity.showingTrackInfo = true;
	this.activity.showDialog(2);
	Audio146808.isNewHtml(this.activity, this.item.getUri());
    }
}
