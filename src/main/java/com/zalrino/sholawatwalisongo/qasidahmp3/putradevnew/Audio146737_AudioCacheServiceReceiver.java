package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146737_AudioCacheServiceReceiver extends BroadcastReceiver
{		
	/**
	 * Handle responses from the AudioCacheService
	 */
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// Nothing to do: this screen shows no cache progress dialog.
	}

	Audio146737 owner;

}
