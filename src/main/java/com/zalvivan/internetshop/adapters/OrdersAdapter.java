/*
 * Shows a paged list of the user's orders as cards, on top of PaginationAdapter. The base class
 * builds the preloader row, decides when to fetch and appends each page. This subclass supplies
 * the orders URL for the next page, builds the order card holder and fills its id, date, total and
 * status. Clicks on a card are routed to the card's clickable area.
 */
package com.zalvivan.internetshop.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvivan.internetshop.R;
import com.zalvivan.internetshop.configs.ColorConfig;
import com.zalvivan.internetshop.entities.ListItem;
import com.zalvivan.internetshop.entities.OrderInfo;
import com.zalvivan.internetshop.holders.ItemClickSupportHolder;
import com.zalvivan.internetshop.utils.DateUtils;
import com.zalvivan.internetshop.utils.RestAPI;
import com.zalvivan.internetshop.utils.Utils;
import com.zalvivan.internetshop.utils.WrapInt;

import java.util.List;

public class OrdersAdapter extends PaginationAdapter<OrderInfo> {

    public OrdersAdapter(Context context, WrapInt page, List<ListItem> list) {
        super(context, page, list, R.layout.preloader_item, OrderInfo.class);
    }

    @Override
    public void onBindViewHolder(ItemClickSupportHolder holder, int position) {
        // The base bind runs first. Binding the last position there is what triggers the request
        // for the next page.
        super.onBindViewHolder(holder, position);
        switch (getItemViewType(position)) {
            case ListItem.ORDER_INFO:
                // ORDER_INFO is taken to mean an OrderInfo, and the cast fails for any other
                // ListItem reporting that type.
                OrderInfo item = (OrderInfo) getItem(position);
                OrderInfoHolder orderInfoHolder = (OrderInfoHolder) holder;
                // The order id is put into the title string resource, and " | " is appended so the
                // date view that follows reads as one line.
                String title = getContext().getString(R.string.order_info_title, item.id) + " | ";
                orderInfoHolder.title.setText(title);
                orderInfoHolder.date.setText(item.date);
                // The amount and the currency are joined with one space. For example, totalPrice
                // 150 and currency "EUR" give "150 EUR".
                orderInfoHolder.total.setText(item.totalPrice + " " + item.currency);
                orderInfoHolder.status.setText(item.status);
                break;
        }
    }

    private String formatDate(String date) {
        return DateUtils.formatShortDate(DateUtils.parseNewsDate(date));
    }

    @Override
    protected String getUrl() {
        Context context = getContext();
        // The stored page value counts loaded pages from zero, so one is added. A value of 0 asks
        // for page 1 with PER_PAGE (10) items.
        return RestAPI.assembleUrl(context, context.getString(R.string.post_orders) + "?" +
                String.format(context.getString(R.string.page_per_page), (getPage().getValue() + 1), PER_PAGE));
    }

    @Override
    public ItemClickSupportHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The base call supplies the preloader holder and null otherwise. ORDER_INFO replaces
        // that with an order card.
        ItemClickSupportHolder holder = super.onCreateViewHolder(parent, viewType);
        switch (viewType) {
            case ListItem.ORDER_INFO:
                holder = new OrderInfoHolder(Utils.inflate(getContext(), parent, R.layout.item_order_info));
                break;
        }
        return holder;
    }

    /**
     * Card holder for one order. It styles itself once at creation and exposes only the views that
     * onBindViewHolder fills.
     */
    class OrderInfoHolder extends ItemClickSupportHolder {

        private final TextView title;
        private final TextView date;
        private final TextView status;
        private final TextView total;
        private final CardView clickable;

        public OrderInfoHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.order_info_id);
            date = (TextView) itemView.findViewById(R.id.order_info_date);
            status = (TextView) itemView.findViewById(R.id.order_info_status);
            TextView statusTitle = (TextView) itemView.findViewById(R.id.order_info_status_title);
            // The status label is the string resource followed by ": ". The status value itself
            // goes in a separate view.
            statusTitle.setText(String.format("%s: ", getContext().getString(R.string.order_info_status)));
            total = (TextView) itemView.findViewById(R.id.order_info_total);
            clickable = (CardView) itemView.findViewById(R.id.clickable_area_id);

            ColorConfig colorConfig = ColorConfig.getInstance(getContext());
            clickable.setCardBackgroundColor(colorConfig.lk_order_card_background);
            title.setTextColor(colorConfig.lk_order_id);
            date.setTextColor(colorConfig.lk_order_date);
            total.setTextColor(colorConfig.lk_order_total_price);
            statusTitle.setTextColor(colorConfig.lk_order_entry_title);
            status.setTextColor(colorConfig.lk_order_entry_text);
        }

        /**
         * The listener goes on the card rather than the whole item view, so only taps on the card
         * count. The holder is returned for chaining.
         */
        @Override
        public ItemClickSupportHolder setOnClickListener(View.OnClickListener clickListener) {
            clickable.setOnClickListener(clickListener);
            return this;
        }
    }
}
