/*
 * Defines an image view that always measures itself as a square whose side is iconPixelSize plus
 * padding, ignoring the parent's constraints. The size code comes from an XML attribute or from
 * the iconSize setter, and ViewHelper maps it to pixels.
 */
package com.syrino.android.views.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.syrino.android.R
import com.syrino.android.views.utils.ViewHelper

class IconView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr)
{
    /**
     * The setter recomputes iconPixelSize so measurement always follows the current code. Until
     * the setter runs, the size is 0 and the view measures to its padding alone.
     */
    @Styles.IconSize
    var iconSize: Int = 0
        set(value)
        {
            field = value
            iconPixelSize = ViewHelper.getDimenFromIconSize(field)
        }
    private var iconPixelSize: Int = 0

    init
    {
        if (attrs != null)
        {
            val array = context.obtainStyledAttributes(attrs, R.styleable.IconView)
            // This runs only for inflated views; if the attribute is missing, the code defaults to
            // 16. Views created in code keep a size of 0 until iconSize is assigned.
            iconSize = array.getInt(R.styleable.IconView_iconViewSize, 16)
            array.recycle()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int)
    {
        // Example: padding of 2 on each side with iconPixelSize 24 gives an exact 28 × 28
        // measurement.
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(paddingLeft + iconPixelSize + paddingRight,
                MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(paddingTop + iconPixelSize + paddingBottom,
                MeasureSpec.EXACTLY))
    }
}
