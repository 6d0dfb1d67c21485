/*
 * Stand-in for the Google Analytics hit builders: each builds a plain map of the values set on it.
 */
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.HashMap;
import java.util.Map;

/**
 * Hits use plain keys such as hitType, category and product1.name, unlike the library's builders,
 * which use Measurement Protocol keys such as &t and &ec.
 */
public class HitBuilders {

    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("hitType", "screenview");
            return hit;
        }
    }

    public static class EventBuilder {
        private final Map<String, String> hit = new HashMap<>();
        private int products;

        public EventBuilder() {
            hit.put("hitType", "event");
        }

        public EventBuilder setCategory(String category) {
            hit.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            hit.put("label", label);
            return this;
        }

        public EventBuilder setProductAction(ProductAction action) {
            hit.put("productAction", action.getAction());
            return this;
        }

        public EventBuilder addProduct(Product product) {
            products++;
            for (Map.Entry<String, String> e : product.getValues().entrySet()) {
                hit.put("product" + products + "." + e.getKey(), e.getValue());
            }
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }
}
