package com.solrenor.lib.fim;

import android.widget.TextView;

/**
 * Shows message text in list rows. Emoji codes are shown as they are: the app has no emoji images.
 */
public class FaceManager {

    public static void handlerEmojiText(TextView view, String content, boolean typing, int color) {
        // The color is set only here; the title variant keeps the view's current color.
        view.setTextColor(color);
        handlerTitleEmojiText(view, content, typing);
    }

    public static void handlerTitleEmojiText(TextView view, String content, boolean typing) {
        view.setText(content == null ? "" : content);
    }
}
