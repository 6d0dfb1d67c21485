/*
 * Base RecyclerView view holder that adds one duty: subclasses take a click listener and return a
 * holder, so the call can be chained.
 */
package com.zalvivan.internetshop.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class ItemClickSupportHolder extends RecyclerView.ViewHolder
{
    public ItemClickSupportHolder(View itemView)
    {
        super(itemView);
    }

    public abstract ItemClickSupportHolder setOnClickListener(View.OnClickListener listener);
}
