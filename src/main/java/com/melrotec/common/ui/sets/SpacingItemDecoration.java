package com.melrotec.common.ui.sets;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing in a vertical grid: spacing at the outer edges and between any two items, so
 * every cell of a row gets the same width. Follows the manager's span lookup, so an item over
 * several spans is spaced as one wide cell.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int cols;
    private final int spacing;
    private final GridLayoutManager manager;

    public SpacingItemDecoration(int cols, int spacing, GridLayoutManager manager) {
        this.cols = cols;
        this.spacing = spacing;
        this.manager = manager;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        // The manager assigns the spans before it measures, so they are known here.
        int spanIndex = params.getSpanIndex();
        int spanSize = params.getSpanSize();

        // For example, with 2 columns: the left cell gets spacing and spacing/2, the right one
        // spacing/2 and spacing, a full-width item spacing on both sides.
        outRect.left = spacing - spanIndex * spacing / cols;
        outRect.right = (spanIndex + spanSize) * spacing / cols;

        int position = parent.getChildLayoutPosition(view);
        if (position != RecyclerView.NO_POSITION
                && manager.getSpanSizeLookup().getSpanGroupIndex(position, cols) == 0) {
            outRect.top = spacing;
        }
        outRect.bottom = spacing;
    }
}
