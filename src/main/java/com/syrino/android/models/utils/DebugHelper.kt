/*
 * Debug-only helpers: an on-screen text overlay that can be dragged around, plus ways to collect
 * logcat output, stored log entries and the current stack trace. initDebugView must run first to
 * bind the overlay. Until then, and in any non-debug build, toggleDebugView, setDebugText and
 * addDebugText do nothing. The overlay reference and the last touch coordinates are process-wide
 * state in this singleton.
 */
package com.syrino.android.models.utils

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.syrino.android.R
import com.syrino.android.extensions.visible
import com.syrino.android.models.configs.Config
import com.syrino.android.models.data.LogcatEntry
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.storage.DBPresenter
import com.syrino.android.views.ui.CustomTextView

import java.io.BufferedReader
import java.io.InputStreamReader

import kotlin.math.roundToInt

object DebugHelper
{
    // Set only by initDebugView, and only when Config.isDebug() is true.
    private var debugView: CustomTextView? = null
    // Raw screen coordinates of the previous touch event, used to turn each move event into a
    // relative offset.
    private var lastXPosition = 0f
    private var lastYPosition = 0f

    private val isDebugViewAvailable: Boolean
        get() = Config.isDebug() && debugView != null

    @JvmStatic
    fun initDebugView(container: FrameLayout)
    {
        // In non-debug builds the view is never bound, so every later overlay call returns early.
        if (!Config.isDebug())
        {
            return
        }

        debugView = container.findViewById<View>(R.id.debug_view) as CustomTextView
        debugView?.run {

            // Drags the overlay by changing its layout margins. The listener consumes every event,
            // so the view itself never gets clicks.
            setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(view: View, event: MotionEvent): Boolean {
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        lastXPosition = event.rawX
                        lastYPosition = event.rawY
                    }
                    if (event.action == MotionEvent.ACTION_MOVE) {
                        (this@run.layoutParams as ViewGroup.MarginLayoutParams).let {
                            // Example: leftMargin 100, last rawX 50 and current rawX 80 give
                            // newLeft 130.
                            val newLeft = (it.leftMargin + (event.rawX - lastXPosition))
                            val newTop = (it.topMargin + (event.rawY - lastYPosition))

                            val minLeft = 0
                            // Limits keep the view on screen. With a screen width of 1080 and a
                            // view width of 200, leftMargin is clamped to the range 0 to 880.
                            val maxLeft = Config.getScreenWidth() - view.width
                            val minTop = 0
                            val maxTop = Config.getScreenHeight() - view.height

                            it.leftMargin = newLeft.roundToInt().coerceIn(minLeft, maxLeft)
                            it.topMargin = newTop.roundToInt().coerceIn(minTop, maxTop)
                            // Reassigning layoutParams requests a new layout, so the changed
                            // margins take effect.
                            this@run.layoutParams = it

                            // Stores the touch position, so the next offset is measured from the
                            // last finger position.
                            lastXPosition = event.rawX
                            lastYPosition = event.rawY
                        }
                    }
                    return true
                }
            })
        }
    }

    @JvmStatic
    fun toggleDebugView(showView: Boolean)
    {
        if (!isDebugViewAvailable)
        {
            return
        }

        debugView?.visible(showView)
    }

    @JvmStatic
    @JvmOverloads
    fun setDebugText(text: String, appendNewLine: Boolean = true)
    {
        if (!isDebugViewAvailable)
        {
            return
        }

        // Writing text always makes the overlay visible.
        toggleDebugView(true)

        // Replaces the whole overlay text, unlike addDebugText, which appends to it.
        debugView?.text = "$text${if (appendNewLine) "\n" else ""}"
    }

    @JvmStatic
    @JvmOverloads
    fun addDebugText(text: String, appendNewLine: Boolean = true)
    {
        if (!isDebugViewAvailable)
        {
            return
        }

        toggleDebugView(true)

        // The !! cannot fail here because isDebugViewAvailable has just confirmed that debugView
        // is non-null.
        val updatedText = StringBuilder(debugView!!.text)
                .append(text)
                .append(if (appendNewLine) "\n" else "")

        debugView?.text = updatedText.toString()
    }

    @JvmStatic
    val logs: String
        get()
        {
            try
            {
                val log = StringBuilder()
                // The -d flag makes logcat dump the current buffer and exit, so the read loop
                // below ends at end of stream.
                val process = Runtime.getRuntime().exec("logcat -d")

                try
                {
                    val bufferedReader = BufferedReader(
                            InputStreamReader(process.inputStream))

                    bufferedReader.use {
                        var line: String? = null

                        while (bufferedReader.readLine()?.also { line = it } != null)
                        {
                            log.append(line)
                            log.append("\n")
                        }
                    }
                }
                finally
                {
                    // Kills the logcat process even when reading fails.
                    process.destroy()
                }

                return log.toString()
            }
            catch (ignored: Throwable)
            {
            }

            // Any failure, from exec or from reading, yields an empty string instead of an
            // exception.
            return ""
        }

    @JvmStatic
    fun logsFromDB(onSuccess: MNConsumer<String>)
    {
        val logs = StringBuilder()

        // Results arrive through a callback. onSuccess is called from inside it, not before
        // logsFromDB returns.
        DBPresenter.getLogs(object : MNConsumer<List<LogcatEntry>>
        {
            override fun acceptThrows(result: List<LogcatEntry>)
            {
                appendEntries(result)
            }

            fun appendEntries(entries: List<LogcatEntry>)
            {
                for (entry in entries)
                {
                    // Joins the entry messages with a newline after each one, so an empty list
                    // gives an empty string.
                    logs.append(entry.message)
                            .append("\n")
                }

                onSuccess.accept(logs.toString())
            }
        })
    }

    // Formats the current thread's frames as one bracketed, comma-separated string, with
    // getStackTrace's own frames included.
    @JvmStatic
    val stackTrace: String
        get() = Thread.currentThread().stackTrace.contentToString()
}
