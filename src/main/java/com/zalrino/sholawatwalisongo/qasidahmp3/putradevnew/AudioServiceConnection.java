package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Attaches the player service and reconciles the activity's playlist with the one the service
 * holds.
 */
final class AudioServiceConnection implements ServiceConnection {
    final Audio146808 activity;

    AudioServiceConnection(Audio146808 listener) {
        this.activity = listener;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder whose service is an AudioService, or this cast
        // throws.
        this.activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.activity.serviceBound = true;
        this.activity.updateSeekBar();
        Audio146808.isDebugMode();
        if (this.activity.audioService.getPlayerState() == PlayerState.Paused) {
            Audio146808.startTimeBlink(this.activity);
        }
        // Check to see if the play list is for a different track
        // list than what's currently playing
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist old = this.activity.audioService.getPlaylist();
            // An empty service playlist counts as none, so ours is attached.
            if (old == null || old.size() == 0) {
                // There is no current player list - attach ours
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.reloadPlaylist();
                this.activity.audioService.setAutoResume(Audio146808.isAutoResumeEnabled());
            } else if (this.activity.playlist.isSamePlaylist(old)) { // Check if our play list is the service's
                // Update to play list from service
                this.activity.playlist = old;
                this.activity.audioService.reloadPlaylist();
                this.activity.audioService.setAutoResume(Audio146808.isAutoResumeEnabled());
                Audio146808.isAutoResumeEnabled();
                PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(old);
                }
            }
            Audio146808.isAutoResumeEnabled();

            // The pending auto-play runs only after the playlist is settled and is skipped entirely
            // when the activity has no playlist.
            if (this.activity.pendingAutoPlay) {
                Audio146808.playFirstTrack(this.activity);
                Audio146808.clearPendingAutoPlay(this.activity);
            }
        }

        // Runs on every connect, even without a playlist.
        Audio146808.updateModeIndicators(this.activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag clears. The audioService reference stays set.
        this.activity.serviceBound = false;
    }
}
