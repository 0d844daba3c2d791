/*
 * Static helpers that act through the current MainActivity, which the private mainActivity getter
 * fetches from MBApplication on every access, so a live main activity must be registered before
 * any of them runs. They cover restarting the app, keyboard and focus control, system service
 * lookups, loading bitmaps upright from their EXIF orientation, and launching outside apps by
 * intent. Most launchers go through startActivitySafely, which logs and swallows failures, but the
 * Play Store launcher calls startActivity directly. Actions given to the thread and timer helpers
 * run wrapped in MNCallback.safeInvoke.
 */
package com.syrino.android.presenters.utils

import android.app.DownloadManager
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.hardware.SensorManager
import android.net.Uri
import android.os.CountDownTimer
import android.provider.CalendarContract
import android.provider.MediaStore
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.exifinterface.media.ExifInterface

import com.syrino.android.R
import com.syrino.android.contexts.MBApplication
import com.syrino.android.contexts.MainActivity
import com.syrino.android.extensions.getString
import com.syrino.android.extensions.isNotNull
import com.syrino.android.extensions.rotate
import com.syrino.android.extensions.startsWithAny
import com.syrino.android.models.data.Event
import com.syrino.android.models.utils.UrlUtil
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNCallback
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.permission.DevicePermissionHandler
import com.syrino.android.presenters.time.TimeKeeper
import com.syrino.android.views.dialogs.component.FullScreenContainerDialog
import com.syrino.android.views.navigation.FragmentNavigator

import timber.log.Timber

