/*
 * Stand-in for the Google Analytics ecommerce product: the values set on it, as text.
 */
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike the library's Product, brand, category and variant cannot be set.
 */
public class Product {
    private final Map<String, String> values = new HashMap<>();

    public Product setName(String name) {
        values.put("name", name);
        return this;
    }

    public Product setPrice(double price) {
        values.put("price", String.valueOf(price));
        return this;
    }

    public Product setQuantity(int quantity) {
        values.put("quantity", String.valueOf(quantity));
        return this;
    }

    public Product setId(String id) {
        values.put("id", id);
        return this;
    }

    public Map<String, String> getValues() {
        return values;
    }
}
