/*
 * Streams a content URI into an OkHttp request body, opening it through the application's content
 * resolver when the body is written.
 */
package com.syrino.android.presenters.network

import android.net.Uri
import com.syrino.android.R
import com.syrino.android.contexts.MBApplication
import com.syrino.android.extensions.getString
import com.syrino.android.models.data.FileInfo
import java.io.IOException
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.Okio

class InputStreamRequestBody(private val contentType : MediaType, private val uri : Uri) : RequestBody()
{
  constructor(fileInfo : FileInfo) : this(fileInfo.getMediaType(), fileInfo.uri)
  
  override fun contentType(): MediaType? = contentType
  
  @Throws(IOException::class)
  override fun writeTo(sink : BufferedSink)
  {
    // A fresh stream is opened on each write; a null stream from the resolver becomes an
    // IOException with a localized message.
    val inputStream = MBApplication.getContext().contentResolver.openInputStream(this.uri) ?: throw IOException(getString(R.string.error_try_again))
    
    // use closes the source, and the stream with it, even when writeAll throws.
    Okio.source(inputStream).use { sink.writeAll(it) }
  }
  
  override fun contentLength(): Long = -1 //We don't know the size of the input stream.
}
