/*
 * Converts news timestamp strings to Date and renders dates as day.month.year or hour:minute text.
 * Failures give null rather than an exception: an unparseable news date returns null, and a null
 * date formats to null.
 */
package com.zalvivan.internetshop.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    private static final String NEWS_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String SHORT_DATE_FORMAT = "dd.MM.yyyy";
    private static final String TIME_FORMAT = "HH:mm";

    public static Date parseNewsDate(String newsDate) {
        Date date = null;
        try {
            // Builds a new SimpleDateFormat on each call, using the default locale and time zone;
            // null input is caught and gives null.
            date = new SimpleDateFormat(NEWS_DATE_FORMAT).parse(newsDate);
        } catch (Exception e) {
        }
        return date;
    }

    public static String formatShortDate(Date date) {
        return format(SHORT_DATE_FORMAT, date);
    }

    private static String format(String dateFormat, Date date) {
        String stringDate = null;
        if (date != null) {
            try {
                stringDate = new SimpleDateFormat(dateFormat).format(date);
            } catch (Exception ignored) {
            }
        }
        return stringDate;
    }

    public static String formatTime(Date date) {
        return format(TIME_FORMAT, date);
    }
}
