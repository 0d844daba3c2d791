package com.crashlytics.android;

import io.fabric.sdk.android.Kit;
import timber.log.Timber;

/**
 * Stand-in for Crashlytics, the crash reporting service, which can't be had here: what the app
 * would report goes to Timber instead.
 */
public class Crashlytics extends Kit
{
    public static void log(String message)
    {
        Timber.d(message);
    }

    public static void logException(Throwable throwable)
    {
        Timber.e(throwable);
    }

    public static void setUserIdentifier(String identifier)
    {
        Timber.d("Crash reports user: %s", identifier);
    }
}
