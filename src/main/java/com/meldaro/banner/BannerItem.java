/*
 * Holds one banner bitmap. Width and height are read from it, so the image must be set before a
 * Banner sizes itself from this item.
 */
package com.meldaro.banner;

import android.graphics.Bitmap;

public class BannerItem {

    private Bitmap image;

    /**
     * The string argument is ignored.
     */
    @Deprecated
    public BannerItem(String str, Bitmap image) {
        this.image = image;
    }

    public BannerItem(Bitmap image) {
        this.image = image;
    }

    public BannerItem() {
    }

    public Bitmap getImage() {
        return image;
    }

    public Integer getWidth() {
        return image.getWidth();
    }

    public Integer getHeight() {
        return image.getHeight();
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public String getPath() {
        return null;
    }
}
