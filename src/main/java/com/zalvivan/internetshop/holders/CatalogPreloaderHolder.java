/*
 * Holder of the loading row. setOnClickListener drops the listener and returns itself, so chained
 * click wiring still works on it.
 */
package com.zalvivan.internetshop.holders;

import android.view.View;

/**
 * Holder of the preloader row; the row takes no clicks.
 */
public class CatalogPreloaderHolder extends ItemClickSupportHolder
{
    public CatalogPreloaderHolder(View itemView)
    {
        super(itemView);
    }

    @Override
    public ItemClickSupportHolder setOnClickListener(View.OnClickListener listener)
    {
        return this;
    }
}
