/*
 * Holds one product as read from JSON and stored by ORMLite, plus cart state: basket count, count
 * and a loaded bitmap. Cart stores copies made by copy() and matches them by id and relatedProduct
 * id.
 */
package com.zalvivan.internetshop.entities;

import android.graphics.Bitmap;

import com.j256.ormlite.field.DatabaseField;
import com.zalvivan.internetshop.utils.annotations.JsonField;

import java.io.Serializable;

public class CatalogProduct implements ListItem, Serializable {
    public static final String IMAGE_URL_COLUMN = "image_url";
    public static final String TITLE_COLUMN = "title";
    public static final String PRICE_COLUMN = "price";
    public static final String CURRENCY_COLUMN = "currency";
    public static final String ID_COLUMN = "id";
    /**
     * Quantity in the cart, set by Cart when the product is added or merged.
     */
    private int basketCount;
    private int count = 1;
    /**
     * Transient, so Java serialization skips the bitmap and it is null after deserialization.
     */
    private transient Bitmap image;
    /**
     * JSON key "file" under path "gallery/small", stored in the image_url column.
     */
    @DatabaseField(columnName = IMAGE_URL_COLUMN)
    @JsonField(key = "file", path = "gallery/small")
    public String imagePath;
    @DatabaseField(columnName = TITLE_COLUMN)
    @JsonField(key = "title")
    public String title;
    @DatabaseField(columnName = PRICE_COLUMN)
    @JsonField(key = "price")
    public Integer price = 0;
    @DatabaseField(columnName = CURRENCY_COLUMN)
    @JsonField(key = "currency")
    public String currency;
    @DatabaseField(columnName = ID_COLUMN, id = true)
    @JsonField(key = "id")
    public Integer id = 0;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getBasketCount() {
        return basketCount;
    }

    public void setBasketCount(int basketCount) {
        this.basketCount = basketCount;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public Bitmap getImage() {
        return image;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * Returns the Integer price widened to double; Cart.getTotalPrice multiplies it by the basket
     * count.
     */
    public double getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getId() {
        return id;
    }

    @Override
    public int getViewType() {
        return CATALOG_PRODUCT;
    }

    /**
     * Has no JSON or database mapping here. Cart compares its id to tell apart entries that share
     * a product id.
     */
    public ProductDetails relatedProduct;

    /**
     * The copy is shallow: the new object shares the same image bitmap and relatedProduct
     * reference, while basketCount and count keep their current values.
     */
    public CatalogProduct copy() {
        CatalogProduct p = new CatalogProduct();
        p.id = id;
        p.image = image;
        p.basketCount = basketCount;
        p.count = count;
        p.price = price;
        p.currency = currency;
        p.imagePath = imagePath;
        p.title = title;
        p.relatedProduct = relatedProduct;
        return p;
    }
}
