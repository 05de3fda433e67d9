package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when Audio146808's info dialog is cancelled, as the OK button does.
 */
final class Audio146808_TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Audio146808 activity;

    Audio146808_TrackInfoCancelListener(Audio146808 listener) {
        this.activity = listener;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}
