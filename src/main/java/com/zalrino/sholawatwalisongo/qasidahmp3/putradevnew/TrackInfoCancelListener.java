/*
 * When the dialog it is attached to is cancelled, clears showingTrackInfo, the same step
 * TrackInfoOkListener takes on a click.
 */
package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.content.DialogInterface;

final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Audio146737 activity;

    TrackInfoCancelListener(Audio146737 activity) {
	this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
	this.activity.showingTrackInfo = false;
    }
}
