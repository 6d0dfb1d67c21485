/*
 * Wraps a Google Analytics tracker in a process-wide singleton: init(Context) must run before
 * getInstance(), which otherwise throws IllegalStateException. The instance builds one Tracker
 * from the tracking id string resource and keeps the Context to read the user's opt-in preference.
 * Each send method (event, screen view, cart purchase) checks isLoggingEnabled first. Exceptions
 * raised while building or sending a hit are logged, not rethrown, so a failed hit does not
 * disturb the caller.
 */
package com.zalvivan.internetshop.analytics;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.zalvivan.internetshop.R;
import com.zalvivan.internetshop.entities.Cart;
import com.zalvivan.internetshop.entities.CatalogProduct;
import com.zalvivan.internetshop.utils.L;

public class EasyTracker {

    /**
     * Set by the first init call only; later init calls leave it unchanged.
     */
    private static EasyTracker easyTracker;
    private GoogleAnalytics analytics;
    private Tracker tracker;
    private Context context;

    private EasyTracker(Context context) {
        this.context = context;
        analytics = GoogleAnalytics.getInstance(context);
        // With dry run off, hits are actually delivered to Analytics instead of being processed
        // locally and dropped.
        analytics.setDryRun(false);

        tracker = analytics.newTracker(context.getString(R.string.ga_trackingId));
    }

    public Tracker getTracker() {
        return tracker;
    }

    public GoogleAnalytics getAnalytics() {
        return analytics;
    }

    public void trackEvent(String category,  String action, String label) {
        if(isLoggingEnabled(context)) {
            try {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(action)
                        .setLabel(label)
                        .build());
            } catch (Exception ex) {
                L.e(ex);
            }
        }
    }
    public void trackScreen(String screenName) {
        if(isLoggingEnabled(context)) {
            try {
                // The screen name stays set on the shared tracker, so later hits from this tracker
                // carry it as well.
                tracker.setScreenName(screenName);
                tracker.send(new HitBuilders.ScreenViewBuilder().build());
            } catch (Exception ex) {
                L.e(ex);
            }
        }

    }

    public static void init(Context context) {
        if(easyTracker == null) {
            easyTracker = new EasyTracker(context);
        } else {
            // A second init is only logged, and the Context from the first call stays in use.
            L.e("EasyTracker instance already initialized");
        }
    }

    public static EasyTracker getInstance() {
        if(easyTracker == null) {
            throw new IllegalStateException("EasyTracker is not initialized. Call init(Context) first");
        } else {
            return easyTracker;
        }
    }

    /**
     * Returns false for a null context. Otherwise it reads the boolean preference keyed by
     * key_help_developers, which defaults to true when unset, so tracking stays on until the user
     * turns it off.
     */
    public static boolean isLoggingEnabled(Context context) {
        return context != null &&
                PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.key_help_developers), true);
    }


    public void trackCart(Cart cart) {
        if (isLoggingEnabled(context)) {
            try {
                // The purchase ProductAction makes this an enhanced-ecommerce purchase hit, so the
                // products added below are reported as bought. A null cart throws inside the try
                // and is only logged.
                HitBuilders.EventBuilder ev = new HitBuilders.EventBuilder()
                        .setCategory(A.CATEGORY_ORDER)
                        .setAction(A.ACTION_ORDER_SUCCESS)
                        .setProductAction(new ProductAction(ProductAction.ACTION_PURCHASE));

                // Builds one Product per cart entry, using its basket count as the quantity and
                // its numeric id as a string. An empty cart sends a purchase with no products.
                for (int i = 0; i < cart.getSize(); i++) {
                    CatalogProduct product = cart.getProduct(i);
                    Product p = new Product()
                            .setName(product.getTitle())
                            .setPrice(product.getPrice())
                            .setQuantity(product.getBasketCount())
                            .setId(String.valueOf(product.getId()));
                    ev.addProduct(p);
                }
                tracker.send(ev.build());
            } catch (Exception e) {
                L.e(e);
            }
        }
    }
}
