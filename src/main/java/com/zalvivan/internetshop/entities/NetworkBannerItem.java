/*
 * A product gallery image used as a BannerItem. Path, width and height come from JSON, and ORMLite
 * stores them together with a product id. The overridden getters hand these stored values to the
 * BannerItem base type.
 */
package com.zalvivan.internetshop.entities;

import com.j256.ormlite.field.DatabaseField;
import com.zalvivan.internetshop.utils.annotations.JsonField;
import com.meldaro.banner.BannerItem;

public class NetworkBannerItem extends BannerItem {
    /**
     * JSON object path shared by the file, width and height keys.
     */
    private static final String PATH = "images_data/medium";
    public static final String ID_COLUMN = "id";
    public static final String IMAGE_URL_COLUMN = "image_url";
    public static final String PRODUCT_ID_COLUMN = "product_id";
    public static final String WIDTH_COLUMN = "width";
    public static final String HEIGHT_COLUMN = "height";

    /**
     * Generated by the database on insert; JSON never sets it.
     */
    @DatabaseField(columnName = ID_COLUMN, generatedId = true)
    public Integer id;
    @DatabaseField(columnName = IMAGE_URL_COLUMN)
    @JsonField(key = "file", path = PATH)
    public String path;
    /**
     * Not read from JSON; callers set it with setProductId to link the image to its product.
     */
    @DatabaseField(columnName = PRODUCT_ID_COLUMN)
    public Integer productId;
    @DatabaseField(columnName = WIDTH_COLUMN)
    @JsonField(key = "width", path = PATH)
    public Integer width;
    @DatabaseField(columnName = HEIGHT_COLUMN)
    @JsonField(key = "height", path = PATH)
    public Integer height;

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public Integer getWidth() {
        return width;
    }

    @Override
    public Integer getHeight() {
        return height;
    }

    public void setProductId(Integer productId) {
        this.productId = productId;
    }

    public Integer getProductId() {
        return productId;
    }
}
