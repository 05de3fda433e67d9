package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.widget.ScrollView;

/**
 * Scrolls Audio146808's info view to the saved vertical offset trackInfoScrollY. The x offset is
 * always reset to 0.
 */
final class Audio146808_ScrollRunnable implements Runnable {
    final Audio146808 activity;
    final ScrollView scrollView;

    Audio146808_ScrollRunnable(Audio146808 listener, ScrollView sv) {
        this.activity = listener;
        this.scrollView = sv;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
