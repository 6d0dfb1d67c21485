/*
 * Builds the navigation entries for the side menu and for the main screen cards from arrays of
 * section ids. Each entry gets a drawable, a title string, colours read from the shared
 * ColorConfig, and the screen class and tag to open. The side menu drops ids it has no case for,
 * while the main screen keeps them. The class also shows a reload dialog that cannot be dismissed
 * by cancelling, and starts AsyncTasks so that they can run in parallel where the platform allows.
 */
package com.zalvivan.internetshop.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;

import com.zalvivan.internetshop.R;
import com.zalvivan.internetshop.configs.ColorConfig;
import com.zalvivan.internetshop.configs.Config;
import com.zalvivan.internetshop.dialogs.ReloadDialog;
import com.zalvivan.internetshop.entities.PrimarySectionItem;
import com.zalvivan.internetshop.entities.SectionItem;
import com.zalvivan.internetshop.screens.CartScreen;
import com.zalvivan.internetshop.screens.CatalogMainScreen;
import com.zalvivan.internetshop.screens.FavoriteScreen;
import com.zalvivan.internetshop.screens.LkAuthScreen;
import com.zalvivan.internetshop.screens.NewsScreen;
import com.zalvivan.internetshop.screens.PreferenceScreen;

import java.util.ArrayList;
import java.util.List;

public class AppUtils {

    /**
     * The private constructor stops this holder of static helpers from being instantiated.
     */
    private AppUtils() {
    }

    /**
     * Walks the section ids in order and maps each known one (catalog, favourite, cart, news, LK)
     * to a fully configured item. Other ids, such as SETTINGS_INDEX, produce no item. An item's id
     * is its index in the input, not its position in the result: for {CATALOG_INDEX,
     * SETTINGS_INDEX, NEWS_INDEX}, the news item has id 2 but sits at list position 1.
     */
    public static List<PrimarySectionItem> getSideMenuPrimaryItemList(Context context, Integer[] sections) {

        List<PrimarySectionItem> sectionsList = new ArrayList<>();
        // Fetched once before the loop, so every item reads its colours from the same ColorConfig
        // instance.
        ColorConfig colorConfig = ColorConfig.getInstance(context);
        PrimarySectionItem item;
        for (int i = 0; i < sections.length; i++) {

            item = new PrimarySectionItem();
            item.setId(i);
            item.setSectionId(sections[i]);

            // Switching on an Integer element unboxes it, so a null entry in sections throws
            // NullPointerException.
            switch (sections[i]) {
                case Config.CATALOG_INDEX:
                    item.setResId(R.drawable.side_menu_catalog_icon);
                    item.setTextColor(colorConfig.side_menu_catalog_item_text);
                    item.setIconColor(colorConfig.side_menu_catalog_item_icon);
                    item.setTitle(context.getString(R.string.catalog_title));
                    item.setScreenClass(CatalogMainScreen.class);
                    item.setTAG(CatalogMainScreen.TAG);
                    break;
                case Config.FAVORITE_INDEX:
                    item.setResId(R.drawable.side_menu_favorite_icon);
                    item.setTextColor(colorConfig.side_menu_favorite_item_text);
                    item.setIconColor(colorConfig.side_menu_favorite_item_icon);
                    item.setTitle(context.getString(R.string.favorite_title));
                    item.setScreenClass(FavoriteScreen.class);
                    item.setTAG(FavoriteScreen.TAG);
                    break;
                case Config.CART_INDEX:
                    item.setResId(R.drawable.cart_icon);
                    item.setTextColor(colorConfig.side_menu_cart_item_text);
                    item.setIconColor(colorConfig.side_menu_cart_item_icon);
                    item.setTitle(context.getString(R.string.cart_title));
                    item.setScreenClass(CartScreen.class);
                    item.setTAG(CartScreen.TAG);
                    break;
                case Config.NEWS_INDEX:
                    item.setResId(R.drawable.side_menu_news_icon);
                    item.setTextColor(colorConfig.side_menu_news_item_text);
                    item.setIconColor(colorConfig.side_menu_news_item_icon);
                    item.setTitle(context.getString(R.string.news_title));
                    item.setScreenClass(NewsScreen.class);
                    item.setTAG(NewsScreen.TAG);
                    break;
                case Config.LK_INDEX:
                    item.setResId(R.drawable.side_menu_lk_auth_icon);
                    item.setTextColor(colorConfig.side_menu_lk_item_text);
                    item.setIconColor(colorConfig.side_menu_lk_item_icon);
                    item.setTitle(context.getString(R.string.lk_auth_title));
                    item.setScreenClass(LkAuthScreen.class);
                    item.setTAG(LkAuthScreen.TAG);
                    break;
                default:
                    // sections without a side menu entry are skipped
                    continue;
            }
            sectionsList.add(item);
        }
        return sectionsList;
    }

