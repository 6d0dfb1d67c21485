/*
 * String checks that treat null as empty, plus the cookie trimming used when a session is saved.
 */
package com.zalvivan.internetshop.utils;

import java.util.regex.Pattern;

/**
 * String checks used by the app.
 */
public class TextUtils {

    /**
     * One @, no whitespace, and a dot after the @ with text on both sides of it; matches()
     * requires the whole string to fit.
     */
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private TextUtils() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static boolean isValidEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * "name=value; Path=/" gives "name=value", the part sent back in the Cookie header.
     */
    public static String extractCookie(String setCookieHeader) {
        if (isEmpty(setCookieHeader)) {
            return null;
        }
        int end = setCookieHeader.indexOf(';');
        // With no ';' the whole header is kept; trim removes the spaces around the name=value
        // pair.
        return (end < 0 ? setCookieHeader : setCookieHeader.substring(0, end)).trim();
    }
}
