/*
 * Callback receiving the clicked row's holder and its bound item.
 */
package com.zalvivan.internetshop.adapters;

import android.support.v7.widget.RecyclerView;

public interface OnItemClickListener<T> {
    void onItemClick(RecyclerView.ViewHolder holder, T item);
}
