/*
 * Starts the database singleton when the process starts, before any activity can ask for it.
 * Analytics trackers are created lazily, one per TrackerName, so every caller gets the same
 * object.
 */
package com.jalvevia.nestingdoll;

import android.app.Application;

import com.jalvevia.nestingdoll.database.DatabaseManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The application: sets up the database and hands out one analytics tracker per name.
 */
public class Controller extends Application {
    public enum TrackerName {
        APP_TRACKER
    }

    private HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    @Override
    public void onCreate() {
        super.onCreate();
        DatabaseManager.initializeInstance(this);
    }

    /**
     * Synchronized so that two threads asking at the same time cannot each create a tracker for
     * the same name.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker("UA-00000000-1"));
        }
        return mTrackers.get(trackerId);
    }
}
