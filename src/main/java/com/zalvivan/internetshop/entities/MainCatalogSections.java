/*
 * Wraps a group of catalog sections as a single row with the MAIN_CATALOG_SECTIONS view type.
 */
package com.zalvivan.internetshop.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MainCatalogSections implements ListItem, Serializable {
    public List<ListItem> sections = new ArrayList<>();

    /**
     * Copies the elements into this object's own list, so later changes to the passed list do not
     * show here. A null argument throws.
     */
    public MainCatalogSections(List<CatalogSection> sections) {
        this.sections.addAll(sections);
    }

    @Override
    public int getViewType() {
        return MAIN_CATALOG_SECTIONS;
    }
}
