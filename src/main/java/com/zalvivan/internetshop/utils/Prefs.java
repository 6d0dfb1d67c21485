/*
 * Every call fetches the default shared preferences again, so callers need only a context. Writes
 * use apply(), which updates the in-memory values at once and writes them to disk later. A read
 * right after a save therefore sees the new value. Reads fall back to the default given, or to
 * null for the one-argument getString.
 */
package com.zalvivan.internetshop.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zalvivan.internetshop.R;

/**
 * Values kept in the default shared preferences, under the key_* strings.
 */
public class Prefs {

    private Prefs() {
    }

    private static SharedPreferences get(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static int getInt(Context context, String key, int defValue) {
        return get(context).getInt(key, defValue);
    }

    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String defValue) {
        return get(context).getString(key, defValue);
    }

    public static void saveInt(Context context, String key, int value) {
        get(context).edit().putInt(key, value).apply();
    }

    public static void saveString(Context context, String key, String value) {
        get(context).edit().putString(key, value).apply();
    }

    /**
     * The session cookie is saved only after a successful login.
     */
    public static boolean isAuthorized(Context context) {
        // A missing cookie and an empty one both count as logged out.
        return TextUtils.isNotEmpty(getString(context, context.getString(R.string.key_cookie)));
    }

    /**
     * The cookie and both saved credentials are removed in one edit, so isAuthorized turns false
     * at the same moment the credentials are gone.
     */
    public static void logout(Context context) {
        get(context).edit()
                .remove(context.getString(R.string.key_cookie))
                .remove(context.getString(R.string.key_authorized_email))
                .remove(context.getString(R.string.key_authorized_pass))
                .apply();
    }
}
