/*
 * Common type for rows in mixed lists. Each implementation returns one of these constants so the
 * list can choose a row layout by view type.
 */
package com.zalvivan.internetshop.entities;

public interface ListItem {
    int CATALOG_SECTION = 1;
    int CATALOG_PRODUCT = 2;
    int CATALOG_PRELOADER = 3;
    int NEWS_ITEM = 4;
    int CATALOG_TEXT_HEADER = 4;
    int CATALOG_BANNER = 5;
    int ORDER_INFO = 6;
    int MAIN_CATALOG_SECTIONS = 7;

    int getViewType();
}
