/*
 * When the loading dialog is cancelled, calls cancel(true) on any info load in progress, forgets
 * it and the pending item and removes dialog 3. With no load it does nothing.
 */
package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.content.DialogInterface;

final class ProgressCancelListener implements DialogInterface.OnCancelListener {
    final Audio146737 activity;

    ProgressCancelListener(Audio146737 activity) {
	this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
	if (this.activity.infoLoadTask != null) {
	    this.activity.infoLoadTask.cancel(true);
	    this.activity.infoLoadTask = null;
	    this.activity.pendingItem = null;
	    this.activity.removeDialog(3);
	}
    }
}
