/*
 * A list row that carries no data and reports the CATALOG_BANNER view type.
 */
package com.zalvivan.internetshop.entities;

import java.io.Serializable;

public class BannerHeader implements ListItem, Serializable {
    @Override
    public int getViewType() {
        return CATALOG_BANNER;
    }
}
