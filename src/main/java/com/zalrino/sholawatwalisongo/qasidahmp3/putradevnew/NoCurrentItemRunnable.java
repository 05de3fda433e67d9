package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.widget.Toast;

/**
 * Closes Audio146808's loading dialog 3 and shows a long toast instead of opening the track info
 * dialog.
 */
final class NoCurrentItemRunnable implements Runnable {
    final Audio146808 activity;

    NoCurrentItemRunnable(Audio146808 listener) {
        this.activity = listener;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
