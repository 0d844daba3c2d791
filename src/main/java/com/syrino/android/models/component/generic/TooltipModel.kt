/*
 * Holds a tooltip's text, its text and box colours, and a horizontal position, all set through
 * chained setters. applyStyle maps a numeric style code to a pair of colours. The companion
 * factories fill in a percent-saving text and pick a style, and they leave the position at 0.
 * copyModel overwrites this model's four fields with another model's values.
 */
package com.syrino.android.models.component.generic

import com.syrino.android.R
import com.syrino.android.models.component.BaseComponentModel
import com.syrino.android.models.utils.StringUtil
import com.syrino.android.views.utils.ViewHelper
import org.apache.commons.lang3.StringUtils

class TooltipModel : BaseComponentModel<TooltipModel>()
{
    private var tipText: String = StringUtils.EMPTY
    /**
     * These defaults are the same as the else branch of applyStyle, so a new model looks like one
     * styled with an unlisted code.
     */
    private var textColor: Int = ViewHelper.getColor(R.color.white)
    private var boxColor: Int = ViewHelper.getColor(R.color.grey_2)
    private var xPosition: Int = 0

    fun getTipText(): String = tipText
    fun getTextColor(): Int = textColor
    fun getBoxColor(): Int = boxColor
    fun getXPosition(): Int = xPosition

    /**
     * Only these four fields are copied. The model itself is returned for chaining.
     */
    fun copyModel(newModel: TooltipModel) = apply {
        tipText = newModel.tipText
        textColor = newModel.textColor
        boxColor = newModel.boxColor
        xPosition = newModel.xPosition
    }

    // Style codes: 20 = price save, 103 = dark save toggle, 106 = light save toggle
    fun applyStyle(style: Int) = apply {
        // Each branch sets both colours, so a call to setTextColor or setBoxColor made earlier is
        // overwritten; custom colours must be set after the style. Any unlisted code resets both
        // colours to the defaults.
        when (style)
        {
            103 -> {
                textColor = ViewHelper.getColor(R.color.grey_5)
                boxColor = ViewHelper.getColor(R.color.grey_3)
            }

            106 -> {
                textColor = ViewHelper.getColor(R.color.white)
                boxColor = ViewHelper.getColor(R.color.grey_6)
            }

            20 -> {
                textColor = ViewHelper.getColor(R.color.white)
                boxColor = ViewHelper.getColor(R.color.color_6)
            }

            else -> {
                textColor = ViewHelper.getColor(R.color.white)
                boxColor = ViewHelper.getColor(R.color.grey_2)
            }
        }
    }

    fun hasTipText(): Boolean = tipText.isNotBlank()
    fun setTipText(text: String) = apply {
        tipText = text
    }

    fun setTipText(stringId: Int) =
        setTipText(StringUtil.getStringTemplate(stringId))

    fun setTextColor(color: Int) = apply {
        textColor = color
    }

    fun setBoxColor(color: Int) = apply {
        boxColor = color
    }

    fun setXPosition(position: Int) = apply {
        xPosition = position
    }

    companion object
    {
        @JvmStatic
        fun createPriceSave(percent: Int) = TooltipModel()
            .setTipText(StringUtil.getStringTemplate(R.string.save_percent_template, percent))
            .applyStyle(20)

        @JvmStatic
        fun createPriceSaveToggle(dark: Boolean,
            active: Boolean,
            percent: Int
        ) = TooltipModel().apply {
            // Active uses the saving template with style 20 whatever dark is. Inactive uses the
            // save template, with style 103 when dark and 106 otherwise. For example, dark=true,
            // active=false, percent=15 gives the save text for 15 with style 103.
            if (active)
            {
                tipText = StringUtil.getStringTemplate(R.string.saving_percent_template, percent)
                applyStyle(20)
            }
            else
            {
                tipText = StringUtil.getStringTemplate(R.string.save_percent_template, percent)
                if (dark) applyStyle(103)
                else applyStyle(106)
            }
        }
    }
}
