/*
 * Base for the grid's adapters: subclasses load an item into a view, and may replace the plain
 * centre-cropped image view.
 */
package com.solrenor.lib.widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * Makes and fills the image views of a GridImageView.
 */
public abstract class GridImageViewAdapter<T> {
    /**
     * Called once per shown item, right after its view is added to the grid.
     */
    protected abstract void onDisplayImage(Context context, ImageView imageView, T t);

    protected ImageView generateImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }
}
