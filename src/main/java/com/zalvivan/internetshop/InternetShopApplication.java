/*
 * Initializes the analytics tracker once per application process, before any activity starts.
 */
package com.zalvivan.internetshop;

import android.app.Application;

import com.zalvivan.internetshop.analytics.EasyTracker;

public class InternetShopApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        EasyTracker.init(this);
    }
}
