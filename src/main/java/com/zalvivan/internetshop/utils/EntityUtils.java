/*
 * Switches a product's favourite state in the local database and sends an analytics event for each
 * switch. It also holds a check that rejects empty or zero string values.
 */
package com.zalvivan.internetshop.utils;

import android.content.Context;
import android.text.TextUtils;

import com.zalvivan.internetshop.analytics.A;
import com.zalvivan.internetshop.analytics.EasyTracker;
import com.zalvivan.internetshop.db.DBHelper;
import com.zalvivan.internetshop.entities.CatalogProduct;
import com.zalvivan.internetshop.entities.NetworkBannerItem;
import com.zalvivan.internetshop.entities.ProductDetails;

import java.util.List;

public class EntityUtils {

    public static void updateFavouriteInDB(Context context, CatalogProduct product) {
        DBHelper helper = DBHelper.getHelper(context);
        // Whether the stored row exists decides the direction: an absent product is saved, and a
        // present one is deleted. Each call therefore flips the state.
        if (!helper.isExists(product.getId(), CatalogProduct.class)) {

            helper.createOrUpdate(product, CatalogProduct.class);
            EasyTracker.getInstance().trackEvent(A.CATEGORY_FAVOURITE, A.ACTION_FAVOURITE_ADD, A.ACTION_FAVOURITE_ADD + ": " + product.getTitle());

        } else {
            EasyTracker.getInstance().trackEvent(A.CATEGORY_FAVOURITE, A.ACTION_FAVOURITE_REMOVE, A.ACTION_FAVOURITE_REMOVE + ": " + product.getTitle());
            helper.deleteFromTable(product, CatalogProduct.class);

            // On removal, the stored product details with the same id are removed too, together
            // with the banner rows linked to them by product id.
            ProductDetails productDetails = helper.getItemById(product.getId(), ProductDetails.class, false);
            if (productDetails != null) {
                List<NetworkBannerItem> itemList = helper.getItemsByField(NetworkBannerItem.PRODUCT_ID_COLUMN, productDetails.getId(), NetworkBannerItem.class);
                // The banners are loaded and attached to the details before deleteByField, which
                // receives that same list.
                productDetails.setBanners(itemList.toArray(new NetworkBannerItem[itemList.size()]));
                helper.deleteByField(itemList, NetworkBannerItem.PRODUCT_ID_COLUMN, productDetails.getId(), NetworkBannerItem.class);
                helper.deleteFromTable(productDetails, ProductDetails.class);
            }
        }
    }

    public static boolean isValidValue(String value) {
        // Null, "" and the literal "0" are rejected. "00" and " " still count as valid.
        return !TextUtils.isEmpty(value) && !"0".equals(value);
    }
}
