/*
 * Shows short or long toasts from plain text or from a string resource id. Every path leads to
 * showToast, which logs the message, drops blank text and posts the toast to the main activity's
 * UI thread. Because of that, these methods can be called from any thread.
 */
package com.syrino.android.models.utils

import android.widget.Toast

import com.syrino.android.contexts.MBApplication
import com.syrino.android.contexts.MainActivity
import com.syrino.android.extensions.getStringTemplate

import org.apache.commons.lang3.StringUtils

import timber.log.Timber

class ToastUtil
{
    // Wraps the Toast call so that it can be posted to the UI thread through runOnUiThread.
    private class ToastMessageRunnable internal constructor(
            private val activity: MainActivity,
            private val message: String,
            private val duration: Int) : Runnable
    {
        override fun run()
        {
            Toast.makeText(activity, message, duration).show()
        }
    }

    companion object
    {
        @JvmStatic
        fun showShort(text: String)
        {
            showToast(text, Toast.LENGTH_SHORT)
        }

        @JvmStatic
        fun showShort(stringId: Int)
        {
            // The resource id is turned into text first, so blank-text filtering also applies to
            // resource strings.
            showShort(getStringTemplate(stringId))
        }

        @JvmStatic
        fun showLong(text: String)
        {
            showToast(text, Toast.LENGTH_LONG)
        }

        @JvmStatic
        fun showLong(stringId: Int)
        {
            showLong(getStringTemplate(stringId))
        }

        private fun showToast(message: String, duration: Int)
        {
            // Logging happens before the blank check, so blank messages are logged too.
            Timber.d("Showing Toast: %s", message)
            when
            {
                // Blank text, such as empty or whitespace-only messages, shows no toast.
                StringUtils.isBlank(message) -> return
                else ->
                {
                    val mainActivity = MBApplication.getMainActivity()
                    // Throws if no main activity is registered.
                    mainActivity!!.runOnUiThread(ToastMessageRunnable(mainActivity, message, duration))
                }
            }
        }
    }
}
