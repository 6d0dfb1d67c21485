/*
 * Static helpers that recolour widgets: the hint of a text input layout and the drawing of an
 * image view.
 */
package com.zalvivan.internetshop.utils;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.support.design.widget.TextInputLayout;
import android.widget.ImageView;

public class ColorUtils {

    private ColorUtils() {
    }

    /**
     * Colours the floating hint, both collapsed and expanded.
     */
    public static void setInputLayoutHintColor(TextInputLayout inputLayout, int color) {
        ColorStateList colors = ColorStateList.valueOf(color);
        inputLayout.setDefaultHintTextColor(colors);
        // getEditText is null while the layout has no edit text child; the field's own hint is
        // coloured only when there is one.
        if (inputLayout.getEditText() != null) {
            inputLayout.getEditText().setHintTextColor(colors);
        }
    }

    public static void colorImage(ImageView imageView, int color) {
        // SRC_ATOP paints the colour only over the image's opaque pixels and keeps its transparent
        // parts.
        imageView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }
}
