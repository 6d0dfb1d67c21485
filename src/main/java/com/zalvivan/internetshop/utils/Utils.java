/*
 * Static helpers for the keyboard, UTF-8 file text, connectivity, list filtering, null-aware
 * equality, row inflation, quiet closing and dp conversion. The file helpers log IO errors through
 * L and never throw. Reading returns an empty string on failure, and writing just stops. Both
 * close their stream in finally through close, which also only logs a failure.
 */
package com.zalvivan.internetshop.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class Utils {

    /**
     * The same charset is used for reading and writing, so text saved here reads back unchanged.
     */
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private Utils() {
    }

    public static boolean isPreLolliPop() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    public static void showSoftKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT makes a non-forced request, which the system may choose not to honour.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftKeyboard(Activity activity) {
        // A null activity is ignored, so callers may pass one that is already gone.
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's window token is used, so the keyboard is hidden whichever view holds
        // the focus.
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Returns the saved text, or an empty string when the file does not exist or cannot be read.
     */
    public static String getStringFromFile(String fileName, String dirPath) {
        File file = new File(dirPath, fileName);
        if (!file.exists()) {
            return "";
        }
        InputStream input = null;
        try {
            input = new FileInputStream(file);
            // The buffer is sized once from the file length. One read may return fewer bytes, so
            // the loop reads until the buffer is full or the stream ends.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int count = input.read(data, read, data.length - read);
                if (count < 0) {
                    break;
                }
                read += count;
            }
            // Only the bytes actually read are decoded, so a file that shrank after sizing gives
            // no trailing zero characters.
            return new String(data, 0, read, UTF_8);
        } catch (IOException e) {
            L.e(e);
            return "";
        } finally {
            close(input);
        }
    }

    public static void saveStringToFile(File file, String text) {
        OutputStream output = null;
        try {
            // FileOutputStream truncates an existing file, so the new text replaces the old.
            output = new FileOutputStream(file);
            output.write(text.getBytes(UTF_8));
        } catch (IOException e) {
            L.e(e);
        } finally {
            close(output);
        }
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return info != null && info.isConnected();
    }

    /**
     * A new list of the items the predicate accepts, in their order.
     */
    public static <T> List<T> filter(List<T> list, IPredicate<T> predicate) {
        List<T> result = new ArrayList<>();
        for (T item : list) {
            // Items are kept in the original order, and the input list is never changed.
            if (predicate.apply(item)) {
                result.add(item);
            }
        }
        return result;
    }

    public static boolean eq(Object a, Object b) {
        // Two nulls are equal; otherwise a's equals decides.
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Inflates a row for the parent without attaching it.
     */
    public static View inflate(Context context, ViewGroup parent, int layout) {
        // Passing parent lets the row's layout attributes be resolved against it, while adding the
        // row is left to the caller.
        return LayoutInflater.from(context).inflate(layout, parent, false);
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                L.e(e);
            }
        }
    }

    public static float convertDpToPixel(float dp, Context context) {
        // Scales by densityDpi over 160: on a 480 dpi screen, 10 dp gives 10 * 480 / 160 = 30 px.
        // The float dp keeps the sum in floating point, so nothing is rounded.
        return dp * context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }
}
