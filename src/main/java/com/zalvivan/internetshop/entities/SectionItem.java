/*
 * Holds the mutable fields shared by every section entry, each behind plain getters and setters,
 * and leaves the screen to open and the copying to subclasses. A subclass implements clone() to
 * build its own instance. It can then call the protected clone(target) to copy every field
 * declared here into that instance.
 */
package com.zalvivan.internetshop.entities;

import com.zalvivan.internetshop.screens.Screen;

/**
 * Entry of the side menu or of the main screen: a section id, its texts and colours, and the
 * screen it opens.
 */
public abstract class SectionItem {

    private int id;
    private int sectionId;
    private String title;
    private int textColor;
    private int iconColor;
    private int color;
    private String TAG;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSectionId() {
        return sectionId;
    }

    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getIconColor() {
        return iconColor;
    }

    public void setIconColor(int iconColor) {
        this.iconColor = iconColor;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getTAG() {
        return TAG;
    }

    public void setTAG(String TAG) {
        this.TAG = TAG;
    }

    public abstract Screen getScreen();

    /**
     * Overrides Object.clone with a public abstract method that returns SectionItem, so each
     * subclass builds its own copy.
     */
    @Override
    public abstract SectionItem clone();

    /**
     * Copies the fields common to every item into target.
     */
    protected void clone(SectionItem target) {
        // Every field is copied by value; the two strings are immutable, so nothing changed later
        // on the original shows through the copy.
        target.id = id;
        target.sectionId = sectionId;
        target.title = title;
        target.textColor = textColor;
        target.iconColor = iconColor;
        target.color = color;
        target.TAG = TAG;
    }
}
