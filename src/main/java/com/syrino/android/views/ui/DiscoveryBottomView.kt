/*
 * Builds the bottom strip of a discovery card as one horizontal row: a more icon or a left text in
 * the first slot, a weighted spacer, and an optional right text. The more icon and the left text
 * share the first slot, so each left-side method hides the other item. The strip's height is fixed
 * in onMeasure. setStyle recolours the background and all three content views together, using
 * colour values that are resolved once at file level.
 */
package com.syrino.android.views.ui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.Space
import androidx.annotation.IntDef
import com.syrino.android.R
import com.syrino.android.extensions.paintColor
import com.syrino.android.extensions.getDp
import com.syrino.android.extensions.gone
import com.syrino.android.extensions.setMargins
import com.syrino.android.extensions.visible
import com.syrino.android.views.utils.ViewHelper

class DiscoveryBottomView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr)
{
    private var moreMenuClickListener: OnClickListener? = null

    private val moreIcon = IconView(context)
    private val leftText = CustomTextView(context)
    private val spacer = Space(context)
    private val rightText = CustomTextView(context)

    init
    {
        gravity = Gravity.CENTER_VERTICAL
        addView(moreIcon)
        addView(leftText)
        addView(spacer)
        addView(rightText)

        // The drawable is mutated so that painting it in setStyle changes only this view's copy
        // and not the shared state of the same resource.
        background = ViewHelper.getDrawable(R.drawable.card_rectangle_bottom)?.mutate()

        moreIcon.apply {
            iconSize = 24
            setImageResource(R.drawable.more_24)
        }

        moreIcon.setMargins(ViewHelper.getDimen(R.dimen.pixel_5dp))
        // The listener field is read at click time, so setOnMoreClickListener may be called after
        // construction; until it is called, a click does nothing.
        moreIcon.setOnClickListener { moreMenuClickListener?.onClick(moreIcon) }

        leftText.setMargins(ViewHelper.getDimen(R.dimen.pixel_15dp))
        leftText.gone()

        // The cast is valid only because addView above has already given the spacer LinearLayout
        // params. A width of 0 with weight 1 takes all leftover width, which pushes rightText to
        // the far end.
        spacer.layoutParams = (spacer.layoutParams as LayoutParams).apply {
            width = 0
            weight = 1f
        }

        rightText.gone()
        rightText.setMargins(right = ViewHelper.getDimen(R.dimen.pixel_15dp))

        setStyle(Style.DARK)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int)
    {
        // The parent's width spec is kept, but the height is always forced to exactly HEIGHT,
        // whatever the parent offers.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(HEIGHT, MeasureSpec.EXACTLY))
    }

    fun setStyle(@Style style: Int)
    {
        // LIGHT and any value not listed fall into the else branch.
        when(style)
        {
            Style.TRANSPARENT ->
            {
                background.paintColor(transparentColor)
                moreIcon.paintColor(grey8Color)
                leftText.setTextColor(grey8Color)
                rightText.setTextColor(grey8Color)
            }
            Style.DARK ->
            {
                background.paintColor(whiteOverlayColor)
                moreIcon.paintColor(grey8Color)
                leftText.setTextColor(grey8Color)
                rightText.setTextColor(grey8Color)
            }
            else ->
            {
                background.paintColor(grey5OverlayColor)
                moreIcon.paintColor(grey5Color)
                leftText.setTextColor(grey5Color)
                rightText.setTextColor(grey5Color)
            }
        }
    }

    /**
     * The left text is hidden even when show is true; show = false leaves both left items hidden.
     */
    fun showMoreMenu(show: Boolean = true)
    {
        leftText.gone()
        moreIcon.visible(show)
    }

    fun setOnMoreClickListener(listener: OnClickListener)
    {
        this.moreMenuClickListener = listener
    }

    fun showLeftText(text: String)
    {
        moreIcon.gone()
        leftText.text = text
        leftText.visible()
    }

    fun removeLeftItems()
    {
        moreIcon.gone()
        leftText.gone()
    }

    fun showRightText(text: String)
    {
        rightText.visible()
        rightText.text = text
    }

    fun removeRightText()
    {
        rightText.gone()
    }

    /**
     * With SOURCE retention, IntDef only lets lint check the Int arguments passed to setStyle.
     */
    @Retention(AnnotationRetention.SOURCE)
    @IntDef(Style.LIGHT, Style.DARK, Style.TRANSPARENT)
    annotation class Style
    {
        companion object
        {
            const val LIGHT = 0
            const val DARK = 1
            const val TRANSPARENT = 2
        }
    }

    companion object
    {
        @JvmField
        val HEIGHT = R.dimen.pixel_36dp.getDp()
    }
}
