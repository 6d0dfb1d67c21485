/*
 * Contract for every app screen: a tag, a title, onResume and the Fragment behind it.
 */
package com.zalvivan.internetshop.screens;

import android.support.v4.app.Fragment;

public interface Screen {
    public static final String EXTRA_TITLE = "com.zalvivan.internetshop.screens.Screen.EXTRA_TITLE";

    void onResume();

    String getTAG();

    String getTitle();

    Fragment getInstance();
}
