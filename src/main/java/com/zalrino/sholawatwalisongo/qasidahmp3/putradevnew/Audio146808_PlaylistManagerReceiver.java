/*
 * Applies playlist-manager broadcasts to the Audio146808 instance it was built with. On loaded or
 * expanded, it takes the shared current playlist from Audio146808_PlaylistManager, keeps the
 * screen's repeat and playlist modes, and pushes the playlist into the list, the mode indicators
 * and, when appropriate, the audio service. On not loaded it asks the screen to build the
 * playlist, and on an ERROR_EXPANDING error it hides the refresh progress.
 */
package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146808_PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio146808 service;
	
	public Audio146808_PlaylistManagerReceiver(Audio146808 service) {
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146808.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before service.playlist is replaced, so it compares against the old
			// playlist. It is true when the audio service has no playlist or the same one as the
			// screen, and in that case the audio service is switched to the new playlist below.
			boolean isPlaybackPaused = service.audioService != null && (service.audioService.getPlaylist() == null || service.audioService.getPlaylist().isSamePlaylist(service.playlist));
			
			// The modes are read before the playlist is replaced, so the user's current settings
			// override those stored with the loaded playlist.
			RepeatMode repeatMode = service.getRepeatMode();
			PlaylistMode playlistMode = service.getPlaylistMode();
			Playlist rawPlaylist = Audio146808_PlaylistManager.getCurrentPlaylist();
			if (rawPlaylist != null) {
				service.playlist = rawPlaylist;
				service.playlist.setRepeatMode(repeatMode);
				service.playlist.setPlaylistMode(playlistMode);
				Audio146808.updateServicePlaylist(service, service.playlist);
				Audio146808.setupListAdapter(service, service.getListView());
				Audio146808.updateModeIndicators(service);
				// Only the loaded path saves the playlist here.
				service.savePlaylist();
				
				if (isPlaybackPaused) {
					service.audioService.setPlaylist(service.playlist);
					service.audioService.reloadPlaylist();
				}
				
				Audio146808.isMetadataEnabled();
				service.updateSeekBar();
				
				Audio146808.isDebugMode();
				
				// The time display starts blinking again if the audio service is paused on this
				// playlist, as the Paused state does in the service receiver.
				if (service.audioService != null && service.isPlayingThisPlaylist() && service.audioService.getPlayerState() == PlayerState.Paused) {
					Audio146808.startTimeBlink(service);
				}
				
				Audio146808.isVerboseLogging();
			}
		} else if ("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146808.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A missing, stale or unreadable cache leads to building the playlist through
			// expandPlaylist.
			service.expandPlaylist();
		} else if ("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146808.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean isPlaybackPaused = service.audioService != null && (service.audioService.getPlaylist() == null || service.audioService.getPlaylist().isSamePlaylist(service.playlist));
			
			RepeatMode repeatMode = service.getRepeatMode();
			PlaylistMode playlistMode = service.getPlaylistMode();
			Playlist rawPlaylist = Audio146808_PlaylistManager.getCurrentPlaylist();
			if (rawPlaylist != null) {
				service.playlist = rawPlaylist;
				service.playlist.setRepeatMode(repeatMode);
				service.playlist.setPlaylistMode(playlistMode);
				Audio146808.updateServicePlaylist(service, service.playlist);
				Audio146808.setupListAdapter(service, service.getListView());
				Audio146808.updateModeIndicators(service);
				
				if (isPlaybackPaused) {
					service.audioService.setPlaylist(service.playlist);
					service.audioService.reloadPlaylist();
				}
				
				Audio146808.isVerboseLogging();
			}
			// The progress is hidden even when there is no current playlist to apply.
			service.hideRefreshProgress();
		} else if ("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146808.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// NOP
		} else if ("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146808.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.STATUS");
			if (status != null) {
				// STATUS must be a PlaylistStatus constant name. ERROR_EXPANDING is the only
				// status acted on; every other error is ignored.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus) {
					case ERROR_EXPANDING:
						service.hideRefreshProgress();
						break;
					default:
						break;
				}
			}
		}
	}
}
