/*
 * Reserves space for the dividers in getItemOffsets and paints them into the same space in onDraw.
 * Both methods decide per adapter position through hasTop and hasBottom, so the reserved offsets
 * and the drawn lines always agree. Line positions come from each child's decorated bounds,
 * shifted by its translationY, so the lines follow rows while items animate.
 */
package com.tellenix.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Horizontal lines of the given height (px) and colour between the rows of a vertical list,
 * indented by margin (px) on both sides. With includeEdge also above the first and below the last
 * row.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final int margin;
    private final int size;
    private final Paint paint = new Paint();
    private final Rect bounds = new Rect();
    private boolean includeEdge;

    public DividerItemDecoration(Context context, int margin, int size, @ColorInt int color) {
        this.margin = margin;
        this.size = size;
        paint.setColor(color);
    }

    public void setIncludeEdge(boolean includeEdge) {
        this.includeEdge = includeEdge;
    }

    private boolean hasTop(int position) {
        // Only position 0 gets a top line, and only when includeEdge is set.
        return includeEdge && position == 0;
    }

    private boolean hasBottom(int position, RecyclerView parent) {
        // Without includeEdge every row except the last gets a line below it; with it every row
        // does. E.g. for 3 rows: without the edge there are lines under rows 0 and 1; with it
        // there is a top line plus lines under rows 0, 1 and 2.
        return includeEdge || position < parent.getAdapter().getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.set(0, hasTop(position) ? size : 0, 0, hasBottom(position, parent) ? size : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The lines span the list's inner width, minus margin on each side.
        int left = parent.getPaddingLeft() + margin;
        int right = parent.getWidth() - parent.getPaddingRight() - margin;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            parent.getDecoratedBoundsWithMargins(child, bounds);
            int dy = Math.round(child.getTranslationY());
            if (hasTop(position)) {
                // The top line fills the first size px of the space reserved above row 0, and the
                // bottom line fills the last size px of the row's decorated bottom.
                c.drawRect(left, bounds.top + dy, right, bounds.top + dy + size, paint);
            }
            if (hasBottom(position, parent)) {
                c.drawRect(left, bounds.bottom + dy - size, right, bounds.bottom + dy, paint);
            }
        }
    }
}
