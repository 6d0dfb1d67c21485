/*
 * A menu section whose screen is an HTML page for its section id. Each instance gets a tag built
 * from that id.
 */
package com.zalvivan.internetshop.entities;

import com.zalvivan.internetshop.screens.HtmlScreen;
import com.zalvivan.internetshop.screens.Screen;

public class CustomSectionItem extends SectionItem {

    public static final String CUSTOM_TAG = "com.zalvivan.internetshop.entities.CustomSectionItem";

    private String imagePath;

    /**
     * Builds a new HtmlScreen from the title, tag and section id on every call.
     */
    @Override
    public Screen getScreen() {
        return HtmlScreen.getInstance(getTitle(), getTAG(), getSectionId());
    }

    @Override
    public String getTAG() {
        // Appends the section id to the class tag, so section 12 gets "...CustomSectionItem12" and
        // sections with different ids get different tags.
        return CUSTOM_TAG + getSectionId();
    }

    /**
     * Copies imagePath on top of what clone(item) sets, since this field is private to this class.
     */
    @Override
    public CustomSectionItem clone() {
        CustomSectionItem customSectionItem = new CustomSectionItem();
        clone(customSectionItem);
        customSectionItem.imagePath = imagePath;
        return customSectionItem;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImagePath() {
        return imagePath;
    }
}
