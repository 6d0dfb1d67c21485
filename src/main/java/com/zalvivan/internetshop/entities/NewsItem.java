/*
 * A news row with the NEWS_ITEM view type, carrying id, title, a short announce and a date from
 * JSON. The date is kept as the string received, not parsed.
 */
package com.zalvivan.internetshop.entities;

import com.zalvivan.internetshop.utils.annotations.JsonField;

public class NewsItem implements ListItem {
    @Override
    public int getViewType() {
        return NEWS_ITEM;
    }

    @JsonField(key = "id")
    public Integer id;
    @JsonField(key = "title")
    public String title;
    @JsonField(key = "announce")
    public String announce;
    @JsonField(key = "date")
    public String date;

    public String getAnnounce() {
        return announce;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public Integer getId() {
        return id;
    }
}