class AppUtil
{
    // @JvmStatic on each member lets Java callers use AppUtil.method() without going through
    // Companion.
    companion object
    {
        //region Application Methods
        @JvmStatic
        fun restartApplication()
        {
            Timber.d("Application Restart Requested...")
            // Any full-screen dialog is dismissed before the activity finishes.
            FullScreenContainerDialog.dismissIfShowing(true)
            mainActivity.finish()
            // The relaunch intent comes from the package's own launcher entry, and CLEAR_TOP with
            // NEW_TASK starts it as a fresh task.
            mainActivity.startActivity(mainActivity
                                           .baseContext
                                           .packageManager
                                           .getLaunchIntentForPackage(
                                               mainActivity.baseContext.packageName)
                                           ?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                           ?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            // finishAffinity then closes the remaining activities of the old task.
            mainActivity.finishAffinity()
        }
        //endregion

        //region UI Methods
        @JvmStatic
        fun clearCurrentFocus()
        {
            // Does nothing when no view holds focus.
            mainActivity.currentFocus?.clearFocus()
        }

        // Resolved from the main activity on every read and never cached.
        @JvmStatic
        val inflater: LayoutInflater
            get() = mainActivity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        //endregion

        //region System Services
        @JvmStatic
        fun getNotificationService(context: Context = mainActivity): NotificationManager
        {
            // Defaults to the main activity, but a caller without it can pass any other Context.
            return context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }

        // This getter and the three after it look up their service again on every access.
        @JvmStatic
        val sensorService: SensorManager
            get() = mainActivity.getSystemService(Context.SENSOR_SERVICE) as SensorManager

        @JvmStatic
        val inputMethodService: InputMethodManager
            get() = mainActivity.getSystemService(
                Context.INPUT_METHOD_SERVICE) as InputMethodManager

        @JvmStatic
        val clipboardService: ClipboardManager
            get() = mainActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        @JvmStatic
        val downloadService: DownloadManager
            get() = mainActivity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        //endregion

        //region Keyboard Methods
        @JvmStatic
        fun showKeyboard()
        {
            // currentFocus may be null here, which the overload below handles.
            showKeyboard(mainActivity.currentFocus)
        }

        @JvmStatic
        fun showKeyboard(target: View?)
        {
            Timber.d("Showing Keyboard")
            // With no target, a new View built on the main activity is passed so the call always
            // gets a non-null view.
            inputMethodService.showSoftInput(if (isNotNull(target)) target else View(mainActivity), 0)
        }

        fun showKeyboardWithDelay()
        {
            Timber.d("Showing Keyboard after 500 Millisecond Delay")
            // The 500 ms delay is scheduled on the current fragment. The keyboard then targets
            // whatever holds focus when the delay ends, not when it was scheduled.
            FragmentNavigator.getCurrentFragment().runWithDelay(Runnable { showKeyboard() }, 500)
        }

        @JvmStatic
        fun hideKeyboard()
        {
            hideKeyboard(mainActivity.currentFocus)
        }

        @JvmStatic
        fun hideKeyboard(target: View?)
        {
            Timber.d("Hiding Keyboard")
            // As in showKeyboard, a null target falls back to a new View's window token.
            inputMethodService.hideSoftInputFromWindow(if (isNotNull(target)) target!!.windowToken else View(
                mainActivity).windowToken, 0)
        }
        //endregion

        //region Image Methods
        @JvmStatic
        fun getDrawableId(resourceName: String): Int
        {
            // getIdentifier returns 0 when no drawable has that name, so callers should check for
            // 0.
            return MBApplication.getResource().getIdentifier(resourceName, "drawable", MBApplication.getContext().packageName)
        }

        @JvmStatic
        fun loadDeviceImage(intent: Intent?): Bitmap?
        {
            // A null intent or one without a data URI gives null, not an error.
            return if (intent != null && intent.data != null)
                loadLocalBitmap(intent.data!!.toString())
            else
                null

        }

        @JvmStatic
        fun loadLocalBitmap(path: String): Bitmap?
        {
            val uri = Uri.parse(if (startsWithAny(path,
                                                  "file://",
                                                  "content://")) path else "file://$path")
            val cr = mainActivity.contentResolver
            return try
            {
                // The opened stream is read only for EXIF; getBitmap decodes the image separately.
                // use closes the stream, and a null stream throws at the !! and ends in the
                // Throwable branch.
                cr.openInputStream(uri).use { inputStream ->
                    val bitmap = MediaStore.Images.Media.getBitmap(cr, uri)
                    val exif = ExifInterface(inputStream!!)
                    // With no Orientation tag the value stays ORIENTATION_UNDEFINED before it is
                    // passed to rotate.
                    val orientation = exif.getAttributeInt("Orientation", ExifInterface.ORIENTATION_UNDEFINED)
                    rotate(bitmap, orientation)
                }
            }
            catch (e: OutOfMemoryError)
            {
                // OutOfMemoryError is itself a Throwable, so this catch must stay before the
                // general one or that would take it.
                Timber.e("Ran out of memory while loading the bitmap: $path")
                null
            }
            catch (e: Throwable)
            {
                Timber.w("Failed to load the bitmap: ${e.message}")
                null
            }
        }
        //endregion

        //region Intent Launchers
        @JvmStatic
        fun launchBrowser(url: String)
        {
            Timber.d("Launching Web URI: %s", url)
            // The URL passes through UrlUtil.prefixUrlWithHttp before parsing.
            startActivitySafely(Intent(Intent.ACTION_VIEW, Uri.parse(UrlUtil.prefixUrlWithHttp(url))))
        }

        @JvmStatic
        fun launchEmailClient(mailTo: String)
        {
            Timber.d("Launching Email URI: %s", mailTo)
            // mailTo is parsed as given, so it must already be a full URI with its scheme.
            startActivitySafely(Intent(Intent.ACTION_VIEW, Uri.parse(mailTo)))
        }

        @JvmStatic
        fun launchChatClient(chatLink: String)
        {
            Timber.d("Launching Chat URI: %s", chatLink)
            startActivitySafely(Intent(Intent.ACTION_VIEW, Uri.parse(chatLink)))
        }

        @JvmStatic
        fun launchMap(address: String)
        {
            Timber.d("Launching Map with Address: %s", address)
            // Uri.encode escapes everything except '+', so "10 Main St" gives
            // "geo:0,0?q=10%20Main%20St".
            val mapUri = Uri.parse("geo:0,0?q=%s".format(Uri.encode(address, "+")))
            startActivitySafely(Intent(Intent.ACTION_VIEW, mapUri))
        }

        @JvmStatic
        fun launchShareCard(link: String)
        {
            Timber.d("Launching Share Card: %s", link)
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, link)
            }
            // The chooser makes the user pick a target app, titled by the share string resource.
            startActivitySafely(Intent.createChooser(intent, R.string.share_via_ellipsis.getString()))
        }

