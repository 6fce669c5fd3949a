/*
 * Logs hits, adding the screen under "screen", not the real "&cd" key.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the analytics service's tracker, which is not served here: each hit gets the
 * current screen name and is logged under the tag "Tracker"; nothing is sent anywhere.
 */
public class Tracker {

    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new LinkedHashMap<String, String>(hit);
        if (screenName != null) {
            sent.put("screen", screenName);
        }
        Log.i("Tracker", sent.toString());
    }
}
