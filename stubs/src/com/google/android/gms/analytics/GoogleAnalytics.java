package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for the Google Analytics entry point: it hands
 * out one Tracker per tracking id.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;
    private final java.util.Map<String, Tracker> trackers = new java.util.HashMap<>();

    /**
     * The context is ignored here, unlike the library.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public synchronized Tracker newTracker(String trackingId) {
        Tracker tracker = trackers.get(trackingId);
        if (tracker == null) {
            tracker = new Tracker();
            trackers.put(trackingId, tracker);
        }
        return tracker;
    }
}
