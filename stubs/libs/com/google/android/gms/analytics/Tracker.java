package com.google.android.gms.analytics;

import java.util.Map;

import timber.log.Timber;

/**
 * Stand-in for Google Analytics v4's Tracker (see GoogleAnalytics): hits are logged, not sent.
 */
public class Tracker
{
    private final String mTrackingId;

    Tracker(String trackingId)
    {
        mTrackingId = trackingId;
    }

    public void enableAdvertisingIdCollection(boolean enabled)
    {
    }

    public void send(Map<String, String> hit)
    {
        Timber.v("Analytics hit not sent (%s): %s", mTrackingId, hit);
    }
}
