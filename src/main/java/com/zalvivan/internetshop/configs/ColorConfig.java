/*
 * Loads a color theme once from a JSON file in the app's internal files directory and holds it as
 * one shared object of final ARGB ints that screens read directly. getInstance builds this object
 * on first use. It takes the file text from Utils.getStringFromFile, parses it with org.json, and
 * hands the result to the private constructor. The constructor resolves each color through
 * parseColor, with a color resource as the fallback. The only shared state is the static instance
 * field, and it stays set until dispose clears it. A changed file therefore takes effect only
 * after dispose and a new getInstance call.
 */
package com.zalvivan.internetshop.configs;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;

import com.zalvivan.internetshop.R;
import com.zalvivan.internetshop.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declared final with a private constructor, so an instance can only be obtained from getInstance,
 * and each one comes from a single parse of the JSON file.
 */
public final class ColorConfig {

    /**
     * Lazily created cache shared by the whole process. It is null before the first successful
     * getInstance, after a JSON parse failure, and after dispose. In each of those states the next
     * getInstance tries to build it again.
     */
    private static ColorConfig instance;

    /**
     * Each of the 137 fields below holds a packed ARGB color int. The value comes from the JSON
     * key spelled exactly like the field name, or else from the color resource of the same name;
     * toolbar_background and statusbar are the two exceptions on the resource side. Being final,
     * the values are fixed once the constructor returns, so changing a color needs a new instance
     * through dispose and getInstance.
     */
    public final int toolbar_background;
    public final int toolbar_text;
    public final int toolbar_icons;
    public final int toolbar_icon_menu;
    public final int toolbar_icon_search;
    public final int toolbar_icon_cart;
    public final int statusbar;
    public final int accent;
    /**
     * Side menu colors. Main, cart, catalog, favorite, news and lk entries get both a text and an
     * icon color, while settings, default and about entries get text only.
     */
    public final int side_menu_background;
    public final int side_menu_selected;
    public final int side_menu_main_item_text;
    public final int side_menu_main_item_icon;
    public final int side_menu_cart_item_text;
    public final int side_menu_cart_item_icon;
    public final int side_menu_catalog_item_text;
    public final int side_menu_catalog_item_icon;
    public final int side_menu_favorite_item_text;
    public final int side_menu_favorite_item_icon;
    public final int side_menu_settings_item_text;
    public final int side_menu_news_item_text;
    public final int side_menu_news_item_icon;
    public final int side_menu_lk_item_text;
    public final int side_menu_lk_item_icon;
    public final int side_menu_default_item_text;
    public final int side_menu_about_item_text;
    /**
     * Main screen cards. The catalog, favorite, settings and news cards each have background, icon
     * and text colors; the default card has background and text only.
     */
    public final int main_screen_background;
    public final int main_screen_catalog_card_background;
    public final int main_screen_catalog_card_icon;
    public final int main_screen_catalog_card_text;
    public final int main_screen_favorite_card_background;
    public final int main_screen_favorite_card_icon;
    public final int main_screen_favorite_card_text;
    public final int main_screen_settings_card_background;
    public final int main_screen_settings_card_icon;
    public final int main_screen_settings_card_text;
    public final int main_screen_news_card_background;
    public final int main_screen_news_card_icon;
    public final int main_screen_news_card_text;
    public final int main_screen_default_card_background;
    public final int main_screen_default_card_text;
    /**
     * The catalog category screen and the catalog screen each have their own background, top
     * panel, mode icon, item title and divider colors, so the two screens can be themed apart.
     */
    public final int catalog_category_screen_background;
    public final int catalog_category_screen_top_panel_background;
    public final int catalog_category_screen_top_panel_mode_icon;
    public final int catalog_category_screen_item_title;
    public final int catalog_category_screen_divider;
    public final int catalog_screen_background;
    public final int catalog_screen_top_panel_background;
    /**
     * Spinner text and its drop-down list are colored separately from each other, so the closed
     * spinner and the open list can differ.
     */
    public final int catalog_screen_top_panel_spinner_text;
    public final int catalog_screen_top_panel_spinner_drop_list_background;
    public final int catalog_screen_top_panel_spinner_drop_list_text;
    public final int catalog_screen_top_panel_mode_icon;
    public final int catalog_screen_item_title;
    public final int catalog_screen_item_icon;
    public final int catalog_screen_item_price;
    public final int catalog_screen_divider;
    /**
     * Paired plain and _selected favorite icon colors. The favorite screen and the detail screen
     * repeat the same pair under their own prefixes, so each screen needs its own keys in the
     * JSON.
     */
    public final int catalog_screen_favorite_icon_color;
    public final int catalog_screen_favorite_icon_color_selected;
    public final int favorite_screen_background;
    public final int favorite_screen_item_title;
    public final int favorite_screen_item_price;
    public final int favorite_screen_item_icon;
    public final int favorite_screen_divider;
    public final int favorite_screen_favorite_icon_color;
    public final int favorite_screen_favorite_icon_color_selected;
    /**
     * Detail screen colors, including separate background and text colors for the to-cart button.
     */
    public final int detail_screen_background;
    public final int detail_screen_card_color;
    public final int detail_screen_favorite_icon_color;
    public final int detail_screen_favorite_icon_color_selected;
    public final int detail_screen_title;
    public final int detail_screen_price;
    public final int detail_screen_related;
    public final int detail_screen_description_title;
    public final int detail_screen_description_text;
    public final int detail_screen_amount_title;
    public final int detail_screen_to_cart_button_background;
    public final int detail_screen_to_cart_button_text;
    /**
     * Cart screen colors. The quantity incrementor has four separate colors: its background, the
     * minus sign, the value and the plus sign.
     */
    public final int cart_screen_background;
    public final int cart_screen_item_title;
    public final int cart_screen_item_price;
    public final int cart_screen_incrementor_background;
    public final int cart_screen_incrementor_minus;
    public final int cart_screen_incrementor_value;
    public final int cart_screen_incrementor_plus;
    public final int cart_screen_bottom_panel_total;
    public final int cart_screen_bottom_panel_background;
    public final int cart_screen_bottom_panel_place_order_button_background;
    public final int cart_screen_bottom_panel_place_order_button_text;
    public final int cart_screen_divider;
    /**
     * Place order screen colors, with a separate color for the total sum text and for input hints.
     */
    public final int place_order_screen_background;
    public final int place_order_screen_rect;
    public final int place_order_screen_text;
    public final int place_order_screen_total_sum_text;
    public final int place_order_screen_hint;
    public final int place_order_screen_place_order_button_background;
    public final int place_order_screen_place_order_button_text;
    /**
     * News list and news detail screen colors. The list alone has date, divider and arrow colors.
     */
    public final int news_screen_background;
    public final int news_screen_title;
    public final int news_screen_date;
    public final int news_screen_description;
    public final int news_screen_divider;
    public final int news_screen_arrow;
    public final int news_detail_screen_background;
    public final int news_detail_screen_title;
    public final int news_detail_screen_description;
    /**
     * Fields prefixed lk_ cover the auth, reg, tab, user info and order views, as their middle
     * words show. They follow the same key-equals-field-name rule as all the others.
     */
    public final int lk_auth_title_text;
    public final int lk_auth_button_background;
    public final int lk_auth_button_text;
    public final int lk_auth_error_text;
    public final int lk_auth_description_text;
    public final int lk_auth_reg_text;
    public final int lk_auth_recover_text;
    public final int lk_auth_skip_button_background;
    public final int lk_auth_skip_button_text;
    public final int lk_reg_title_text;
    public final int lk_reg_button_background;
    public final int lk_reg_button_text;
    public final int lk_reg_back_button_background;
    public final int lk_reg_back_button_text;
    public final int lk_reg_description_text;
    public final int lk_reg_error_text;
    /**
     * Tab bar colors. Text has a plain and a selected variant, and the indicator has its own
     * color, separate from the tab background.
     */
    public final int lk_tab_color;
    public final int lk_tab_indicator_color;
    public final int lk_tab_text;
    public final int lk_tab_selected_text;
    public final int lk_user_info_button_background;
    public final int lk_user_info_button_text;
    public final int lk_user_info_text;
    public final int lk_user_info_hint;
    /**
     * Order list colors, one per visible part of an order card, down to the separator.
     */
    public final int lk_order_card_background;
    public final int lk_order_id;
    public final int lk_order_date;
    public final int lk_order_total_price;
    public final int lk_order_good_title;
    public final int lk_order_info_title;
    public final int lk_order_entry_title;
    public final int lk_order_entry_text;
    public final int lk_order_separator;

