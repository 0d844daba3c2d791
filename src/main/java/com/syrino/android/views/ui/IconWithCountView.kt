/*
 * Builds a horizontal row that holds a count label, an icon and a spinner. showSpinner and
 * hideSpinner swap the icon and the spinner. The label is hidden for counts of zero or below, and
 * setTextPosition can move it before or after the icon. The children receive this view's attrs and
 * style, so each child can read its own styleable attributes from the same XML element. When
 * inflated with attributes, init applies the icon, a white colour, the size, the count and the
 * text position in that order.
 */
package com.syrino.android.views.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import androidx.annotation.IntDef
import com.syrino.android.R
import com.syrino.android.extensions.paintColor
import com.syrino.android.extensions.gone
import com.syrino.android.extensions.setMargins
import com.syrino.android.extensions.visible
import com.syrino.android.models.utils.StringUtil
import com.syrino.android.views.utils.ViewHelper

class IconWithCountView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr)
{
    private var count = 0

    private val icon = IconView(context, attrs, defStyleAttr)
    private val spinner = SpinnerView(context, attrs, defStyleAttr)
    private val countText = CustomTextView(context, attrs, defStyleAttr)

    init
    {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        // The padding is cleared after the text appearance is applied, so the label sits flush
        // against the icon, with only TEXT_MARGIN between them.
        countText.setTextAppearance(R.style.TextStyle4_Grey5_Regular_Center)
        countText.setPadding(0, 0, 0, 0)
        icon.setPadding(0, 0, 0, 0)
        spinner.setPadding(0, 0, 0, 0)
        spinner.gone()

        // The initial order is text, icon, spinner; setTextPosition below re-places the text.
        addView(countText)
        addView(icon)
        addView(spinner)

        if (attrs != null)
        {
            val array = context.obtainStyledAttributes(attrs, R.styleable.IconWithCountView)
            val icn = array.getDrawable(R.styleable.IconWithCountView_iwcImage)
            if (icn != null)
            {
                setIcon(icn)
            }
            // White is applied here regardless of the XML; callers change it later through
            // setColor.
            setColor(ViewHelper.getColor(R.color.white))
            setIconSize(array.getInt(R.styleable.IconWithCountView_iwcIconSize, 16))
            setCount(array.getInt(R.styleable.IconWithCountView_iwcCount, 0))
            setTextPosition(array.getInt(R.styleable.IconWithCountView_iwcTextPosition, TextPosition.LEFT))
            array.recycle()
        }
    }

    private fun setSpinnerColor(color: Int)
    {
        spinner.setColor(color)
    }

    fun setIcon(iconRes: Int)
    {
        val icn = ViewHelper.getDrawable(iconRes)
        setIcon(icn)
    }

    fun setIcon(icon: Drawable)
    {
        this.icon.setImageDrawable(icon)
    }

    fun setIconSize(@Styles.IconSize iconSize: Int)
    {
        icon.iconSize = iconSize
        // The spinner gets the same size code as the icon, so the two can stand in for each other.
        spinner.setSize(iconSize)
    }

    fun setCount(count: Int)
    {
        this.count = count
        // The text is updated even for counts of zero or below and is then hidden; for example, 0
        // and -3 both leave the label hidden.
        countText.text = StringUtil.minifyNumber(this.count)

        when
        {
            count <= 0 -> countText.gone()
            else -> countText.visible()
        }
    }

    fun showSpinner()
    {
        icon.gone()
        spinner.visible()
    }

    fun hideSpinner()
    {
        icon.visible()
        spinner.gone()
    }

    /**
     * Only the label and the icon are recoloured here; the spinner's colour is left unchanged.
     */
    fun setColor(color: Int)
    {
        countText.setTextColor(color)
        icon.paintColor(color)
    }

    fun setTextPosition(textPosition: Int)
    {
        // Removing the label first means repeated calls move it rather than adding it twice.
        removeView(countText)

        when
        {
            // Any value other than RIGHT places the label at index 0, before the icon. RIGHT
            // appends it after the spinner. In each case the margin goes on the side facing the
            // icon.
            textPosition != TextPosition.RIGHT ->
            {
                addView(countText, 0)
                countText.setMargins(0, right = TEXT_MARGIN)
            }

            else ->
            {
                addView(countText)
                countText.setMargins(TEXT_MARGIN, right = 0)
            }
        }
    }

    @Retention(AnnotationRetention.SOURCE)
    @IntDef(TextPosition.LEFT, TextPosition.RIGHT)
    annotation class TextPosition
    {
        companion object
        {
            const val LEFT = 0
            const val RIGHT = 1
        }
    }
}
