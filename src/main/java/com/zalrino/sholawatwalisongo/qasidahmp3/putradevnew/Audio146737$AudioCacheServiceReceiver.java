package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146737$AudioCacheServiceReceiver extends BroadcastReceiver
{		
	/**
	 * Handle responses from the AudioCacheService
	 */
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// Every broadcast, whatever its action, hides the dialog. owner must be assigned before
		// the receiver is registered.
		owner.hideSelectProgressDialog();
	}

	Audio146737 owner;

}
