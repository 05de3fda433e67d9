/*
 * Receiver for the cache service that changes no state: each broadcast only calls
 * Audio146808.isVerboseLogging() and drops its result.
 */
package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146808_AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio146808 service;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Audio146808.isVerboseLogging();
	}
}
