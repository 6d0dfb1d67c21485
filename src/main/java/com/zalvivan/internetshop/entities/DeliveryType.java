/*
 * Delivery options, each with a numeric id and a display title. toString returns the title, so any
 * view that renders a constant through toString shows the title.
 */
package com.zalvivan.internetshop.entities;

public enum DeliveryType {
    CARRIE(2, "Курьером"),
    SELF(4, "Самовывоз");

    public final int id;
    public final String title;

    DeliveryType(int id, String title) {
        this.id = id;
        this.title = title;
    }

    @Override
    public String toString() {
        return title;
    }
}
