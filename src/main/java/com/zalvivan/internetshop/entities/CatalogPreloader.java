/*
 * A list row that carries no data and reports the CATALOG_PRELOADER view type.
 */
package com.zalvivan.internetshop.entities;

public class CatalogPreloader implements ListItem {
    @Override
    public int getViewType() {
        return CATALOG_PRELOADER;
    }
}
