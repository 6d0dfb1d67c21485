/*
 * A plain mutable holder that starts at 0; inc adds one, with no synchronisation.
 */
package com.zalvivan.internetshop.utils;

/**
 * Mutable int shared between a screen and its adapter, e.g. the number of loaded pages.
 */
public class WrapInt {
    private int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void inc() {
        value++;
    }
}
