package com.syrino.android.presenters.utils;

/**
 * A screen that commands and observables are bound to: MainActivity, an MBDialog or an
 * MBFragment. Results are delivered only while its view is available.
 */
public interface SubscriptionHandler
{
    boolean isViewAvailable();
}
