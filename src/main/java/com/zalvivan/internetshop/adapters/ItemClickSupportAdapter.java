/*
 * Base RecyclerView adapter that routes row clicks to one shared listener. Subclasses supply
 * getItem and a holder that decides which view receives the click; an override of onBindViewHolder
 * must call super to keep clicks working.
 */
package com.zalvivan.internetshop.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalvivan.internetshop.holders.ItemClickSupportHolder;

public abstract class ItemClickSupportAdapter<T extends ItemClickSupportHolder, E>
        extends RecyclerView.Adapter<T> {

    private OnItemClickListener<E> itemClickListener;

    public void setOnItemClickListener(OnItemClickListener<E> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public OnItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public abstract E getItem(int position);

    @Override
    public void onBindViewHolder(final T holder, int position) {
        // The item is captured at bind time, while the listener field is read at click time.
        final E item = getItem(position);
        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(holder, item);
                }
            }
        });
    }
}
