/*
 * Scrolls the given view to x 0 and the vertical offset kept in trackInfoScrollY, so a value of 0,
 * set when a new dialog opens, shows the top.
 */
package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.widget.ScrollView;

final class Audio146737_ScrollRunnable implements Runnable {
    final Audio146737 activity;
    final ScrollView scrollView;

    Audio146737_ScrollRunnable(Audio146737 activity, ScrollView scrollView) {
	this.activity = activity;
	this.scrollView = scrollView;
    }

    @Override
    public final void run() {
	this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
