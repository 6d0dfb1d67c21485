/*
 * A catalog category read from JSON and shown as a row with the CATALOG_SECTION view type. Its
 * serialVersionUID is fixed rather than computed by the runtime.
 */
package com.zalvivan.internetshop.entities;

import com.zalvivan.internetshop.utils.annotations.JsonField;

import java.io.Serializable;

public class CatalogSection implements ListItem, Serializable {

    private static final long serialVersionUID = 1087898774248603489L;

    @JsonField(key = "category_img")
    public String imagePath;
    @JsonField(key = "title")
    public String title;
    @JsonField(key = "id")
    public Integer id = 0;
    @JsonField(key = "visible")
    public Integer visible;

    public String getTitle() {
        return title;
    }

    public String getImagePath() {
        return imagePath;
    }

    @Override
    public int getViewType() {
        return CATALOG_SECTION;
    }

    public int getId() {
        return id;
    }

    /**
     * Only a visible value equal to 1 counts; null or any other number means hidden.
     */
    public boolean isVisible() {
        return new Integer(1).equals(visible);
    }
}
