/*
 * Holds the string constants used as category, action and label values for analytics events.
 * EasyTracker.trackCart sends its purchase hit with CATEGORY_ORDER and ACTION_ORDER_SUCCESS.
 */
package com.zalvivan.internetshop.analytics;

/**
 * A means 'Analytics',
 * Use it as a shot for commonly used actions constants
 */
public final class A {

    // Category
    public static final String CATEGORY_FAVOURITE = "favourite";
    public static final String ACTION_FAVOURITE_ADD = "favourite_add";
    public static final String ACTION_FAVOURITE_REMOVE = "favourite_remove";

    // Category
    public static final String CATEGORY_CART = "cart";

    /**
     * ACTION_ names go in an event's action slot and LABEL_ names in its label slot, as the second
     * and third arguments of trackEvent.
     */
    public static final String ACTION_ADD_LIST = "cart_add_product_from_list";
    public static final String ACTION_ADD_DETAIL = "cart_add_product_from_detail";
    public static final String ACTION_CART_OPEN = "cart_open";
    public static final String LABEL_OPEN_FROM_MENU = "cart_open_from_menu";
    public static final String LABEL_OPEN_FROM_POPUP = "cart_open_from_popup";
    public static final String LABEL_ORDER_OPEN = "cart_order_open";


    // Category
    public static final String CATEGORY_ORDER = "order";

    public static final String ACTION_CART_ORDER = "cart_order";
    public static final String LABEL_ORDER_TRY = "cart_order_try";
    public static final String LABEL_ORDER_ERROR = "cart_order_error";
    public static final String LABEL_ORDER_ERROR_EMPTY_FIELDS = "cart_order_error_empty_fields";
    public static final String LABEL_ORDER_SUCCESS = "cart_order_success";

    /**
     * Action of the purchase hit built in EasyTracker.trackCart.
     */
    public static final String ACTION_ORDER_SUCCESS = "order_success";

    /**
     * The private constructor stops instantiation, since the class only carries constants.
     */
    private A() {
    }
}
