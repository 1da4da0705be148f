/*
 * Draws a chat's picture as a grid of images loaded by Glide, with a small orange text badge over
 * the bottom-end corner that stays hidden until showAnchor(true). setIconUrls replaces the grid's
 * data, and the adapter hands each item to Glide unchanged, so an item can be a URL string or
 * anything else Glide accepts. The grid and the badge are created once in the constructor and kept
 * for the view's lifetime.
 */
package com.solrenor.lib.ui.gatherimage;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solrenor.R;
import com.solrenor.lib.widget.GridImageView;
import com.solrenor.lib.widget.GridImageViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A chat's picture: the pictures of up to nine members in a grid, with a badge for an anchor.
 */
public class UserIconView extends FrameLayout {
    private final GridImageView<Object> grid;
    private final TextView anchor;

    public UserIconView(Context context) {
        this(context, null);
    }

    public UserIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        grid = new GridImageView<>(context);
        grid.setAdapter(new GridImageViewAdapter<Object>() {
            @Override
            protected void onDisplayImage(Context context, ImageView imageView, Object url) {
                // The grey fill sits behind the cell and shows until Glide puts an image into it.
                imageView.setBackgroundColor(0xFFB0BEC5);
                Glide.with(context).load(url).into(imageView);
            }
        });
        // The grid is added before the badge, so the badge draws on top of it.
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        anchor = new TextView(context);
        anchor.setText(R.string.chat_anchor_badge);
        anchor.setTextColor(Color.WHITE);
        // With no unit given, setTextSize reads 8 as scaled pixels.
        anchor.setTextSize(8);
        GradientDrawable badge = new GradientDrawable();
        badge.setColor(0xFFFF6D00);
        // Turns 6 dp into pixels for the current screen, e.g. 18 px at density 3.
        badge.setCornerRadius(6 * context.getResources().getDisplayMetrics().density);
        anchor.setBackground(badge);
        anchor.setVisibility(GONE);
        addView(anchor, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.BOTTOM));
    }

    public void setIconUrls(List<?> iconUrls) {
        // The items are copied into a new list, so later changes to the caller's list do not reach
        // the grid, and null clears the grid.
        grid.setImagesData(iconUrls == null ? new ArrayList<>() : new ArrayList<Object>(iconUrls));
    }

    public void showAnchor(boolean show) {
        anchor.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
