package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.view.View;

/**
 * Blinks the current-time label. Each run shows it when blinkVisible is true, hides it
 * otherwise, then flips the flag. It never reposts itself.
 */
final class Audio146737_BlinkTask implements Runnable {
    final Audio146737 activity;

    Audio146737_BlinkTask(Audio146737 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.timeCurrentView != null) {
            // Toggle the time label on every run so it blinks
            if (this.activity.blinkVisible) {
                this.activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            Audio146737 listener = this.activity;
            // The flag flips only when the label exists, so a null view freezes the blink phase.
            boolean nextState = !this.activity.blinkVisible;
            listener.blinkVisible = nextState;
        }
    }
}
