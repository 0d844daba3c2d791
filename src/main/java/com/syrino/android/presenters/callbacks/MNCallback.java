package com.syrino.android.presenters.callbacks;

import androidx.annotation.Nullable;

import com.crashlytics.android.Crashlytics;
import com.syrino.android.contexts.MBApplication;

import timber.log.Timber;

/**
 * Invokes a callback that may be null. A null callback is skipped; an Exception from the callback
 * is handled as in MNConsumer and MNAction, so it never reaches the caller.
 */
public class MNCallback
{
    public static void safeInvoke(@Nullable MNAction action)
    {
        if (action != null)
        {
            action.run();
        }
    }

    /**
     * The value is passed unchecked, as components hand themselves to listeners typed by their
     * subclass.
     */
    @SuppressWarnings("unchecked")
    public static <T> void safeInvoke(@Nullable MNConsumer<T> consumer, @Nullable Object value)
    {
        if (consumer != null)
        {
            consumer.accept((T) value);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T, U> void safeInvoke(@Nullable MNBiConsumer<T, U> consumer, @Nullable Object first, @Nullable Object second)
    {
        if (consumer == null)
        {
            return;
        }

        try
        {
            consumer.accept((T) first, (U) second);
        }
        catch (Exception e)
        {
            Timber.w(e);
            Crashlytics.log("MNBiConsumer caught exception");
            Crashlytics.logException(e);
            MBApplication.handleUncaughtException(Thread.currentThread(), e);
        }
    }
}
