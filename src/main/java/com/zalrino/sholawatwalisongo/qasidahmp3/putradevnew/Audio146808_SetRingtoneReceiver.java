/*
 * Receives SetRingtoneService results for Audio146808 without any effect: RINGTONE_SET, ERROR and
 * every other action all return at once.
 */
package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146808_SetRingtoneReceiver extends BroadcastReceiver {
	final Audio146808 service;
	
	public Audio146808_SetRingtoneReceiver(Audio146808 service) {
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Calling equals on the literal keeps a null action safe; it just matches neither branch.
		if ("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// nothing to do
		} else if ("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.SetRingtoneService.ERROR".equals(action)) {
			// nothing to do
		}
	}
}