        @JvmStatic
        fun launchCalendarToAdd(title: String, event: Event)
        {
            Timber.d("Launching Calendar to Add: %s", title)
            // The consumer ignores its Boolean argument and goes straight to adding the event.
            DevicePermissionHandler.handlePermission(
                MNConsumer<Boolean> { addEventToCalendar(title, event) },
                DevicePermissionHandler.Permission.CALENDAR)
        }

        private fun addEventToCalendar(title: String, event: Event)
        {
            val intent = Intent(Intent.ACTION_EDIT).apply {
                type = "vnd.android.cursor.item/event"
                putExtra(CalendarContract.Events.TITLE, title)
                // The begin and end extras take epoch milliseconds, taken from the time of each
                // parsed ISO 8601 string.
                putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, (TimeKeeper.parseISO8601(
                    event.startAt)).time)
                putExtra(CalendarContract.EXTRA_EVENT_END_TIME, (TimeKeeper.parseISO8601(
                    event.endAt)).time)
            }
            startActivitySafely(intent)
        }

        @JvmStatic
        fun launchAppSettings()
        {
            Timber.d("Launching OS-Level Application Settings")
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            // For package com.example.app this gives "package:com.example.app", the app's own
            // details page.
            intent.data = Uri.parse(String.format("package:%s", mainActivity.packageName))
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            // These three flags open settings as a separate task that stays out of history and
            // recents.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            startActivitySafely(intent)
        }

        @JvmStatic
        fun launchPlayStorePage()
        {
            // Uses the package name from AppConfigHelper, not the running activity's.
            launchPlayStorePage(AppConfigHelper.getPackageName())
        }

        @JvmStatic
        fun launchPlayStorePage(packageName: String)
        {
            Timber.d("Launching Play Store Page for Package: %s", packageName)
            // ActivityNotFoundException from the primary URL leads to one retry with the compat
            // URL. The retry is not wrapped, so its failure reaches the caller.
            try
            {
                mainActivity.startActivity(
                    Intent(Intent.ACTION_VIEW,
                           Uri.parse(UrlUtil.getPlayStoreURL(packageName))))
            }
            catch (e: ActivityNotFoundException)
            {
                Timber.d("Could not open Play Store with primary URL. Attempting fallback URI...")
                mainActivity.startActivity(
                    Intent(Intent.ACTION_VIEW,
                           Uri.parse(UrlUtil.getPlayStoreURLCompat(packageName))))
            }
        }

        @JvmStatic
        fun runOnThread(action: MNAction)
        {
            // Each call starts a new unpooled thread.
            Thread(Runnable { MNCallback.safeInvoke(action) }).start()
        }

        @JvmStatic
        fun runOnUiThread(action: MNAction) = mainActivity.runOnUiThread(Runnable { MNCallback.safeInvoke(action) })

        //region Time-Based Runnable Helpers
        fun runAfterDelay(delay: Long, action: MNAction)
        {
            // CountDownTimer needs a thread with a Looper. The 1000 ms tick interval is unused
            // because onTick is empty, so only onFinish after delay milliseconds matters.
            object : CountDownTimer(delay, 1000)
            {
                override fun onTick(millisUntilFinished: Long)
                {

                }

                override fun onFinish()
                {
                    MNCallback.safeInvoke(action)
                }
            }.start()
        }

        //endregion

        //endregion

        private val mainActivity: MainActivity
            get() = MBApplication.getMainActivity()

        // Any Exception, such as having no matching activity, is logged as a warning and dropped,
        // so the launchers above fail silently.
        internal fun startActivitySafely(intent: Intent)
        {
            try
            {
                mainActivity.startActivity(intent)
            }
            catch (e: Exception)
            {
                Timber.w(e)
            }

        }
    }
}
