/*
 * A text view used as a button; its enabled state and background colour are meant to change
 * together.
 */
package com.solrenor.im.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.solrenor.R;

/**
 * Text button whose background colour shows whether it can be pressed.
 */
public class CommButton extends AppCompatTextView {

    public CommButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Use this instead of setEnabled alone, which leaves the colour as it was.
     */
    public void setEnable(boolean enable) {
        setEnabled(enable);
        setBackgroundColor(ContextCompat.getColor(getContext(),
                enable ? R.color.comm_button_enabled : R.color.comm_button_disabled));
    }
}
