package com.melrotec.common.ui.sets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical grid whose items all get one fixed height, whatever their layout asks for.
 */
public class SpanningGridLayoutManager extends GridLayoutManager {

    private final int itemHeight;

    /**
     * spacing is the gap SpacingItemDecoration adds around the items; it is not part of
     * itemHeight.
     */
    public SpanningGridLayoutManager(Context context, int cols, int spacing, int itemHeight) {
        super(context, cols);
        this.itemHeight = itemHeight;
    }

    private RecyclerView.LayoutParams withItemHeight(RecyclerView.LayoutParams params) {
        params.height = itemHeight;
        return params;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return withItemHeight(super.generateDefaultLayoutParams());
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context context, AttributeSet attrs) {
        return withItemHeight(super.generateLayoutParams(context, attrs));
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
        return withItemHeight(super.generateLayoutParams(params));
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams params) {
        // Params of another height are regenerated through generateLayoutParams above.
        return super.checkLayoutParams(params) && params.height == itemHeight;
    }
}
