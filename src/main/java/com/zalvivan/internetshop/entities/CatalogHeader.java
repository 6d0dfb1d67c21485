/*
 * A read-only text row whose view type is always CATALOG_TEXT_HEADER, a constant from ListItem.
 */
package com.zalvivan.internetshop.entities;

/**
 * Text row that heads a group of catalog items.
 */
public class CatalogHeader implements ListItem {
    private final String text;

    public CatalogHeader(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public int getViewType() {
        return CATALOG_TEXT_HEADER;
    }
}
