/*
 * Builds named, typed byte payloads for bug reports: a screenshot becomes JPEG data, while logs
 * and stack traces become plain text. All factories go through createImage or createTextFile,
 * which set the MIME type and convert the content to bytes. The database log variant hands its
 * attachment to a callback instead of returning it.
 */
package com.syrino.android.models.data

import android.graphics.Bitmap
import com.syrino.android.models.global.AppModel
import com.syrino.android.models.utils.DebugHelper
import com.syrino.android.presenters.callbacks.MNConsumer
import timber.log.Timber
import java.io.ByteArrayOutputStream

class BugAttachment private constructor(
        val fileName: String,
        val mimeType: String,
        val fileData: ByteArray
)
{
    companion object
    {
        fun createScreenshot() : BugAttachment
        {
            val screenShot = AppModel.getInstance().screenShot
            return createImage("Screenshot.jpg", screenShot)
        }

        fun createLogfile() : BugAttachment
        {
            return createTextFile("Logcat.txt", DebugHelper.logs)
        }

        fun createLogfileFromDB(onSuccess : MNConsumer<BugAttachment>)
        {
            // The attachment is built only when DebugHelper supplies the log text, and then it is
            // passed to onSuccess, so callers must wait for that callback.
            DebugHelper.logsFromDB(object : MNConsumer<String> {
                override fun acceptThrows(it: String)
                {
                    sendTextFile(it)
                }

                private fun sendTextFile(it : String)
                {
                    onSuccess.accept(createTextFile("DB_Logs.txt", it))
                }
            })
        }

        fun createStackTrace() : BugAttachment
        {
            return createTextFile("StackTrace.txt", DebugHelper.stackTrace);
        }

        fun createImage(name : String, imageData : Bitmap) : BugAttachment
        {
            return BugAttachment(name, "image/jpeg", toJpegBytes(imageData))
        }

        fun createTextFile(name : String, text : String) : BugAttachment
        {
            // Kotlin's toByteArray encodes as UTF-8 by default.
            val bytes = text.toByteArray()
            return BugAttachment(name, "text/plain", bytes)
        }

        private fun toJpegBytes(bitmap : Bitmap) : ByteArray
        {
            return try {
                val stream = ByteArrayOutputStream()
                // Quality 100 keeps full detail at the cost of size, and the whole compressed
                // image is held in memory.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                val byteArray = stream.toByteArray()
                byteArray
            }
            catch (e: OutOfMemoryError)
            {
                // After an OutOfMemoryError, an empty byte array is returned, so the attachment is
                // still created but carries no image data.
                Timber.w("Could not attach image to bug. Out of memory while handling image data!")
                byteArrayOf()
            }
        }
    }
}
