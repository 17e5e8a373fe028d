// Stand-in for the analytics service's tracker, which is not served here: it keeps the screen
// names it was asked to send, and sends nothing.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Map;

public class Tracker {
    private String screenName;
    public final ArrayList<String> sentScreenNames = new ArrayList<String>();

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * The hit argument is ignored, and a send before any setScreenName records null. The real
     * tracker sends the hit merged with its set fields.
     */
    public void send(Map<String, String> hit) {
        sentScreenNames.add(screenName);
    }
}
