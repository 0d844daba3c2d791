/*
 * Adapts a typed consumer into an error path: whatever it accepts is treated as a CommandError,
 * logged at debug level and then passed to the wrapped consumer.
 */
package com.syrino.android.utils

import com.syrino.android.presenters.callbacks.MNCallback
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError

import timber.log.Timber

internal class BundleFetchErrorHandler<T>(
  private val consumer: MNConsumer<CommandError>
) : MNConsumer<T> {
  @Throws(Throwable::class)
  override fun acceptThrows(`object`: T) {
    reportFailure(`object` as CommandError?)
  }

  fun reportFailure(error: CommandError?) {
    // A null error throws at the non-null assertion, before the wrapped consumer is reached.
    Timber.d("Could not fetch full bundle: %s", error!!.message)
    MNCallback.safeInvoke(consumer, error)
  }
}
