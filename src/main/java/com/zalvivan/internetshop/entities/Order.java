/*
 * An order mapped to and from JSON: buyer, contact, delivery and comment fields, plus the list of
 * goods. cart and deliveryTypeId have no JSON mapping, so they only carry local state.
 */
package com.zalvivan.internetshop.entities;

import com.zalvivan.internetshop.utils.annotations.JsonCollection;
import com.zalvivan.internetshop.utils.annotations.JsonField;

import java.util.ArrayList;
import java.util.List;

public class Order {
    @JsonField(key = "id")
    public Integer id;
    @JsonField(key = "total_price")
    public Integer totalPrice;
    public Cart cart;

    @JsonField(key = "currency")
    public String currency;
    public int deliveryTypeId;
    @JsonField(key = "status")
    public String status;
    /**
     * Each element of the "goods" JSON array becomes an OrderGood. The list starts empty, not
     * null.
     */
    @JsonCollection(clazz = OrderGood.class, key = "goods")
    public List<OrderGood> goods = new ArrayList<>();
    @JsonField(key = "address")
    public String address;

    @JsonField(key = "person")
    public String person;
    @JsonField(key = "phone")
    public String phone;
    @JsonField(key = "mail")
    public String mail;
    @JsonField(key = "type_delivery")
    public String deliveryType;
    @JsonField(key = "date_delivery")
    public String date;
    @JsonField(key = "time_delivery")
    public String time;
    @JsonField(key = "text")
    public String comment;

    @JsonField(key = "postcode")
    public String postcode;
    @JsonField(key = "date")
    public String orderDate;
}
