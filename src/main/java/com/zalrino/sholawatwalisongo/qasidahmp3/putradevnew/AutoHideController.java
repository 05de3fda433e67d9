package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a Runnable over and over on the main thread between start() and stop(). The Runnables
 * (BlinkTask and the like) flip a view's visibility once per run and never repost themselves.
 */
public final class AutoHideController {
    static final long INTERVAL_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable task;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (running) {
                task.run();
                handler.postDelayed(this, INTERVAL_MS);
            }
        }
    };

    public AutoHideController(Runnable task) {
        this.task = task;
    }

    /**
     * The first run comes at once, then one every INTERVAL_MS. A second start() while running
     * changes nothing.
     */
    public void start() {
        if (!running) {
            running = true;
            handler.post(tick);
        }
    }

    /**
     * Removes the pending run. The caller restores the view's visibility.
     */
    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
