/*
 * The Audio146737 twin of PositionUpdateRunnable. It copies the service's current position to the
 * seek bar and time label, formatted by TimeFormatter, and reposts progressUpdater on the seek
 * bar's queue after 1000 ms while the service reports playing.
 */
package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

final class ProgressRunnable implements Runnable {
    final Audio146737 activity;

    ProgressRunnable(Audio146737 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int pos = this.activity.audioService.getCurrentPosition();
                // For -1 the bar still receives -1, but the label is reset to 0:00 rather than
                // formatting it.
                if (pos != -1) {
                    this.activity.seekBar.setProgress(pos);
                    this.activity.setCurrentTimeText(TimeFormatter.format(pos));
                } else {
                    this.activity.seekBar.setProgress(pos);
                    this.activity.setCurrentTimeText("0:00");
                }
                // Keep updating once a second while playing
                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000);
                }
            }
            // Without a seek bar nothing is updated or reposted.
        }
    }
}
