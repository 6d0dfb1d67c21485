/*
 * Plain item holder whose setOnClickListener attaches nothing and returns null, so callers cannot
 * chain on it.
 */
package com.zalvivan.internetshop.adapters;

import android.view.View;

import com.zalvivan.internetshop.holders.ItemClickSupportHolder;

class SectionsRecyclerView extends ItemClickSupportHolder {

    public SectionsRecyclerView(View itemView) {
        super(itemView);
    }

    @Override
    public ItemClickSupportHolder setOnClickListener(View.OnClickListener clickListener) {
        return null;
    }
}
