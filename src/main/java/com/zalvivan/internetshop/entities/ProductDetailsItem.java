/*
 * One title and value pair from a product's details list, read from JSON.
 */
package com.zalvivan.internetshop.entities;

import com.zalvivan.internetshop.utils.annotations.JsonField;

public class ProductDetailsItem {
    @JsonField(key = "title")
    public String title;
    @JsonField(key = "value")
    public String value;
}
