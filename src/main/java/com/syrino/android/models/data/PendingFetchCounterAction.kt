/*
 * Counts down a shared AtomicInteger on each run and invokes the wrapped onSuccess action once the
 * count is zero or below.
 */
package com.syrino.android.models.data

import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNCallback

import java.util.concurrent.atomic.AtomicInteger

import timber.log.Timber

internal class PendingFetchCounterAction(private val counter: AtomicInteger,
                                         private val onSuccess: MNAction) : MNAction
{
    override fun runThrows()
    {
        // Uses <= 0 rather than == 0, so any run after the count has reached zero also invokes
        // onSuccess.
        if (counter.decrementAndGet() <= 0)
        {
            Timber.d("All pending data fetched.")
            MNCallback.safeInvoke(onSuccess)
        }
    }
}
