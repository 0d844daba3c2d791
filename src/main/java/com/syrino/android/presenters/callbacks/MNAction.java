/*
 * An RxJava Action that is also Serializable. Its run() calls runThrows() and does not let an
 * Exception escape: it logs the exception to Timber and Crashlytics, then passes it to the
 * application's uncaught-exception handler.
 */
package com.syrino.android.presenters.callbacks;

import com.crashlytics.android.Crashlytics;
import com.syrino.android.contexts.MBApplication;

import io.reactivex.functions.Action;

import java.io.Serializable;

import timber.log.Timber;

public interface MNAction extends Action, Serializable
{
    @Override
    default void run()
    {
        try
        {
            runThrows();
        }
        catch (Exception e)
        {
            Timber.w(e);
            Crashlytics.log("MNAction caught exception");
            Crashlytics.logException(e);
            MBApplication.handleUncaughtException(Thread.currentThread(), e);
        }
    }

    void runThrows();
}
