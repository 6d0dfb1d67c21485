/*
 * Full product data from JSON and ORMLite: scalar fields, a list of title/value detail items,
 * gallery banners and related products. The JSON "price" object fills two fields, the raw number
 * and a formatted string.
 */
package com.zalvivan.internetshop.entities;

import com.j256.ormlite.field.DatabaseField;
import com.zalvivan.internetshop.utils.annotations.JsonField;
import com.zalvivan.internetshop.utils.annotations.ProductDetailsItemsList;

import java.util.ArrayList;
import java.util.List;

public class ProductDetails {
    public static final String ID_COLUMN = "id";
    public static final String TITLE_COLUMN = "title";
    public static final String PRICE_COLUMN = "price";
    public static final String CURRENCY_COLUMN = "currency";
    public static final String DESCRIPTION_COLUMN = "obj_description";
    public static final String SHORT_DESCRIPTION_COLUMN = "announce";
    public static final String PRICE_COLUMN_FORMATTED = "price_formatted";
    public static final String GALLERY_COLUMN = "gallery";
    public static final String RELATED_COLUMN = "related";
    /**
     * Names of the two keys inside the JSON "price" object, matching the keys used for
     * priceFormatted and price.
     */
    public static final String KEY_VALUE = "value";
    public static final String KEY_ORIGIN = "origin";
    @DatabaseField(columnName = ID_COLUMN, id = true)
    @JsonField(key = "id")
    public Integer id;
    @DatabaseField(columnName = TITLE_COLUMN)
    @JsonField(key = "title")
    public String title;
    /**
     * Numeric price from "origin" under "price"; starts at 0.
     */
    @DatabaseField(columnName = PRICE_COLUMN)
    @JsonField(key = "origin", path = "price")
    public Integer price = 0;
    @DatabaseField(columnName = CURRENCY_COLUMN)
    @JsonField(key = "currency")
    public String currency;
    @DatabaseField(columnName = DESCRIPTION_COLUMN)
    @JsonField(key = "obj_description")
    public String description;
    @DatabaseField(columnName = SHORT_DESCRIPTION_COLUMN)
    @JsonField(key = "announce")
    public String shortDescription;
    /**
     * Display string from "value" under "price", kept alongside the number.
     */
    @DatabaseField(columnName = PRICE_COLUMN_FORMATTED)
    @JsonField(key = "value", path = "price")
    public String priceFormatted;
    /**
     * Marked with ProductDetailsItemsList instead of JsonField; starts as an empty list.
     */
    @ProductDetailsItemsList
    public List<ProductDetailsItem> detailItems = new ArrayList<>();
    /**
     * Gallery images. There is no DatabaseField, so only JSON fills this array, and it stays null
     * until set.
     */
    @JsonField(key = GALLERY_COLUMN)
    public NetworkBannerItem[] banners;
    /**
     * Nested records of the same type. CatalogProduct.relatedProduct holds one ProductDetails, and
     * Cart compares its id.
     */
    @JsonField(key = RELATED_COLUMN)
    public ProductDetails[] related;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public NetworkBannerItem[] getBanners() {
        return banners;
    }

    public void setBanners(NetworkBannerItem[] banners) {
        this.banners = banners;
    }
}
