/*
 * Sort orders, each rendered by toString as a query fragment. Every fragment except DEFAULT begins
 * with "&" so it can be appended after existing parameters; DEFAULT adds nothing.
 */
package com.zalvivan.internetshop.entities;

public enum SortType {
    DEFAULT(""),
    PRICE_UP("&sort=-price"),
    PRICE_DOWN("&sort=price"),
    TITLE_UP("&sort=title"),
    TITLE_DOWN("&sort=-title");

    private String sort;

    SortType(String sort) {
        this.sort = sort;
    }

    @Override
    public String toString() {
        return sort;
    }
}
