/*
 * A built-in menu section with a resource id and a screen class. getScreen makes a new screen from
 * that class by reflection.
 */
package com.zalvivan.internetshop.entities;

import com.zalvivan.internetshop.screens.Screen;

public class PrimarySectionItem extends SectionItem {

    private int resId;

    private String TAG;
    private Class<? extends Screen> screenClass;

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public void setScreenClass(Class<? extends Screen> screenClass) {
        this.screenClass = screenClass;
    }

    /**
     * Calls the class's no-argument constructor on every call, so each call returns a new screen.
     * Returns null when no class is set, or when construction throws InstantiationException or
     * IllegalAccessException, after printing the stack trace.
     */
    @Override
    public Screen getScreen() {
        try {
            return screenClass == null ? null : screenClass.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies resId, screenClass and TAG in addition to what clone(item) fills.
     */
    @Override
    public PrimarySectionItem clone() {
        PrimarySectionItem primarySectionItem = new PrimarySectionItem();
        clone(primarySectionItem);
        primarySectionItem.resId = resId;
        primarySectionItem.screenClass = screenClass;
        primarySectionItem.TAG = TAG;
        return primarySectionItem;
    }
}
