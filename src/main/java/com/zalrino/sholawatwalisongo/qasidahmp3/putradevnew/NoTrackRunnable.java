/*
 * Closes loading dialog 3 and shows the unable_to_get_track_info string as a long toast, leaving
 * pendingItem and infoLoadTask as they are.
 */
package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.widget.Toast;

final class NoTrackRunnable implements Runnable {
    final Audio146737 activity;

    NoTrackRunnable(Audio146737 activity) {
	this.activity = activity;
    }

    @Override
    public final void run() {
	this.activity.removeDialog(3);
	Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
