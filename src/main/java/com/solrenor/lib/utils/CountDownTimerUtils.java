/*
 * Counts down on a button: each tick disables it and shows the whole seconds left, and the finish
 * enables it again with the resend text. Nothing happens until the caller calls start().
 */
package com.solrenor.lib.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.solrenor.R;

/** Counts down on a "get code" button: disabled with the seconds left, then re-enabled. */
public class CountDownTimerUtils extends CountDownTimer {
    private final TextView view;

    public CountDownTimerUtils(TextView view, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.view = view;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        view.setEnabled(false);
        // Integer division drops the fraction, e.g. 59,400 ms left shows 59.
        view.setText(view.getContext().getString(R.string.countdown_seconds, (int) (millisUntilFinished / 1000)));
    }

    @Override
    public void onFinish() {
        view.setEnabled(true);
        view.setText(R.string.countdown_resend);
    }
}
