/*
 * Copies the service's playback position to the Audio146808 seek bar and time label. While the
 * service reports playing, it reposts positionUpdater one second later, so updates stop once
 * playback stops.
 */
package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

final class PositionUpdateRunnable implements Runnable {
    final Audio146808 activity;

    PositionUpdateRunnable(Audio146808 listener) {
	this.activity = listener;
    }

    @Override
    public final void run() {
	if (this.activity.audioService != null) {
	    if (this.activity.seekBar != null) {
		int pos = this.activity.audioService.getCurrentPosition();
		if (pos != -1) {
		    this.activity.seekBar.setProgress(pos);
		    this.activity.setCurrentTimeText(Audio146808.formatTime(pos));
		} else {
		    // For -1 the bar still receives -1, but the label reads 0:00 instead of a formatted
		    // value.
		    this.activity.seekBar.setProgress(pos);
		    this.activity.setCurrentTimeText("0:00");
		}
		// Keep updating once a second while playing
		if (this.activity.audioService.isPlaying()) {
		    this.activity.seekBar.postDelayed(this.activity.positionUpdater, 1000);
		}
	    } else {
		Audio146808.isDebugMode();
	    }
	}
    }
}
