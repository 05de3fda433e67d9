package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.content.DialogInterface;

/**
 * Cancelling Audio146808's loading dialog interrupts trackInfoTask and clears the pending item, so
 * no late result opens the info dialog.
 */
final class Audio146808_ProgressCancelListener implements DialogInterface.OnCancelListener {
    final Audio146808 activity;

    Audio146808_ProgressCancelListener(Audio146808 listener) {
        this.activity = listener;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task set, this listener does nothing and leaves dialog 3 in place.
        if (this.activity.trackInfoTask != null) {
            this.activity.trackInfoTask.cancel(true);
            Audio146808.clearTrackInfoItem(this.activity);
            Audio146808.clearTrackInfoTask(this.activity);
            this.activity.removeDialog(3);
        }
    }
}
