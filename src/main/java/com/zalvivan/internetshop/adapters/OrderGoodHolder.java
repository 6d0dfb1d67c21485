/*
 * Holds the views of one order-line row and styles them once, when the row is created. It looks up
 * the title, price, count, total and image views, fills the three label views with localized text,
 * and applies the shared ColorConfig colors. The value views are left empty here and are filled
 * when the row is bound.
 */
package com.zalvivan.internetshop.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvivan.internetshop.R;
import com.zalvivan.internetshop.configs.ColorConfig;

class OrderGoodHolder extends RecyclerView.ViewHolder {

    /**
     * Only looked up here. No click listener is attached in this holder.
     */
    public final View clickable;
    public final TextView title;
    public final TextView price;
    public final TextView count;
    public final TextView total;
    public final ImageView image;

    public OrderGoodHolder(Context context, View itemView) {
        super(itemView);
        clickable = itemView.findViewById(R.id.order_details_good_clickable);
        title = (TextView) itemView.findViewById(R.id.order_details_good_title);
        price = (TextView) itemView.findViewById(R.id.order_details_good_price);
        count = (TextView) itemView.findViewById(R.id.order_details_good_count);
        total = (TextView) itemView.findViewById(R.id.order_details_good_total);
        image = (ImageView) itemView.findViewById(R.id.order_details_good_image);
        TextView priceTitle = (TextView) itemView.findViewById(R.id.order_details_good_price_title);
        // Each label is its string resource followed by ": ". For example, a resource text L
        // becomes "L: ", so the value view beside it reads as its continuation.
        priceTitle.setText(String.format("%s: ", context.getString(R.string.order_details_good_price)));
        TextView countTitle = (TextView) itemView.findViewById(R.id.order_details_good_count_title);
        countTitle.setText(String.format("%s: ", context.getString(R.string.order_details_good_count)));
        TextView totalTitle = (TextView) itemView.findViewById(R.id.order_details_good_total_title);
        totalTitle.setText(String.format("%s: ", context.getString(R.string.order_details_good_total)));

        // All three labels share one title color and all three values share one entry color. Only
        // the row title has its own color.
        ColorConfig colorConfig = ColorConfig.getInstance(context);
        title.setTextColor(colorConfig.lk_order_good_title);
        priceTitle.setTextColor(colorConfig.lk_order_entry_title);
        price.setTextColor(colorConfig.lk_order_entry_text);
        countTitle.setTextColor(colorConfig.lk_order_entry_title);
        count.setTextColor(colorConfig.lk_order_entry_text);
        totalTitle.setTextColor(colorConfig.lk_order_entry_title);
        total.setTextColor(colorConfig.lk_order_entry_text);
    }
}
