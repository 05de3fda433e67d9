/*
 * Clears showingTrackInfo on any button click. The which argument is ignored, so every button has
 * the same effect.
 */
package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.content.DialogInterface;

final class TrackInfoOkListener implements DialogInterface.OnClickListener {
    final Audio146737 activity;

    TrackInfoOkListener(Audio146737 activity) {
	this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
	this.activity.showingTrackInfo = false;
    }
}
