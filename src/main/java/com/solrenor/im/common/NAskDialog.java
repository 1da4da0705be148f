/*
 * Shows an AlertDialog with OK and Cancel and reports the answer through Callback.
 */
package com.solrenor.im.common;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.solrenor.R;

/**
 * A yes/no question.
 */
public class NAskDialog {
    public interface Callback {
        void onPositive();

        void onNegative();
    }

    /**
     * Dismissing by back or an outside tap reports onNegative, the same as Cancel; callback must
     * not be null, as every path calls it.
     */
    public static void show(Context context, String title, String message, Callback callback) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_ok, (d, w) -> callback.onPositive())
                .setNegativeButton(R.string.dialog_cancel, (d, w) -> callback.onNegative())
                .setOnCancelListener(d -> callback.onNegative())
                .show();
    }
}
