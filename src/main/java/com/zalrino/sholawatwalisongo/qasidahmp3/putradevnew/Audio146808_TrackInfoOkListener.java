package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.content.DialogInterface;

/**
 * OK on Audio146808's info dialog clears showingTrackInfo, and the button's default dismissal
 * closes it.
 */
final class Audio146808_TrackInfoOkListener implements DialogInterface.OnClickListener {
    final Audio146808 activity;

    Audio146808_TrackInfoOkListener(Audio146808 listener) {
        this.activity = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.showingTrackInfo = false;
    }
}
