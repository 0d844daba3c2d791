/*
 * Builds the row shown while more items load: a full-width FrameLayout holding a centered
 * SpinnerView. The two setters change the spinner's color and size and return the holder, so they
 * can be chained.
 */
package com.syrino.android.views.adapters

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout

import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView

import com.syrino.android.views.ui.SpinnerView

class LoadingViewHolder(context: Context) : RecyclerView.ViewHolder(FrameLayout(context))
{
    /** Public Properties **/

    val spinner = SpinnerView(context)

    /** Lifecycle **/

    init
    {
        // The row fills the list's width, and its height follows its content.
        itemView.layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        (itemView as FrameLayout).addView(spinner)
        (spinner.layoutParams as FrameLayout.LayoutParams).apply {
            gravity = Gravity.CENTER
            spinner.layoutParams = this
        }
    }

    /** Public Methods **/

    fun setSpinnerColor(@ColorInt color: Int): LoadingViewHolder
    {
        spinner.setColor(color)
        return this
    }

    fun setSpinnerSize(spinnerSize: Int): LoadingViewHolder
    {
        spinner.setSize(spinnerSize)
        return this
    }
}
