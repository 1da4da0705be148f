/*
 * Image loading helpers: GIFs go through Glide with a placeholder, and rounded images are handed
 * to the lib's ImageLoadUtil of the same name.
 */
package com.velvera.base.util;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageLoadUtil {

    public static void loadGif(ImageView view, String url, int placeholder) {
        // The request follows the view's context, and the placeholder shows until the GIF is
        // decoded.
        Glide.with(view.getContext()).asGif().load(url).placeholder(placeholder).into(view);
    }

    public static void loadRoundImage(ImageView view, String url, int radius) {
        com.solrenor.lib.utils.ImageLoadUtil.loadRoundImage(view, url, radius);
    }
}
