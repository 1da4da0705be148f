/*
 * Glide helpers that load URLs into ImageViews, either plain or as center-cropped rounded images.
 * The circular variant waits for layout to size its radius from the view width. The grid loader
 * builds an adapter that rewrites hosts before loading each cell through the rounded path.
 */
package com.solrenor.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.request.RequestOptions;
import com.solrenor.lib.widget.GridImageView;
import com.solrenor.lib.widget.GridImageViewAdapter;

import java.util.List;

public class ImageLoadUtil {

    /**
     * 是否销毁中
     */
    public static boolean isDestroyed(Activity activity) {
        // A finishing activity counts as destroyed; isDestroyed is only queried from API 17 up,
        // where that method exists.
        if (activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
            return true;
        }
        return false;
    }


    public static void load(final ImageView view, String url) {
        load(view, url, 0);
    }

    public static void load(final ImageView view, String url, int placeHolderResId) {
        Glide.with(view.getContext()).load(
                url)
                .apply(new RequestOptions().placeholder(placeHolderResId).error(placeHolderResId)).into(view);
    }

    public static void loadRoundImage(ImageView imageView, String url, int radius) {
        loadRoundImage(imageView, url, radius, 0);
    }

    public static void loadRoundImage(ImageView imageView, String url, int radius, int placeholderId) {
        RequestOptions requestOptions = new RequestOptions()
                .transform(new RoundedCorners(radius));

        // Cropping runs before rounding so the corners are cut on the cropped bitmap that fills
        // the view.
        requestOptions.transform(new CenterCrop(), new RoundedCorners(radius));

        Glide.with(imageView.getContext()).load(
                url).centerCrop()
                .apply(requestOptions)
                .placeholder(placeholderId)
                .into(imageView);
    }


    public static void loadRoundImage(ImageView imageView, int placeholderId, final String url) {
        imageView.post(new Runnable() {
            @Override
            public void run() {
                // Posting defers the read until after layout, when the measured width is known; a
                // width of 80 gives radius 40, a circle for a square view.
                int measuredWidth = imageView.getMeasuredWidth();
                loadRoundImage(imageView, url, measuredWidth / 2, placeholderId);
            }
        });
    }


    /**
     * 加载九宫格图
     */
    public static void loadGridImage(GridImageView<String> gridImageView, List<String> urls, final int placeHorderId) {
        GridImageViewAdapter<String> adapter = new GridImageViewAdapter<String>() {
            @Override
            protected void onDisplayImage(Context context, ImageView imageView, String s) {
                // Either of two hosts is swapped for a third before loading; other URLs pass
                // through unchanged.
                if (s.contains("img-legacy.example")) {
                    s = s.replace("img-legacy.example", "img-cdn.example");
                } else if (s.contains("img-mirror.example")) {
                    s = s.replace("img-mirror.example", "img-cdn.example");
                }
                // Each grid cell gets a fixed corner radius of 12 rather than a circle.
                loadRoundImage(imageView, s, 12, placeHorderId);
            }

            @Override
            protected ImageView generateImageView(Context context) {
                return super.generateImageView(context);
            }
        };
        gridImageView.setAdapter(adapter);
        gridImageView.setImagesData(urls);
    }


    private static class RoundCrop extends CenterCrop {
        private int radius;

        public RoundCrop(int radius) {
            this.radius = radius;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // Same crop-then-round order as the rounded loader, working on bitmaps drawn from the
            // pool so Glide can reuse their memory.
            Bitmap bitmap = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
            return TransformationUtils.roundedCorners(pool, bitmap, radius);
        }
    }
}
