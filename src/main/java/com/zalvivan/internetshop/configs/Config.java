/*
 * Loads the app's layout configuration lazily from a JSON file in the app's files directory, named
 * by the config string resource, and caches it in a static field. @JsonField maps each field to a
 * JSON key, and path names the enclosing object, such as meta, side_menu or main_menu. dispose
 * clears the cache, so the next getInstance call reads and parses the file again.
 */
package com.zalvivan.internetshop.configs;

import android.content.Context;

import com.zalvivan.internetshop.R;
import com.zalvivan.internetshop.utils.ParseUtils;
import com.zalvivan.internetshop.utils.Utils;
import com.zalvivan.internetshop.utils.annotations.JsonField;

public class Config {

    /**
     * Fixed section numbers, 0 to 6, each distinct.
     */
    public static final int CATALOG_INDEX = 0;
    public static final int FAVORITE_INDEX = 1;
    public static final int CART_INDEX = 2;
    public static final int SETTINGS_INDEX = 3;
    public static final int NEWS_INDEX = 4;
    public static final int LK_INDEX = 5;
    public static final int MAIN_INDEX = 6;

    /**
     * These fields are boxed Integer and Integer[], so they can hold null, and unboxing one needs
     * a null check first.
     */
    @JsonField(key = "type", path = "meta")
    public Integer appType;

    @JsonField (key = "news")
    public Integer newsIndex;

    @JsonField (key = "catalog")
    public Integer catalogIndex;

    @JsonField(key = "primary_items", path = "side_menu")
    public Integer[] sideMenuPrimaryItemsIndices;

    @JsonField(key = "section", path = "side_menu")
    public Integer sideMenuSectionIndex;

    @JsonField(key = "primary_items", path = "main_menu")
    public Integer[] mainMenuPrimaryItemsIndices;

    @JsonField(key = "custom_items", path = "main_menu")
    public Integer[] mainMenuCustomItemSections;

    @JsonField(key = "product_details")
    public String[] productDetails;

    public Config(){

    }

    public Integer getAppType() {
        return appType;
    }

    public Integer getCatalogIndex() {
        return catalogIndex;
    }

    public Integer getNewsIndex() {
        return newsIndex;
    }

    public Integer[] getSideMenuPrimaryItemsIndices() {
        return sideMenuPrimaryItemsIndices;
    }

    public Integer getSideMenuSectionIndex() {
        return sideMenuSectionIndex;
    }

    public Integer[] getMainMenuPrimaryItemsIndices() {
        return mainMenuPrimaryItemsIndices;
    }

    public Integer[] getMainMenuCustomItemSections() {
        return mainMenuCustomItemSections;
    }

    public String[] getProductDetails() {
        return productDetails;
    }

    private static Config config;

    public static Config getInstance(Context context) {
        // With nothing cached and a null context this returns null. Once a Config is cached, it is
        // returned even for a null context, without reading the file again.
        if (config == null && context != null) {
            String jsonContent = Utils.getStringFromFile(context.getString(R.string.config), context.getFilesDir().toString());
            config = ParseUtils.parseJSON(jsonContent, Config.class);
        }
        return config;
    }

    public static void dispose() {
        // The next getInstance call with a non-null context reloads the file, which picks up a
        // changed config.
        config = null;
    }
}
