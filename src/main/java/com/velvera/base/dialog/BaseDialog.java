/*
 * Dialog fragment that inflates the subclass's layout and sizes its window in onStart. The window
 * is the screen width less getMargin() pixels on each side, and its height wraps the content.
 */
package com.velvera.base.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * Dialog showing getLayout(), as wide as the screen less getMargin() on each side.
 */
public abstract class BaseDialog extends DialogFragment {

    public abstract int getLayout();

    public int getMargin() {
        return 0;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayout(), container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment is not shown as a dialog, and then the window step
        // is skipped.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            // For a 1080 px screen and a margin of 40 the window is 1000 px wide.
            int width = getResources().getDisplayMetrics().widthPixels - 2 * getMargin();
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