    /**
     * Builds every color from config, which must not be null because parseColor calls methods on
     * it. Java evaluates each resource default before parseColor runs, so a default is looked up
     * even when the JSON supplies that color. The assignments do not depend on each other, so
     * their order does not affect the results. An empty object {} yields an instance made entirely
     * of resource colors.
     */
    private ColorConfig(Context context, JSONObject config) {
        // Resources are fetched once here and reused for all 137 default lookups below.
        Resources r = context.getResources();
        // The key toolbar_background falls back to R.color.primary, whose name differs from the
        // key. The statusbar line below does the same with R.color.primaryDark.
        toolbar_background = parseColor(config, "toolbar_background", r.getColor(R.color.primary));
        toolbar_text = parseColor(config, "toolbar_text", r.getColor(R.color.toolbar_text));
        toolbar_icons = parseColor(config, "toolbar_icons", r.getColor(R.color.toolbar_icons));
        toolbar_icon_menu = parseColor(config, "toolbar_icon_menu", r.getColor(R.color.toolbar_icon_menu));
        toolbar_icon_search = parseColor(config, "toolbar_icon_search", r.getColor(R.color.toolbar_icon_search));
        toolbar_icon_cart = parseColor(config, "toolbar_icon_cart", r.getColor(R.color.toolbar_icon_cart));
        statusbar = parseColor(config, "statusbar", r.getColor(R.color.primaryDark));
        // Worked case: with config {"accent": "#FF0000"} this yields 0xFFFF0000, because
        // Color.parseColor fills a missing alpha with FF. Every field whose key is absent keeps
        // its resource color.
        accent = parseColor(config, "accent", r.getColor(R.color.accent));
        side_menu_background = parseColor(config, "side_menu_background", r.getColor(R.color.side_menu_background));
        side_menu_selected = parseColor(config, "side_menu_selected", r.getColor(R.color.side_menu_selected));
        side_menu_main_item_text = parseColor(config, "side_menu_main_item_text", r.getColor(R.color.side_menu_main_item_text));
        side_menu_main_item_icon = parseColor(config, "side_menu_main_item_icon", r.getColor(R.color.side_menu_main_item_icon));
        side_menu_cart_item_text = parseColor(config, "side_menu_cart_item_text", r.getColor(R.color.side_menu_cart_item_text));
        side_menu_cart_item_icon = parseColor(config, "side_menu_cart_item_icon", r.getColor(R.color.side_menu_cart_item_icon));
        side_menu_catalog_item_text = parseColor(config, "side_menu_catalog_item_text", r.getColor(R.color.side_menu_catalog_item_text));
        side_menu_catalog_item_icon = parseColor(config, "side_menu_catalog_item_icon", r.getColor(R.color.side_menu_catalog_item_icon));
        side_menu_favorite_item_text = parseColor(config, "side_menu_favorite_item_text", r.getColor(R.color.side_menu_favorite_item_text));
        side_menu_favorite_item_icon = parseColor(config, "side_menu_favorite_item_icon", r.getColor(R.color.side_menu_favorite_item_icon));
        side_menu_settings_item_text = parseColor(config, "side_menu_settings_item_text", r.getColor(R.color.side_menu_settings_item_text));
        side_menu_news_item_text = parseColor(config, "side_menu_news_item_text", r.getColor(R.color.side_menu_news_item_text));
        side_menu_news_item_icon = parseColor(config, "side_menu_news_item_icon", r.getColor(R.color.side_menu_news_item_icon));
        side_menu_lk_item_text = parseColor(config, "side_menu_lk_item_text", r.getColor(R.color.side_menu_lk_item_text));
        side_menu_lk_item_icon = parseColor(config, "side_menu_lk_item_icon", r.getColor(R.color.side_menu_lk_item_icon));
        side_menu_default_item_text = parseColor(config, "side_menu_default_item_text", r.getColor(R.color.side_menu_default_item_text));
        side_menu_about_item_text = parseColor(config, "side_menu_about_item_text", r.getColor(R.color.side_menu_about_item_text));
        main_screen_background = parseColor(config, "main_screen_background", r.getColor(R.color.main_screen_background));
        main_screen_catalog_card_background = parseColor(config, "main_screen_catalog_card_background", r.getColor(R.color.main_screen_catalog_card_background));
        main_screen_catalog_card_icon = parseColor(config, "main_screen_catalog_card_icon", r.getColor(R.color.main_screen_catalog_card_icon));
        main_screen_catalog_card_text = parseColor(config, "main_screen_catalog_card_text", r.getColor(R.color.main_screen_catalog_card_text));
        main_screen_favorite_card_background = parseColor(config, "main_screen_favorite_card_background", r.getColor(R.color.main_screen_favorite_card_background));
        main_screen_favorite_card_icon = parseColor(config, "main_screen_favorite_card_icon", r.getColor(R.color.main_screen_favorite_card_icon));
        main_screen_favorite_card_text = parseColor(config, "main_screen_favorite_card_text", r.getColor(R.color.main_screen_favorite_card_text));
        main_screen_settings_card_background = parseColor(config, "main_screen_settings_card_background", r.getColor(R.color.main_screen_settings_card_background));
        main_screen_settings_card_icon = parseColor(config, "main_screen_settings_card_icon", r.getColor(R.color.main_screen_settings_card_icon));
        main_screen_settings_card_text = parseColor(config, "main_screen_settings_card_text", r.getColor(R.color.main_screen_settings_card_text));
        main_screen_news_card_background = parseColor(config, "main_screen_news_card_background", r.getColor(R.color.main_screen_news_card_background));
        main_screen_news_card_icon = parseColor(config, "main_screen_news_card_icon", r.getColor(R.color.main_screen_news_card_icon));
        main_screen_news_card_text = parseColor(config, "main_screen_news_card_text", r.getColor(R.color.main_screen_news_card_text));
        main_screen_default_card_background = parseColor(config, "main_screen_default_card_background", r.getColor(R.color.main_screen_default_card_background));
        main_screen_default_card_text = parseColor(config, "main_screen_default_card_text", r.getColor(R.color.main_screen_default_card_text));
        // From here on each key matches both its field and its resource name, so a new color needs
        // a field, a line here and a resource of the same name. Leaving out any one of them breaks
        // compilation or the fallback.
        catalog_category_screen_background = parseColor(config, "catalog_category_screen_background", r.getColor(R.color.catalog_category_screen_background));
        catalog_category_screen_top_panel_background = parseColor(config, "catalog_category_screen_top_panel_background", r.getColor(R.color.catalog_category_screen_top_panel_background));
        catalog_category_screen_top_panel_mode_icon = parseColor(config, "catalog_category_screen_top_panel_mode_icon", r.getColor(R.color.catalog_category_screen_top_panel_mode_icon));
        catalog_category_screen_item_title = parseColor(config, "catalog_category_screen_item_title", r.getColor(R.color.catalog_category_screen_item_title));
        catalog_category_screen_divider = parseColor(config, "catalog_category_screen_divider", r.getColor(R.color.catalog_category_screen_divider));
        catalog_screen_background = parseColor(config, "catalog_screen_background", r.getColor(R.color.catalog_screen_background));
        catalog_screen_top_panel_background = parseColor(config, "catalog_screen_top_panel_background", r.getColor(R.color.catalog_screen_top_panel_background));
        catalog_screen_top_panel_spinner_text = parseColor(config, "catalog_screen_top_panel_spinner_text", r.getColor(R.color.catalog_screen_top_panel_spinner_text));
        catalog_screen_top_panel_spinner_drop_list_background = parseColor(config, "catalog_screen_top_panel_spinner_drop_list_background", r.getColor(R.color.catalog_screen_top_panel_spinner_drop_list_background));
        catalog_screen_top_panel_spinner_drop_list_text = parseColor(config, "catalog_screen_top_panel_spinner_drop_list_text", r.getColor(R.color.catalog_screen_top_panel_spinner_drop_list_text));
        catalog_screen_top_panel_mode_icon = parseColor(config, "catalog_screen_top_panel_mode_icon", r.getColor(R.color.catalog_screen_top_panel_mode_icon));
        catalog_screen_item_title = parseColor(config, "catalog_screen_item_title", r.getColor(R.color.catalog_screen_item_title));
        catalog_screen_item_icon = parseColor(config, "catalog_screen_item_icon", r.getColor(R.color.catalog_screen_item_icon));
        catalog_screen_item_price = parseColor(config, "catalog_screen_item_price", r.getColor(R.color.catalog_screen_item_price));
        catalog_screen_divider = parseColor(config, "catalog_screen_divider", r.getColor(R.color.catalog_screen_divider));
        catalog_screen_favorite_icon_color = parseColor(config, "catalog_screen_favorite_icon_color", r.getColor(R.color.catalog_screen_favorite_icon_color));
        catalog_screen_favorite_icon_color_selected = parseColor(config, "catalog_screen_favorite_icon_color_selected", r.getColor(R.color.catalog_screen_favorite_icon_color_selected));
        favorite_screen_background = parseColor(config, "favorite_screen_background", r.getColor(R.color.favorite_screen_background));
        favorite_screen_item_title = parseColor(config, "favorite_screen_item_title", r.getColor(R.color.favorite_screen_item_title));
        favorite_screen_item_price = parseColor(config, "favorite_screen_item_price", r.getColor(R.color.favorite_screen_item_price));
        favorite_screen_item_icon = parseColor(config, "favorite_screen_item_icon", r.getColor(R.color.favorite_screen_item_icon));
        favorite_screen_divider = parseColor(config, "favorite_screen_divider", r.getColor(R.color.favorite_screen_divider));
        favorite_screen_favorite_icon_color = parseColor(config, "favorite_screen_favorite_icon_color", r.getColor(R.color.favorite_screen_favorite_icon_color));
        favorite_screen_favorite_icon_color_selected = parseColor(config, "favorite_screen_favorite_icon_color_selected", r.getColor(R.color.favorite_screen_favorite_icon_color_selected));
        detail_screen_background = parseColor(config, "detail_screen_background", r.getColor(R.color.detail_screen_background));
        detail_screen_card_color = parseColor(config, "detail_screen_card_color", r.getColor(R.color.detail_screen_card_color));
        detail_screen_favorite_icon_color = parseColor(config, "detail_screen_favorite_icon_color", r.getColor(R.color.detail_screen_favorite_icon_color));
        detail_screen_favorite_icon_color_selected = parseColor(config, "detail_screen_favorite_icon_color_selected", r.getColor(R.color.detail_screen_favorite_icon_color_selected));
        detail_screen_title = parseColor(config, "detail_screen_title", r.getColor(R.color.detail_screen_title));
        detail_screen_price = parseColor(config, "detail_screen_price", r.getColor(R.color.detail_screen_price));
        detail_screen_related = parseColor(config, "detail_screen_related", r.getColor(R.color.detail_screen_related));
        detail_screen_description_title = parseColor(config, "detail_screen_description_title", r.getColor(R.color.detail_screen_description_title));
        detail_screen_description_text = parseColor(config, "detail_screen_description_text", r.getColor(R.color.detail_screen_description_text));
        detail_screen_amount_title = parseColor(config, "detail_screen_amount_title", r.getColor(R.color.detail_screen_amount_title));
        detail_screen_to_cart_button_background = parseColor(config, "detail_screen_to_cart_button_background", r.getColor(R.color.detail_screen_to_cart_button_background));
        detail_screen_to_cart_button_text = parseColor(config, "detail_screen_to_cart_button_text", r.getColor(R.color.detail_screen_to_cart_button_text));
        cart_screen_background = parseColor(config, "cart_screen_background", r.getColor(R.color.cart_screen_background));
        cart_screen_item_title = parseColor(config, "cart_screen_item_title", r.getColor(R.color.cart_screen_item_title));
        cart_screen_item_price = parseColor(config, "cart_screen_item_price", r.getColor(R.color.cart_screen_item_price));
        cart_screen_incrementor_background = parseColor(config, "cart_screen_incrementor_background", r.getColor(R.color.cart_screen_incrementor_background));
        cart_screen_incrementor_minus = parseColor(config, "cart_screen_incrementor_minus", r.getColor(R.color.cart_screen_incrementor_minus));
        cart_screen_incrementor_value = parseColor(config, "cart_screen_incrementor_value", r.getColor(R.color.cart_screen_incrementor_value));
        cart_screen_incrementor_plus = parseColor(config, "cart_screen_incrementor_plus", r.getColor(R.color.cart_screen_incrementor_plus));
        cart_screen_bottom_panel_total = parseColor(config, "cart_screen_bottom_panel_total", r.getColor(R.color.cart_screen_bottom_panel_total));
        cart_screen_bottom_panel_background = parseColor(config, "cart_screen_bottom_panel_background", r.getColor(R.color.cart_screen_bottom_panel_background));
        cart_screen_bottom_panel_place_order_button_background = parseColor(config, "cart_screen_bottom_panel_place_order_button_background", r.getColor(R.color.cart_screen_bottom_panel_place_order_button_background));
        cart_screen_bottom_panel_place_order_button_text = parseColor(config, "cart_screen_bottom_panel_place_order_button_text", r.getColor(R.color.cart_screen_bottom_panel_place_order_button_text));
        cart_screen_divider = parseColor(config, "cart_screen_divider", r.getColor(R.color.cart_screen_divider));
        place_order_screen_background = parseColor(config, "place_order_screen_background", r.getColor(R.color.place_order_screen_background));
        place_order_screen_rect = parseColor(config, "place_order_screen_rect", r.getColor(R.color.place_order_screen_rect));
        place_order_screen_text = parseColor(config, "place_order_screen_text", r.getColor(R.color.place_order_screen_text));
        place_order_screen_total_sum_text = parseColor(config, "place_order_screen_total_sum_text", r.getColor(R.color.place_order_screen_total_sum_text));
        place_order_screen_hint = parseColor(config, "place_order_screen_hint", r.getColor(R.color.place_order_screen_hint));
        place_order_screen_place_order_button_background = parseColor(config, "place_order_screen_place_order_button_background", r.getColor(R.color.place_order_screen_place_order_button_background));
        place_order_screen_place_order_button_text = parseColor(config, "place_order_screen_place_order_button_text", r.getColor(R.color.place_order_screen_place_order_button_text));
        news_screen_background = parseColor(config, "news_screen_background", r.getColor(R.color.news_screen_background));
        news_screen_title = parseColor(config, "news_screen_title", r.getColor(R.color.news_screen_title));
        news_screen_date = parseColor(config, "news_screen_date", r.getColor(R.color.news_screen_date));
        news_screen_description = parseColor(config, "news_screen_description", r.getColor(R.color.news_screen_description));
        news_screen_divider = parseColor(config, "news_screen_divider", r.getColor(R.color.news_screen_divider));
        news_screen_arrow = parseColor(config, "news_screen_arrow", r.getColor(R.color.news_screen_arrow));
        news_detail_screen_background = parseColor(config, "news_detail_screen_background", r.getColor(R.color.news_detail_screen_background));
        news_detail_screen_title = parseColor(config, "news_detail_screen_title", r.getColor(R.color.news_detail_screen_title));
        news_detail_screen_description = parseColor(config, "news_detail_screen_description", r.getColor(R.color.news_detail_screen_description));
        lk_auth_title_text = parseColor(config, "lk_auth_title_text", r.getColor(R.color.lk_auth_title_text));
        lk_auth_button_background = parseColor(config, "lk_auth_button_background", r.getColor(R.color.lk_auth_button_background));
        lk_auth_button_text = parseColor(config, "lk_auth_button_text", r.getColor(R.color.lk_auth_button_text));
        lk_auth_error_text = parseColor(config, "lk_auth_error_text", r.getColor(R.color.lk_auth_error_text));
        lk_auth_description_text = parseColor(config, "lk_auth_description_text", r.getColor(R.color.lk_auth_description_text));
        lk_auth_reg_text = parseColor(config, "lk_auth_reg_text", r.getColor(R.color.lk_auth_reg_text));
        lk_auth_recover_text = parseColor(config, "lk_auth_recover_text", r.getColor(R.color.lk_auth_recover_text));
        lk_auth_skip_button_background = parseColor(config, "lk_auth_skip_button_background", r.getColor(R.color.lk_auth_skip_button_background));
        lk_auth_skip_button_text = parseColor(config, "lk_auth_skip_button_text", r.getColor(R.color.lk_auth_skip_button_text));
        lk_reg_title_text = parseColor(config, "lk_reg_title_text", r.getColor(R.color.lk_reg_title_text));
        lk_reg_button_background = parseColor(config, "lk_reg_button_background", r.getColor(R.color.lk_reg_button_background));
        lk_reg_button_text = parseColor(config, "lk_reg_button_text", r.getColor(R.color.lk_reg_button_text));
        lk_reg_back_button_background = parseColor(config, "lk_reg_back_button_background", r.getColor(R.color.lk_reg_back_button_background));
        lk_reg_back_button_text = parseColor(config, "lk_reg_back_button_text", r.getColor(R.color.lk_reg_back_button_text));
        lk_reg_description_text = parseColor(config, "lk_reg_description_text", r.getColor(R.color.lk_reg_description_text));
        lk_reg_error_text = parseColor(config, "lk_reg_error_text", r.getColor(R.color.lk_reg_error_text));
        lk_tab_color = parseColor(config, "lk_tab_color", r.getColor(R.color.lk_tab_color));
        lk_tab_indicator_color = parseColor(config, "lk_tab_indicator_color", r.getColor(R.color.lk_tab_indicator_color));
        lk_tab_text = parseColor(config, "lk_tab_text", r.getColor(R.color.lk_tab_text));
        lk_tab_selected_text = parseColor(config, "lk_tab_selected_text", r.getColor(R.color.lk_tab_selected_text));
        lk_user_info_button_background = parseColor(config, "lk_user_info_button_background", r.getColor(R.color.lk_user_info_button_background));
        lk_user_info_button_text = parseColor(config, "lk_user_info_button_text", r.getColor(R.color.lk_user_info_button_text));
        lk_user_info_text = parseColor(config, "lk_user_info_text", r.getColor(R.color.lk_user_info_text));
        lk_user_info_hint = parseColor(config, "lk_user_info_hint", r.getColor(R.color.lk_user_info_hint));
        lk_order_card_background = parseColor(config, "lk_order_card_background", r.getColor(R.color.lk_order_card_background));
        lk_order_id = parseColor(config, "lk_order_id", r.getColor(R.color.lk_order_id));
        lk_order_date = parseColor(config, "lk_order_date", r.getColor(R.color.lk_order_date));
        lk_order_total_price = parseColor(config, "lk_order_total_price", r.getColor(R.color.lk_order_total_price));
        lk_order_good_title = parseColor(config, "lk_order_good_title", r.getColor(R.color.lk_order_good_title));
        lk_order_info_title = parseColor(config, "lk_order_info_title", r.getColor(R.color.lk_order_info_title));
        lk_order_entry_title = parseColor(config, "lk_order_entry_title", r.getColor(R.color.lk_order_entry_title));
        lk_order_entry_text = parseColor(config, "lk_order_entry_text", r.getColor(R.color.lk_order_entry_text));
        lk_order_separator = parseColor(config, "lk_order_separator", r.getColor(R.color.lk_order_separator));
    }

