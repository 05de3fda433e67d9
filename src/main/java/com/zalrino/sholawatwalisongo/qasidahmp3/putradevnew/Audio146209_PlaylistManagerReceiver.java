package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Installs the playlist that Audio146209_PlaylistManager loaded or expanded, asks for an expansion
 * when nothing fresh was saved, and ends the refresh spinner.
 */
public class Audio146209_PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio146209 owner;

    public Audio146209_PlaylistManagerReceiver(Audio146209 owner) {
        super();
        this.owner = owner;
    }

    /**
     * Handle broadcast messages from the PlaylistManager service
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146209.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            installPlaylist(true);
        }
        else if ("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146209.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            owner.expandPlaylist();
        }
        else if ("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146209.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            installPlaylist(false);
            // Hidden even when no playlist is available, so the spinner never stays up after
            // expansion ends.
            owner.hideRefreshProgress();
        }
        else if ("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146209.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do once the playlist is saved
        }
        else if ("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.Audio146209.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusName = intent.getStringExtra("com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew.PlaylistManager.extra.STATUS");
            // valueOf throws if STATUS is not a PlaylistStatus name. Only an expansion error ends
            // the spinner.
            if (statusName != null && PlaylistStatus.valueOf(statusName) == PlaylistStatus.ERROR_EXPANDING)
                owner.hideRefreshProgress();
        }
    }

    /**
     * Takes the manager's current playlist with the stored modes, hands it to the service and
     * shows it. A loaded playlist is also saved again and the controls are brought up to date.
     */
    private void installPlaylist(boolean loaded) {
        // Computed before owner.playlist is replaced: the service follows the new list when it has
        // no playlist or this same playlist.
        boolean reattach = owner.audioService != null && (owner.audioService.getPlaylist() == null || owner.audioService.getPlaylist().isSamePlaylist(owner.playlist));
        // Modes are read before the playlist is replaced and reapplied, so the user's repeat and
        // shuffle choices carry over.
        RepeatMode repeatMode = owner.getRepeatMode();
        PlaylistMode playlistMode = owner.getPlaylistMode();
        Playlist loadedPlaylist = Audio146209_PlaylistManager.getCurrentPlaylist();
        if (loadedPlaylist != null) {
            owner.playlist = loadedPlaylist;
            owner.playlist.setRepeatMode(repeatMode);
            owner.playlist.setPlaylistMode(playlistMode);
            owner.updateServicePlaylist(owner.playlist);
            owner.refreshList(owner.getListView());
            owner.updateIndicators();
            if (loaded)
                owner.savePlaylistToFile();
            if (reattach) {
                owner.audioService.setPlaylist(owner.playlist);
                owner.audioService.reloadPlaylist();
            }
            if (loaded) {
                owner.updateSeekBar();
                if (owner.audioService != null && owner.isPlayingPlaylist() && owner.audioService.isPaused())
                    owner.startBlinking();
            }
        }
    }
}
