/*
 * Shows one image from a URL in a dialog. createUsingUrl stores the URL as a dialog argument, and
 * onCreateView reads it back. onCreateView then wires the back button to dismiss and the more
 * button to an options dialog for the same URL, and starts loading the image into a touch image
 * view. A missing or empty URL is logged, and the dialog is dismissed instead of loading anything.
 */
package com.syrino.android.views.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.syrino.android.R
import com.syrino.android.extensions.gone
import com.syrino.android.presenters.utils.HackUtil
import com.syrino.android.views.ui.AsyncTouchImageView
import com.syrino.android.views.ui.SpinnerView
import com.syrino.android.views.utils.DialogHelper

import timber.log.Timber

class ViewImageDialog : MBDialog() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.TranslucentDialog_Image)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.view_image_dialog, container, false)
        // The "" default means a dialog built without the argument falls into the empty-URL branch
        // below.
        val url = getArgumentSafe("image_url", "") as String

        view.findViewById<ImageView>(R.id.back_button).setOnClickListener {
            Timber.d("Dismiss Clicked")
            dismiss()
        }

        view.findViewById<ImageView>(R.id.more_button).setOnClickListener {
            Timber.d("More Options Clicked")
            DialogHelper.showImageOptionsDialog(url)
        }

        if(url.isNotEmpty()) {
            // The block passed to load is what hides the spinner, so the spinner stays visible
            // until load invokes it.
            view.findViewById<AsyncTouchImageView>(R.id.full_image_view).load(url, R.color.transparent) {
                val spinner = view.findViewById<SpinnerView>(R.id.spinner)
                gone(spinner)
            }
        } else {
            Timber.e("View Image Dialog opened without a valid image URL!")
            dismiss()
        }

        return view
    }

    companion object {
        @JvmStatic
        fun createUsingUrl(url: String): ViewImageDialog{
            val file = ViewImageDialog()
            // This key must match the "image_url" key that onCreateView reads.
            HackUtil.attachDialogArg(file, "image_url", url)
            return file
        }
    }
}
