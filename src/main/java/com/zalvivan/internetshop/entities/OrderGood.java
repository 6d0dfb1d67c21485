/*
 * One line of an order from JSON: product id under "id_goods", title, count, unit price, line
 * total and the small gallery image file. Price starts at 0.
 */
package com.zalvivan.internetshop.entities;

import com.zalvivan.internetshop.utils.annotations.JsonField;

public class OrderGood {
    @JsonField(key = "id_goods")
    public Integer id;
    @JsonField(key = "title")
    public String title;
    @JsonField(key = "count")
    public Integer count;
    @JsonField(key = "price")
    public Integer price = 0;
    @JsonField(key = "total")
    public Integer total;
    @JsonField(key = "file", path = "gallery/small")
    public String imagePath;
}
