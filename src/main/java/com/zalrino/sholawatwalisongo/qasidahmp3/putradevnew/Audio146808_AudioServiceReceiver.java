/*
 * Mirrors playback broadcasts into the UI of the Audio146808 instance it was built with. State
 * changes update the play/pause buttons, the seek bar, the blinking time display and the title,
 * and then refresh the list. Position updates move the seek bar and the time text, and now-playing
 * text and error messages set the title.
 */
package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio146808_AudioServiceReceiver extends BroadcastReceiver {
	final Audio146808 service;
	
	public Audio146808_AudioServiceReceiver(Audio146808 service) {
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// All broadcasts are dropped while the service is not playing this screen's playlist.
		if (service.isPlayingThisPlaylist()) {
			if ("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.STATE");
				intent.getIntExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.PLAYER_TYPE", 0);
				// The STATE extra must be a PlayerState constant name; a missing extra makes
				// valueOf throw NullPointerException.
				switch (PlayerState.valueOf(state)) {
					// Preparing resets the seek bar and the time to the start and shows the
					// buttons in their playing state before any position update arrives.
					case Preparing:
						if (service.audioService != null) {
							service.setTrackTitleText(service.audioService.getNowPlayingText());
						}
						Audio146808.updatePlayPauseButtons(service, true);
						Audio146808.stopTimeBlink(service);
						if (service.seekBar != null) {
							service.seekBar.setProgress(0);
						}
						service.setCurrentTimeText("0:00");
						break;
					case Playing:
						Audio146808.isMetadataEnabled();
						service.updateSeekBar();
						Audio146808.updatePlayPauseButtons(service, true);
						Audio146808.stopTimeBlink(service);
						break;
					case Paused:
						Audio146808.updatePlayPauseButtons(service, false);
						// The blinking time display is how a pause is shown.
						Audio146808.startTimeBlink(service);
						break;
					case Stopped:
						Audio146808.resetSeekBar(service);
						Audio146808.updatePlayPauseButtons(service, false);
						Audio146808.stopTimeBlink(service);
						// The title is cleared unless it already shows the no_track placeholder,
						// which is kept.
						if (service.statusText != null && !service.statusText.equals(service.getString(R.string.no_track))) {
							service.setTrackTitleText("");
						}
						break;
					default:
						break;
				}
				// refresh the list
				BaseAdapter listAdapter = (BaseAdapter) service.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			} else if ("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.broadcast.POSITION_CHANGED".equals(action)) {
				if (service.seekBar != null) {
					int seekPosition = intent.getIntExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.SEEK_POSITION", 0);
					service.seekBar.setProgress(seekPosition);
					// The same integer sets the seek bar progress and, through formatTime, the
					// time text, so both always agree.
					service.setCurrentTimeText(Audio146808.formatTime(seekPosition));
				} else {
					Audio146808.isDebugMode();
				}
			} else if ("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				Audio146808.isAutoAdvanceEnabled();
				
				String text = intent.getStringExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.NOW_PLAYING_TEXT");
				// Empty text shows the no_track placeholder. Non-empty text is blanked while the
				// player is stopped, unless the title already shows the placeholder, matching the
				// Stopped case above.
				if (text == null || text.length() == 0) {
					text = service.getString(R.string.no_track);
				} else {
					if (service.audioService != null && service.audioService.getPlayerState() == PlayerState.Stopped && service.statusText != null && !service.statusText.equals(service.getString(R.string.no_track))) {
						text = "";
					}
				}
				service.setTrackTitleText(text);
			} else if ("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.broadcast.TRACK_CHANGED".equals(action)) {
				// nothing to do
			} else if ("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.broadcast.ERROR".equals(action)) {
				// report any error messages to the user
				String errorMessage = intent.getStringExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.extra.ERROR_MESSAGE");
				// A broadcast without a message leaves the title as it is.
				if (errorMessage != null) {
					service.setTrackTitleText(errorMessage);
				}
			}
		}
	}
}
