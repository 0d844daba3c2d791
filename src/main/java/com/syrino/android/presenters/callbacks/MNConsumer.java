/*
 * An RxJava Consumer that is also Serializable. Its accept() calls acceptThrows() and does not let
 * an Exception escape: it logs the exception to Timber and Crashlytics, then passes it to the
 * application's uncaught-exception handler.
 */
package com.syrino.android.presenters.callbacks;

import com.crashlytics.android.Crashlytics;
import com.syrino.android.contexts.MBApplication;

import io.reactivex.functions.Consumer;

import java.io.Serializable;

import timber.log.Timber;

public interface MNConsumer<T> extends Consumer<T>, Serializable
{
    @Override
    default void accept(T t)
    {
        try
        {
            acceptThrows(t);
        }
        catch (Exception e)
        {
            Timber.w(e);
            Crashlytics.log("MNConsumer caught exception");
            Crashlytics.logException(e);
            MBApplication.handleUncaughtException(Thread.currentThread(), e);
        }
    }

    void acceptThrows(T t);
}
