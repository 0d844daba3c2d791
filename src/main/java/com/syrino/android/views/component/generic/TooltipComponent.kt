/*
 * Draws a tooltip box with an arrow whose colours and text come from the model, centred
 * horizontally on an x coordinate. adjustTooltipToXPosition clamps that coordinate so the box's
 * right half stays inside the parent's inner right edge, then stores it in the model.
 * onRenderLayout turns the stored coordinate into a left margin. Centring relies on measuredWidth,
 * so a measure pass must have run first.
 */
package com.syrino.android.views.component.generic

import android.graphics.drawable.LayerDrawable
import android.view.View
import android.view.ViewGroup
import com.syrino.android.R
import com.syrino.android.extensions.paintColor
import com.syrino.android.extensions.isNotNull
import com.syrino.android.models.component.generic.TooltipModel
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.ui.CustomTextView
import com.syrino.android.views.utils.ViewHelper
import kotlin.math.ceil

class TooltipComponent(model: TooltipModel) : BaseComponent<TooltipComponent, TooltipModel>(model)
{
    override fun getLayoutResource(): Int = R.layout.component_tooltip

    override fun onInitializeLayout(view: View) {}

    override fun onRenderLayout()
    {
        val tipTextTextView = rootView.findViewById<CustomTextView>(R.id.tip_text)
        tipTextTextView.setTextColor(model.getTextColor())

        // The background must be a LayerDrawable holding tip_arrow and tip_box layers, and both
        // are painted the same box colour.
        val tipTextDrawable = tipTextTextView.background as LayerDrawable
        paintTooltipColors(tipTextDrawable, model.getBoxColor())

        var horizontalOffset = 0
        if (rootView.parent is ViewGroup)
        {
            val parent = rootView.parent as ViewGroup
            // The offset is the parent's left edge with margin plus its left padding. It stays 0
            // when the parent is not a ViewGroup.
            horizontalOffset = ViewHelper.getLeftWithMargin(parent) + parent.paddingLeft
        }

        // For example, an x of 300, a measured width of 120 and an offset of 20 give a left margin
        // of 300 - 60 - 20 = 220.
        val xPosition = model.getXPosition()

        //place left edge half the length of the tooltip from x position parameter
        ViewHelper.alterMargins(tipTextTextView, xPosition - tipTextTextView.measuredWidth / 2 - horizontalOffset, null, null, null)
    }

    override fun onPopulateView()
    {
        if (model.hasTipText())
        {
            rootView.findViewById<CustomTextView>(R.id.tip_text).text = model.getTipText()
        }
    }

    fun adjustTooltipToXPosition(xPosition: Int)
    {
        // Before the layout exists nothing is stored, so the model keeps its previous x.
        if (!isLayoutInitialized()) return
        
        if (rootView.parent.isNotNull())
        {
            val parent = rootView.parent as ViewGroup
            val parentRightMargin = ViewHelper.getRightWithMargin(parent) - parent.paddingRight

            val tipTextTextView = rootView.findViewById<CustomTextView>(R.id.tip_text)
            // For example, with a parent right limit of 1000, a tip width of 121 and an x of 960,
            // the tip's right edge is ceil(60.5) + 960 = 1021, so x becomes 960 - 21 = 939. The
            // left side is never clamped.
            val tipRightMargin = ceil(tipTextTextView.measuredWidth / 2.0).toInt() + xPosition

            if (tipRightMargin > parentRightMargin)
            {
                model.setXPosition(xPosition - (tipRightMargin - parentRightMargin))
            }
            else
            {
                model.setXPosition(xPosition)
            }
        }
    }

    private fun paintTooltipColors(tipTextDrawable: LayerDrawable, tooltipColor: Int)
    {
        tipTextDrawable.findDrawableByLayerId(R.id.tip_arrow).paintColor(tooltipColor)
        tipTextDrawable.findDrawableByLayerId(R.id.tip_box).paintColor(tooltipColor)
    }
}
