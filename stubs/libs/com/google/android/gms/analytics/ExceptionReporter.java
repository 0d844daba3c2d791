package com.google.android.gms.analytics;

import android.content.Context;

import timber.log.Timber;

/**
 * Stand-in for Google Analytics v4's ExceptionReporter (see GoogleAnalytics): the crash is not
 * sent; it is handed on to the handler given, if any.
 */
public class ExceptionReporter implements Thread.UncaughtExceptionHandler
{
    private final Thread.UncaughtExceptionHandler mOriginalHandler;

    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler originalHandler, Context context)
    {
        mOriginalHandler = originalHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable)
    {
        Timber.v("Crash not sent to analytics: %s", throwable.toString());

        if (mOriginalHandler != null)
        {
            mOriginalHandler.uncaughtException(thread, throwable);
        }
    }
}
