/*
 * Lays out a horizontal, non-reversed list and forces every child's width to an equal share of the
 * manager's inner width, so itemsPerPage children fill the view. The width is stamped whenever
 * RecyclerView asks for new layout params. checkLayoutParams rejects params of any other width, so
 * they are regenerated when the width changes.
 */
package com.zalvivan.internetshop.adapters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Horizontal list in which each child takes 1/itemsPerPage of the width.
 */
public class LinearLayoutPagerManager extends LinearLayoutManager {

    private final int itemsPerPage;

    public LinearLayoutPagerManager(Context context, int itemsPerPage) {
        super(context, HORIZONTAL, false);
        this.itemsPerPage = itemsPerPage;
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return super.checkLayoutParams(lp) && lp.width == getItemWidth();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return setWidth(super.generateDefaultLayoutParams());
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(android.view.ViewGroup.LayoutParams lp) {
        return setWidth(super.generateLayoutParams(lp));
    }

    private RecyclerView.LayoutParams setWidth(RecyclerView.LayoutParams lp) {
        lp.width = getItemWidth();
        return lp;
    }

    private int getItemWidth() {
        // Integer division drops the remainder: an inner width of 1000 and 3 per page give 333
        // each. itemsPerPage must be positive.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / itemsPerPage;
    }
}
