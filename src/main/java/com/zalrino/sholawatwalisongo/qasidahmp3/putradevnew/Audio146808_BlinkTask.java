package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.view.View;

/**
 * Same blink as the other time label. blinkVisible serves as the visible phase and is flipped on
 * each run.
 */
final class Audio146808_BlinkTask implements Runnable {
    final Audio146808 activity;

    Audio146808_BlinkTask(Audio146808 listener) {
        this.activity = listener;
    }

    @Override
    public final void run() {
        if (this.activity.currentTimeView != null) {
            // Toggle the time label on every run so it blinks
            if (this.activity.blinkVisible) {
                this.activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            Audio146808 activity = this.activity;
            boolean nextState = !this.activity.blinkVisible;
            // Flips only when the view exists. This runnable never reposts itself.
            activity.blinkVisible = nextState;
        }
    }
}
