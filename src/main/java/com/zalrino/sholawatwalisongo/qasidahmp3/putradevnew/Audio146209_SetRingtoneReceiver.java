package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives SetRingtoneService results. RINGTONE_SET, ERROR and any other action all leave the
 * owner unchanged.
 */
public class Audio146209_SetRingtoneReceiver extends BroadcastReceiver {
    final Audio146209 owner;

    public Audio146209_SetRingtoneReceiver(Audio146209 owner) {
        super();
        this.owner = owner;
    }

    /**
     * Handle broadcasts from the SetRingtoneService
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Nothing to do once the ringtone is set
        }
        else if ("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.SetRingtoneService.ERROR".equals(action)) {
            // Errors are not handled here
        }
    }
}