    /**
     * Does the same mapping for the main screen cards, also setting a background colour and
     * handling SETTINGS_INDEX, but it assigns no item id. Every iteration reaches the add, so the
     * result has one item per input id, in input order. An id with no case gives an item whose
     * only value set is its section id.
     */
    public static List<SectionItem> getMainMenuPrimaryItemList(Context context, Integer[] sections) {
        List<SectionItem> sectionsList = new ArrayList<SectionItem>();
        PrimarySectionItem primItem;
        ColorConfig colorConfig = ColorConfig.getInstance(context);
        for (int i = 0; i < sections.length; i++) {

            primItem = new PrimarySectionItem();
            primItem.setSectionId(sections[i]);

            switch (sections[i]) {

                case Config.CATALOG_INDEX:
                    primItem.setColor(colorConfig.main_screen_catalog_card_background);
                    primItem.setTitle(context.getString(R.string.catalog_title));
                    primItem.setTextColor(colorConfig.main_screen_catalog_card_text);
                    primItem.setIconColor(colorConfig.main_screen_catalog_card_icon);
                    primItem.setScreenClass(CatalogMainScreen.class);
                    primItem.setTAG(CatalogMainScreen.TAG);
                    primItem.setResId(R.drawable.side_menu_catalog_icon);
                    break;
                case Config.FAVORITE_INDEX:
                    primItem.setColor(colorConfig.main_screen_favorite_card_background);
                    primItem.setTitle(context.getString(R.string.favorite_title));
                    primItem.setTextColor(colorConfig.main_screen_favorite_card_text);
                    primItem.setIconColor(colorConfig.main_screen_favorite_card_icon);
                    primItem.setScreenClass(FavoriteScreen.class);
                    primItem.setTAG(FavoriteScreen.TAG);
                    primItem.setResId(R.drawable.side_menu_favorite_icon);
                    break;
                case Config.CART_INDEX:
                    primItem.setColor(colorConfig.main_screen_favorite_card_background);
                    primItem.setTitle(context.getString(R.string.cart_title));
                    primItem.setTextColor(colorConfig.main_screen_favorite_card_text);
                    primItem.setIconColor(colorConfig.main_screen_favorite_card_icon);
                    primItem.setScreenClass(CartScreen.class);
                    primItem.setTAG(CartScreen.TAG);
                    primItem.setResId(R.drawable.cart_icon);
                    break;
                case Config.SETTINGS_INDEX:
                    primItem.setColor(colorConfig.main_screen_settings_card_background);
                    primItem.setScreenClass(PreferenceScreen.class);
                    primItem.setTAG(PreferenceScreen.TAG);
                    primItem.setTitle(context.getString(R.string.settings));
                    primItem.setTextColor(colorConfig.main_screen_settings_card_text);
                    primItem.setIconColor(colorConfig.main_screen_settings_card_icon);
                    primItem.setResId(R.drawable.side_menu_news_icon);
                    break;
                case Config.NEWS_INDEX:
                    primItem.setColor(colorConfig.main_screen_news_card_background);
                    primItem.setScreenClass(NewsScreen.class);
                    primItem.setTAG(NewsScreen.TAG);
                    primItem.setTitle(context.getString(R.string.news_title));
                    primItem.setTextColor(colorConfig.main_screen_news_card_text);
                    primItem.setIconColor(colorConfig.main_screen_news_card_icon);
                    primItem.setResId(R.drawable.side_menu_news_icon);
                    break;
                default:
                    break;
            }
            sectionsList.add(primItem);
        }
        return sectionsList;
    }

    /**
     * DialogFragment.show commits a fragment transaction on the activity's support fragment
     * manager, so it must be called while the activity can still commit, i.e. before its state is
     * saved. Because setCancelable(false) is set, the back key and outside touches do not close
     * the dialog.
     */
    public static void showReloadDialog(AppCompatActivity activity) {
        ReloadDialog reloadDialog = ReloadDialog.getInstance();
        reloadDialog.setCancelable(false);
        reloadDialog.show(activity.getSupportFragmentManager(), ReloadDialog.TAG);
    }

    /**
     * Starts the task with no parameters and returns the same instance, so callers can keep it,
     * for example to cancel it later.
     */
    public static <T extends AsyncTask> T executeTask(T asyncTask) {
        // executeOnExecutor does not exist before HONEYCOMB. From HONEYCOMB on, plain execute runs
        // tasks one at a time, so THREAD_POOL_EXECUTOR is passed to let tasks run concurrently.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            asyncTask.execute(new Void[0]);
        } else {
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
        return asyncTask;
    }

}
