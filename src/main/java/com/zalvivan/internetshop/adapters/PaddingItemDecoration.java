/*
 * Puts padding between consecutive items on each item's leading side along the orientation. With
 * includeEdges it also pads the cross-axis sides, the first item's leading side and the last
 * item's trailing side.
 */
package com.zalvivan.internetshop.adapters;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Equal spacing between the rows of a linear list; with includeEdges the space is also kept before
 * the first and after the last row.
 */
public class PaddingItemDecoration extends RecyclerView.ItemDecoration {

    private final int orientation;
    private final int padding;
    private final boolean includeEdges;

    public PaddingItemDecoration(int orientation, int padding, boolean includeEdges) {
        this.orientation = orientation;
        this.padding = padding;
        this.includeEdges = includeEdges;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Every item but the first gets a leading gap, so n items without edges get n-1 gaps; with
        // edges the first item is padded as well.
        int start = position == 0 && !includeEdges ? 0 : padding;
        // Only the last item gets a trailing gap, and only with edges; without edges the ends stay
        // flush.
        int end = position == state.getItemCount() - 1 && includeEdges ? padding : 0;
        if (orientation == LinearLayoutManager.VERTICAL) {
            // In a vertical list start and end become top and bottom; in a horizontal one they
            // become left and right.
            outRect.set(includeEdges ? padding : 0, start, includeEdges ? padding : 0, end);
        } else {
            outRect.set(start, includeEdges ? padding : 0, end, includeEdges ? padding : 0);
        }
    }
}
