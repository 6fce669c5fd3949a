/*
 * Creates the analytics Tracker lazily on first request; the method is synchronized, so callers on
 * different threads share one instance.
 */
package com.torrolio.android.giddyology;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

/**
 * Holds the one analytics tracker that every screen sends its hits to.
 */
public class GiddyologyApplication extends Application {

    private Tracker tracker;

    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = new Tracker();
        }
        return tracker;
    }
}
