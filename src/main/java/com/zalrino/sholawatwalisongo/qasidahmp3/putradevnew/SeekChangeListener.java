/*
 * Applies user drags of the Audio146808 seek bar. The service seeks only while it plays this
 * activity's playlist, but the time label follows the thumb either way.
 */
package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.widget.SeekBar;

final class SeekChangeListener implements SeekBar.OnSeekBarChangeListener {
    final Audio146808 activity;

    SeekChangeListener(Audio146808 listener) {
        this.activity = listener;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set from code reports fromUser false and is ignored, so timed position updates
        // never cause seeks.
        if (fromUser && this.activity.audioService != null) {
            if (this.activity.isPlayingThisPlaylist()) {
                this.activity.audioService.seekTo(progress);
            }
            this.activity.setCurrentTimeText(Audio146808.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
