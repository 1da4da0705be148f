/*
 * Shows up to nine images as equal square cells. setImagesData makes one image view per item
 * through the adapter. onMeasure and onLayout both take the column count from the number of child
 * views and the cell size from the shorter side, so the two passes agree. The whole block is
 * centred horizontally as well as vertically.
 */
package com.solrenor.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Up to nine images in a square grid: one fills it, two to four take two columns, more take
 * three. Rows are centred vertically.
 */
public class GridImageView<T> extends ViewGroup {
    private static final int MAX = 9;
    private final int gap;
    private GridImageViewAdapter<T> adapter;

    public GridImageView(Context context) {
        this(context, null);
    }

    public GridImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Two density-independent pixels rounded to whole pixels; at density 3 the gap is 6 px.
        gap = Math.round(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setAdapter(GridImageViewAdapter<T> adapter) {
        this.adapter = adapter;
    }

    public void setImagesData(List<T> list) {
        // Old views are dropped first, so a null adapter or list leaves the grid empty. Items past
        // the ninth are ignored.
        removeAllViews();
        if (adapter == null || list == null) return;
        for (int i = 0; i < list.size() && i < MAX; i++) {
            ImageView imageView = adapter.generateImageView(getContext());
            addView(imageView);
            adapter.onDisplayImage(getContext(), imageView, list.get(i));
        }
    }

    private int columns() {
        int n = getChildCount();
        // Zero or one child gives 1 column, two to four give 2, five to nine give 3.
        return n <= 1 ? 1 : n <= 4 ? 2 : 3;
    }

    private int cellSize(int side) {
        int cols = columns();
        // Width of one cell once the gaps between columns are taken out; with side 300, gap 6 and
        // 3 columns it is (300 - 12) / 3 = 96.
        return (side - gap * (cols - 1)) / cols;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Unless the parent fixes the height, the view is made square.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : width;
        // Clamped at zero so a side narrower than the gaps cannot give a negative size.
        int cell = MeasureSpec.makeMeasureSpec(Math.max(0, cellSize(Math.min(width, height))), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(cell, cell);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int n = getChildCount();
        if (n == 0) return;
        int cols = columns();
        int rows = (n + cols - 1) / cols;
        int cell = cellSize(Math.min(r - l, b - t));
        // Leftover space is split on both sides. Five images in a 300 x 300 view use 3 columns and
        // 2 rows of 96 px cells, so left0 is 0 and top0 is (300 - 198) / 2 = 51.
        int left0 = (r - l - (cols * cell + (cols - 1) * gap)) / 2;
        int top0 = (b - t - (rows * cell + (rows - 1) * gap)) / 2;
        for (int i = 0; i < n; i++) {
            View child = getChildAt(i);
            int x = left0 + (i % cols) * (cell + gap);
            int y = top0 + (i / cols) * (cell + gap);
            child.layout(x, y, x + cell, y + cell);
        }
    }
}
