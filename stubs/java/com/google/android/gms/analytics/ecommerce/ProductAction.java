/*
 * Stand-in for the Google Analytics ecommerce action: it only names the action.
 */
package com.google.android.gms.analytics.ecommerce;

/**
 * Unlike the library's class, only ACTION_PURCHASE exists and no transaction id or revenue can be
 * set.
 */
public class ProductAction {
    public static final String ACTION_PURCHASE = "purchase";

    private final String action;

    public ProductAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
