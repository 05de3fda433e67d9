/*
 * Turns broadcasts from the audio service into UI updates on the owning Audio146737 screen, but
 * only while owner.isPlayingThisPlaylist() is true; otherwise every broadcast is ignored.
 * STATE_CHANGED switches on the PlayerState named in its extra and then redraws the list,
 * POSITION_CHANGED moves the seek bar and time text, and NOW_PLAYING_TEXT_CHANGED and ERROR set
 * the track title. The owner is fixed at construction and must not be null, since onReceive
 * dereferences it on every call.
 */
package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio146737_AudioServiceReceiver extends BroadcastReceiver
{
	final Audio146737 owner;
    
    public Audio146737_AudioServiceReceiver(Audio146737 owner)
    {
        super();
        this.owner = owner;
    }
    
	/**
	 * Handle broadcasts from the audio service
	 */
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		final String action = intent.getAction();
		
		// Broadcasts that arrive while another playlist is playing leave this screen untouched.
		if (owner.isPlayingThisPlaylist())
		{
			if ("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.broadcast.STATE_CHANGED".equals(action))
			{
				String stateS = intent.getStringExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.STATE");
				int whichPlayer = intent.getIntExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws if the STATE extra is missing or names no PlayerState, so
				// the sender must always supply a valid constant name.
				PlayerState state = PlayerState.valueOf(stateS);
				switch (state)
				{
				case Stopped:
					owner.resetProgress(); 
					owner.updatePlayPauseButtons(false);
					owner.showCurrentTime(); 
					// The title is cleared only when the status text is not already the no_track
					// string, so that placeholder survives a stop.
					if (owner.statusText != null && !owner.statusText.equals(owner.getString(R.string.no_track)))
						owner.setTrackTitle(""); 
					break;
				case Paused:
					owner.updatePlayPauseButtons(false);
					owner.startBlinking(); 
					break;
				case Playing:
					owner.refreshSeekBar(); 
					owner.updatePlayPauseButtons(true);
					owner.showCurrentTime(); 
					break;
				case Preparing:
					if (owner.audioService != null)
						owner.setTrackTitle(owner.audioService.getNowPlayingText()); 
					owner.updatePlayPauseButtons(true); 
					owner.showCurrentTime(); 
					if (owner.seekBar != null)
						owner.seekBar.setProgress(0); 
					owner.setCurrentTimeText("0:00"); 
					break;
				default:
					break;
				}
				// Every state change, including unmatched ones, ends with a list redraw; the cast
				// requires the list adapter to be a BaseAdapter.
				BaseAdapter adapter = (BaseAdapter)owner.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else if ("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.broadcast.POSITION_CHANGED".equals(action))
			{
				if (owner.seekBar != null)
				{
					// With no seek bar present, the position is dropped.
					int pos = intent.getIntExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.SEEK_POSITION", 0);
					// The same position value drives both the bar and the text; a missing extra
					// gives position 0.
					owner.seekBar.setProgress(pos); 
					owner.setCurrentTimeText(TimeFormatter.format(pos)); 
				}
			}
			else if ("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String nowPlayingText = intent.getStringExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.NOW_PLAYING_TEXT");
				// Null or empty text falls back to no_track. Non-empty text is blanked while the
				// service is Stopped and the status text is not no_track, which keeps this in line
				// with the Stopped case above.
				if (nowPlayingText == null || nowPlayingText.length() == 0)
					nowPlayingText = owner.getString(R.string.no_track);
				else if (owner.audioService != null && owner.audioService.getPlayerState() == PlayerState.Stopped && owner.statusText != null && !owner.statusText.equals(owner.getString(R.string.no_track)))
					nowPlayingText = "";
				owner.setTrackTitle(nowPlayingText);
			}
			else if ("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.broadcast.TRACK_CHANGED".equals(action))
			{
				// No action for this broadcast
			}
			else if ("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.broadcast.ERROR".equals(action))
			{
				String error = intent.getStringExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.ERROR_MESSAGE");
				if (error != null)
					owner.setTrackTitle(error);
			}
		}
	}
}