    // Returns the color stored under colorKey, or defColor when the key is absent or null
    private static int parseColor(JSONObject config, String colorKey, int defColor) {
        // The try covers both the JSON read and the color parse, so a failure in either one ends
        // in the same fallback to defColor.
        try {
            // isNull is true for a missing key and for an explicit JSON null alike. Both cases
            // skip parsing and keep defColor.
            if (!config.isNull(colorKey)) {
                // getString turns non-string values into text. A number such as 123 becomes the
                // string 123, which Color.parseColor rejects because it neither starts with # nor
                // names a known color, so that key falls back to its default.
                String color = config.getString(colorKey);
                // Each raw string is written to the log at error level with an empty tag before
                // parsing. Every configured color therefore shows up in the log, including any
                // that then fail to parse.
                Log.e("", color);
                // Color.parseColor accepts #RRGGBB, where alpha becomes FF (#00FF00 gives
                // 0xFF00FF00), and #AARRGGBB taken as is (#8000FF00 gives 0x8000FF00). It also
                // accepts a small set of names such as red or blue. Other forms such as #12345
                // throw IllegalArgumentException. defColor is overwritten only if this call
                // returns normally.
                defColor = Color.parseColor(color);
            }
        } catch (JSONException | IllegalArgumentException e) {
            // A JSON type error or a string that is not a color is only printed, and the method
            // returns the default passed in, so one bad entry never stops the other colors from
            // loading.
            e.printStackTrace();
        }
        // Every path reaches this line, returning either the parsed color or the untouched
        // default.
        return defColor;
    }

