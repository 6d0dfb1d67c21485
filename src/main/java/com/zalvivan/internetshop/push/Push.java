/*
 * Constant string keys under which push notification extras carry a section, news or product id.
 */
package com.zalvivan.internetshop.push;

/**
 * Ключи дополнительных данных push-уведомлений
 */
public class Push
{
    public static final String EXTRA_SECTION_ID = "section_id";
    public static final String EXTRA_NEWS_ID = "news_id";
    public static final String EXTRA_PRODUCT_ID = "product_id";
}
