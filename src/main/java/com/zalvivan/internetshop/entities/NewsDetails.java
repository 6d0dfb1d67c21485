/*
 * The full form of a news entry: id, title and announce as in the list row, plus full_text. All
 * fields are filled from JSON keys.
 */
package com.zalvivan.internetshop.entities;

import com.zalvivan.internetshop.utils.annotations.JsonField;

public class NewsDetails {
    @JsonField(key = "id")
    public Integer id;
    @JsonField(key = "title")
    public String title;
    @JsonField(key = "announce")
    public String announce;
    @JsonField(key = "full_text")
    public String fullText;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAnnounce() {
        return announce;
    }

    public String getFullText() {
        return fullText;
    }
}
