/*
 * Error-logging stub whose two methods discard their argument.
 */
package com.zalvivan.internetshop.utils;

/**
 * Log output
 */
public class L {

    public static final boolean LOG_ENABLED = false;

    public static void e(String message) {
    }

    public static void e(Throwable t) {
    }
}
