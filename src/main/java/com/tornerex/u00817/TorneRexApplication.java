package com.tornerex.u00817;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Owns the analytics tracker that the screens report to.
 */
public class TorneRexApplication extends Application {

    private Tracker mTracker;

    /**
     * The tracker is made on first use and kept for the life of the process.
     */
    synchronized public Tracker getAnaliticsTracker() {
        // Synchronized with the null check so two first calls at once still create one tracker,
        // which every BaseActivity then shares.
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-817");
        }
        return mTracker;
    }
}
