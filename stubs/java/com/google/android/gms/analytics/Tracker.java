/*
 * Stand-in for the Google Analytics tracker: every hit sent is kept in getHits() and written as one
 * log line; nothing leaves the process.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final String trackingId;
    private final List<Map<String, String>> hits = new ArrayList<>();
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Hits are only kept and logged here, whereas the library's send dispatches them to Google
     * Analytics.
     */
    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(hit);
        if (screenName != null) {
            sent.put("screenName", screenName);
        }
        hits.add(sent);
        Log.i("Analytics", trackingId + " " + sent);
    }

    public List<Map<String, String>> getHits() {
        return hits;
    }
}
