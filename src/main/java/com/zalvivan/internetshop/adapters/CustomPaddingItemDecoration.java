/*
 * Gives each tile of a grid offsets so that every gap equals padding, both between columns and at
 * the two outer edges. Only the first row gets a top gap, and every row gets a bottom one.
 */
package com.zalvivan.internetshop.adapters;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even spacing of a grid of spanCount columns: the same gap between tiles and at the edges.
 */
public class CustomPaddingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int padding;

    public CustomPaddingItemDecoration(int spanCount, int padding) {
        this.spanCount = spanCount;
        this.padding = padding;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        // A column's right share and its neighbour's left share add to padding. With spanCount 3
        // and padding 30, left/right are 30/10, 20/20 and 10/30, so the inner gaps are 10+20 and
        // 20+10.
        outRect.left = padding - column * padding / spanCount;
        outRect.right = (column + 1) * padding / spanCount;
        outRect.top = position < spanCount ? padding : 0;
        outRect.bottom = padding;
    }
}
