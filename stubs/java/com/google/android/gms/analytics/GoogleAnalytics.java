/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics), an outside service that is not
 * rebuilt here. It sends nothing anywhere: trackers keep the hits they are given (see Tracker).
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private boolean dryRun;

    private GoogleAnalytics() {
    }

    /**
     * Each call gives a new object here, unlike the library, which returns one shared instance.
     */
    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    public void setDryRun(boolean dryRun) {
        this.dryRun = dryRun;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