    /**
     * Returns the shared instance, building it on the first call or on the first call after
     * dispose. It returns null when the file text is not valid JSON, and the next call then tries
     * again. The context is used only on the call that builds the instance; later calls ignore it.
     */
    public static ColorConfig getInstance(Context context) {
        // When an instance already exists, the file is not read again and nothing else in this
        // method runs.
        if (instance == null) {
            JSONObject config;
            try {
                // The file name comes from the color_config string resource and the directory from
                // getFilesDir, so the theme is looked up in the app's internal files directory
                // rather than among the bundled color resources.
                String json = Utils.getStringFromFile(context.getString(R.string.color_config), context.getFilesDir().toString());
                // A JSONException here, for example from truncated text, skips construction and
                // leaves instance null. A single bad color never reaches this catch, because
                // parseColor handles it and uses the default.
                config = new JSONObject(json);
                // Assigned only after the constructor finishes all lookups, so this thread never
                // stores a partly filled instance in the static field.
                instance = new ColorConfig(context, config);
            } catch (JSONException e) {
                // The parse error is printed and swallowed, so the caller gets null rather than an
                // exception and has to handle a null result.
                e.printStackTrace();
            }
        }
        // Returns the cached instance, a newly built one, or null after a parse failure.
        return instance;
    }

    /**
     * Drops the cached instance so the next getInstance reads and parses the file again. Objects
     * already handed out keep their old final values, so holders of a previous instance keep
     * showing the old colors until they call getInstance again.
     */
    public static void dispose() {
        instance = null;
    }
}
