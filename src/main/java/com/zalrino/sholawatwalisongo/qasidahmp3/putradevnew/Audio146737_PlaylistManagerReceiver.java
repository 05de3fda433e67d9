/*
 * Applies PlaylistManager broadcasts to the owning Audio146737 screen. The loaded and expanded
 * results both arrive through the manager's static current playlist rather than the intent. Either
 * one replaces owner.playlist, keeps the screen's repeat and shuffle modes, refreshes the list and
 * indicators, and passes the new playlist to the audio service when that service has none or holds
 * the same one. A failed load asks for an expansion, and an expansion error hides the progress
 * spinner.
 */
package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146737_PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio146737 owner;

    public Audio146737_PlaylistManagerReceiver(Audio146737 owner)
    {
        super();
        this.owner = owner;
    }
    
	/**
	 * Handle broadcast messages from the PlaylistManager service
	 */
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		final String action = intent.getAction();
		if ("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146737.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Computed before owner.playlist is replaced, because isSamePlaylist compares against the
			// old playlist. It is also true when the service has no playlist.
			boolean serviceUsesThisPlaylist = owner.audioService != null && (owner.audioService.getPlaylist() == null || owner.audioService.getPlaylist().isSamePlaylist(owner.playlist));
			// Both modes are read before owner.playlist is replaced, then copied onto the new
			// playlist.
			RepeatMode repeatMode = owner.getRepeatMode();
			PlaylistMode shuffleMode = owner.getShuffleMode();
			// The broadcast carries no playlist, so a null here means nothing changes.
			Playlist pl = Audio146737_PlaylistManager.getCurrentPlaylist();
			if (pl != null)
			{ 
				owner.playlist = pl; 
				owner.playlist.setRepeatMode(repeatMode); 
				owner.playlist.setPlaylistMode(shuffleMode); 
				owner.syncServicePlaylist(owner.playlist); 
				owner.refreshList(owner.getListView()); 
				owner.updateModeIndicators(); 
				// A loaded playlist is saved again here. The expanded branch below is saved by the
				// manager itself (SAVE_AFTER_EXPANDING).
				owner.savePlaylist(); 
				if (serviceUsesThisPlaylist)
				{
					owner.audioService.setPlaylist(owner.playlist); 
					// The service is given the new object and then told to reload, so it picks up
					// the new tracks and modes.
					owner.audioService.reloadPlaylist(); 
				}
				owner.refreshSeekBar(); 
				// Restarts blinking when this playlist is loaded while playback is paused.
				if (owner.audioService != null && owner.isPlayingThisPlaylist() && owner.audioService.getPlayerState() == PlayerState.Paused)
					owner.startBlinking(); 
			}
		}
		else if ("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146737.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			owner.requestPlaylistExpand(); 
		else if ("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146737.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			boolean serviceUsesThisPlaylist = owner.audioService != null && (owner.audioService.getPlaylist() == null || owner.audioService.getPlaylist().isSamePlaylist(owner.playlist));
			RepeatMode repeatMode = owner.getRepeatMode();
			PlaylistMode shuffleMode = owner.getShuffleMode();
			Playlist pl = Audio146737_PlaylistManager.getCurrentPlaylist ();
			if (pl != null)
			{ 
				owner.playlist = pl; 
				owner.playlist.setRepeatMode(repeatMode); 
				owner.playlist.setPlaylistMode(shuffleMode); 
				owner.syncServicePlaylist(owner.playlist); 
				owner.refreshList(owner.getListView()); 
				owner.updateModeIndicators(); 
				if (serviceUsesThisPlaylist)
				{
					owner.audioService.setPlaylist(owner.playlist); 
					owner.audioService.reloadPlaylist(); 
				}
			}

			// The spinner is hidden even when no expanded playlist is available.
			owner.hideProgressSpinner(); 
		}
		else if ("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146737.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
			// Nothing to do once the playlist is saved
		}
		else if ("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146737.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String statusName = intent.getStringExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.STATUS");
			if (statusName != null)
			{
				// valueOf throws on a status name that is not a PlaylistStatus constant.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch (status)
				{
				// Only an expansion error changes the UI; other error statuses are ignored.
				case ERROR_EXPANDING:
					owner.hideProgressSpinner(); 
					break;
				default:
					break;
				}
			}
		}
	}
}
