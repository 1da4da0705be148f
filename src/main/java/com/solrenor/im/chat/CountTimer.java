/*
 * Repeating one-second tick on the main looper.
 */
package com.solrenor.im.chat;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls the view once a second on the main thread, from start() until cancel().
 */
public class CountTimer {
    public interface View {
        void onTick();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final View view;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The next tick is queued before onTick runs, so onTick may call cancel() and stop the
            // chain.
            handler.postDelayed(this, 1000);
            view.onTick();
        }
    };

    public CountTimer(View view) {
        this.view = view;
    }

    public void start() {
        // Removing first makes a second start() restart the count instead of running two chains at
        // twice the rate.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, 1000);
    }

    public void cancel() {
        handler.removeCallbacks(tick);
    }
}
