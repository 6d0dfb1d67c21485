/*
 * A summary row for an order with the ORDER_INFO view type. It holds the total, dates, currency,
 * status, id and a token from JSON; dates and times stay as raw strings.
 */
package com.zalvivan.internetshop.entities;

import com.zalvivan.internetshop.utils.annotations.JsonField;

public class OrderInfo implements ListItem {
    @Override
    public int getViewType() {
        return ORDER_INFO;
    }

    @JsonField(key = "total_price")
    public Integer totalPrice;
    @JsonField(key = "date")
    public String date;
    @JsonField(key = "date_delivery")
    public String dateDelivery;
    @JsonField(key = "time_delivery")
    public String timeDelivery;
    @JsonField(key = "currency")
    public String currency;
    @JsonField(key = "status")
    public String status;
    @JsonField(key = "id")
    public Integer id;
    @JsonField(key = "token")
    public String token;
}
