/*
 * Builds a button from a constraint layout holding a centered text, a centered progress spinner
 * and an optional icon, all drawn over one GradientDrawable that serves as the view's background.
 * Callers configure it from a ButtonViewModel or a ButtonStyle, and both paths funnel into the
 * same setters for text, size, corner radius, colors and stroke. Those setters write to the
 * drawable and also cache the chosen colors and stroke, so updateColors can redraw them at full
 * strength or dimmed whenever the enabled state changes. The size field drives the measured height
 * and the spinner and icon sizes.
 */
package com.syrino.android.views.ui

import android.content.Context
import android.graphics.Outline
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider

import androidx.annotation.StyleRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.syrino.android.R
import com.syrino.android.extensions.paintColor
import com.syrino.android.extensions.centerInParent
import com.syrino.android.extensions.getColor
import com.syrino.android.extensions.gone
import com.syrino.android.extensions.visible
import com.syrino.android.models.constants.ButtonStyle
import com.syrino.android.models.data.Community
import com.syrino.android.models.view.ButtonViewModel
import com.syrino.android.views.utils.ViewHelper

class ButtonView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val textView = CustomTextView(context)
    private val iconView = IconView(context)
    private val spinnerView = SpinnerView(context)
    /**
     * The one drawable that every color, stroke and radius setter edits; ensureBackground
     * reattaches it if the view's background has been cleared.
     */
    private val background = GradientDrawable()
    // 0 is the small height, 1 the large height, anything else wraps the content
    private var size = 2
    /**
     * 1 means the icon sits alone in the center, which makes setText hide it.
     */
    private var iconAlignment = 0
    private var allCaps = false
    /**
     * These four cache the enabled-state colors and stroke, so updateColors can dim them while
     * disabled and restore them unchanged on re-enable.
     */
    private var textColor: Int = 0
    private var strokeColor: Int = 0
    private var strokeWidth: Int = 0
    private var backgroundColor: Int = 0
    /**
     * Only this single radius shapes the elevation outline; the per-corner radii below affect the
     * drawable alone.
     */
    private var cornerRadius = 0
    private var topLeftRadius = 0
    private var topRightRadius = 0
    private var bottomRightRadius = 0
    private var bottomLeftRadius = 0

    init {
        textView.id = R.id.button_view_text
        iconView.id = R.id.button_view_icon
        spinnerView.id = R.id.button_view_spinner
        addView(textView)
        addView(spinnerView)
        addView(iconView)
        setBackground(background)

        ConstraintSet().apply {
            centerInParent(R.id.button_view_text)
            centerInParent(R.id.button_view_spinner)

            applyTo(this@ButtonView)
        }

        // The spinner starts hidden; showSpinner swaps it with the text.
        spinnerView.gone()

        // The default model is applied first, then the background is forced transparent, so any
        // fill from the default model is replaced until a later model or style supplies one.
        setButtonModel(ButtonViewModel.asFill("", 1, Community.current().primaryColor))
        setBackgroundColor(ViewHelper.getColor(R.color.transparent))
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Height comes from size, and the parent's height spec is used only when size wraps the
        // content. Width passes through unchanged.
        val height = getCustomHeight()
        super.onMeasure(widthMeasureSpec, if (height == ViewGroup.LayoutParams.WRAP_CONTENT) heightMeasureSpec
            else MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
    }

    override fun onSizeChanged(width: Int, height: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(width, height, oldw, oldh)
        // The provider captures width and height when it is built, so a new one is installed on
        // every size change to keep the outline matched to the view.
        setOutlineProvider(ButtonOutlineProvider(width, height))
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Reapplies the cached colors, dimmed when disabled.
        updateColors()
    }

    override fun setBackgroundColor(color: Int) {
        ensureBackground()
        background.setColor(color)
        // Cached so updateColors can later dim or restore it.
        this.backgroundColor = color
    }

    fun setSize(size: Int) {
        this.size = size

        // Size 0 gets a 16 spinner and icon; 1 and the wrap-content value 2 both get 24.
        when (size) {
            0 -> {
                spinnerView.setSize(16)
                iconView.iconSize = getIconSize()
            }
            else -> {
                spinnerView.setSize(24)
                iconView.iconSize = getIconSize()
            }
        }

        invalidate()
    }

    fun setText(text: String) {
        textView.visible()
        // A centered-only icon would overlap the text, so it is hidden once text is shown.
        if(iconAlignment == 1) iconView.gone()
        // allCaps is applied here, so setTextAllCaps only affects text passed in afterwards.
        textView.text = if(allCaps) text.toUpperCase() else text
        // Clears any arrow left by setTextWithRightArrow.
        textView.setCompoundDrawables(null, null, null, null)
    }

    fun setTextAllCaps(allCaps: Boolean) {
        this.allCaps = allCaps
    }

    @JvmOverloads
    fun setTextAppearance(@StyleRes textAppearance: Int, colorOverride: Int? = null) {
        textView.setTextAppearance(textAppearance)
        if (colorOverride != null) {
            this.setTextColor(colorOverride)
        }
        // The cached color is read back from the view, so it holds the override when one is given
        // and the appearance's own default color otherwise.
        textColor = textView.textColors.defaultColor
    }

    fun setTextColor(textOverrideColor: Int) {
        textView.setTextColor(textOverrideColor)
        textColor = textOverrideColor
    }

    fun setStroke(width: Int, color: Int) {
        ensureBackground()
        background.setStroke(width, color)
        strokeWidth = width
        strokeColor = color
    }

    fun removeStroke() {
        ensureBackground()
        background.setStroke(0, getColor(R.color.transparent))
        // strokeColor is kept, but with width 0 updateColors draws no visible stroke.
        strokeWidth = 0
    }

    fun showSpinner(show: Boolean = true) {
        // The icon is left as it is while the spinner shows.
        textView.visible(!show)
        spinnerView.visible(show)
    }

    fun setSpinnerColor(spinnerColor: Int) {
        spinnerView.setColor(spinnerColor)
    }

    fun setIcon(iconRes: Int, iconColor: Int, alignment: Int) {
        iconView.setImageResource(iconRes)
        setIconColor(iconColor)
        iconAlignment = alignment
        ConstraintSet().apply {
            // Clearing first drops constraints from an earlier setIcon call, so switching
            // alignment doesn't leave the icon tied to both the center and the right edge.
            clear(R.id.button_view_icon)
            centerVertically(R.id.button_view_icon, ConstraintSet.PARENT_ID)

            val padding = ViewHelper.getDimen(R.dimen.pixel_15dp)

            // Alignment 1 shows the icon alone in the center, any other pins it to the right edge
            when (alignment) {
                0 -> {
                    connect(R.id.button_view_icon, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, padding)
                }
                1 -> {
                    textView.gone()
                    centerInParent(R.id.button_view_icon)
                }
                else -> {
                    connect(R.id.button_view_icon, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, padding)
                }
            }

            applyTo(this@ButtonView)
        }
    }

    fun setIconColor(iconColor: Int) {
        iconView.paintColor(iconColor)
    }

    fun setCornerRadius(radius: Int) {
        ensureBackground()
        this.cornerRadius = radius
        background.cornerRadius = radius.toFloat()
    }

    fun setCornerRadius(topLeftRadius: Int, topRightRadius: Int, bottomRightRadius: Int, bottomLeftRadius: Int) {
        ensureBackground()
        this.topLeftRadius = topLeftRadius
        this.topRightRadius = topRightRadius
        this.bottomRightRadius = bottomRightRadius
        this.bottomLeftRadius = bottomLeftRadius
        // GradientDrawable takes an x and a y radius per corner, in the order top-left, top-right,
        // bottom-right, bottom-left; for example (8, 8, 0, 0) rounds only the top corners by 8.
        background.cornerRadii = floatArrayOf(
                topLeftRadius.toFloat(), topLeftRadius.toFloat(),
                topRightRadius.toFloat(), topRightRadius.toFloat(),
                bottomRightRadius.toFloat(), bottomRightRadius.toFloat(),
                bottomLeftRadius.toFloat(), bottomLeftRadius.toFloat()
        )
    }

    fun setButtonModel(model: ButtonViewModel) {
        // Text is set before the text appearance, so the appearance and any override color land on
        // the text already shown; each !! below relies on the matching has check guaranteeing its
        // value is present.
        setText(model.getText())
        setSize(model.getButtonSize())
        setCornerRadius(model.getBorderRadius())
        if (model.hasOverrideTextColor()) {
            setTextAppearance(model.getTextAppearance(), model.getOverrideTextColor())
        } else {
            setTextAppearance(model.getTextAppearance())
        }
        if (model.hasBgColor()) {
            setBackgroundColor(model.getBgColor()!!)
        }
        if (model.hasStroke()) {
            setStroke(model.getStrokeWidth(), model.getStrokeColor()!!)
        } else {
            removeStroke()
        }
        // Without an icon in the model, an icon set earlier is left in place.
        if (model.hasIcon()) {
            setIcon(model.getIconRes()!!, model.getIconColor()!!, model.getIconAlignment())
        }
    }

    /**
     * The text color is set after the appearance, which would otherwise reset it. allCaps is set
     * last, so it affects only later setText calls. The style's colors are then dimmed while the
     * button is disabled.
     */
    fun setButtonFromStyle(@ButtonStyle.Style style: Int, overrideColor: Int) {
        setBackgroundColor(ButtonStyle.getBgColor(style, overrideColor))
        setDefaultStroke(ButtonStyle.getStrokeColor(style, overrideColor))
        setTextAppearance(ButtonStyle.getTextAppearance(style))
        setTextColor(ButtonStyle.getTextColor(style, overrideColor))
        setTextAllCaps(ButtonStyle.isTextAllCaps(style))
        updateColors()
    }

    fun setTextWithRightArrow(text: String) {
        setText(text)
        // mutate keeps the tint from changing other users of the same arrow drawable; the tint
        // uses the cached enabled-state text color.
        val drawable: Drawable = ViewHelper.getDrawable(R.drawable.arrow_tip_forward_16).mutate().apply {
            this.paintColor(textColor)
        }
        val iconSize = ViewHelper.getDimenFromIconSize(getIconSize())
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to a square
        // of the current icon size, 16 for small buttons and 24 otherwise, converted by
        // ViewHelper.
        drawable.bounds = Rect(0, 0, iconSize, iconSize)
        textView.setCompoundDrawables(null, null, drawable, null)
    }

    fun setDefaultStroke(color: Int) {
        setStroke(ViewHelper.getDimen(R.dimen.pixel_1dp), color)
    }

    fun setCheckmarkCenter() {
        // Text is emptied first; setIcon with alignment 1 then hides the text and centers the
        // checkmark, tinted with the cached text color.
        setText("")
        setIcon(R.drawable.check_breakout_circle_24, textColor, 1)
    }

    private fun ensureBackground() {
        if (getBackground() == null) {
            setBackground(background)
        }
    }

    private fun disabledColor(color: Int): Int {
        return ViewHelper.adjustColorAlpha(color, DISABLED_COLOR_ALPHA)
    }

    /**
     * Works only from the cached fields and never writes them, so toggling enabled repeatedly
     * never compounds the dimming; each dimmed color goes through disabledColor with
     * DISABLED_COLOR_ALPHA.
     */
    private fun updateColors() {
        ensureBackground()
        if (isEnabled) {
            textView.setTextColor(textColor)
            background.setColor(backgroundColor)
            background.setStroke(strokeWidth, strokeColor)
        } else {
            textView.setTextColor(disabledColor(textColor))
            background.setColor(disabledColor(backgroundColor))
            background.setStroke(strokeWidth, disabledColor(strokeColor))
        }
    }

    private fun getCustomHeight(): Int {
        // Size 0 measures at the 32dp dimension and size 1 at the 54dp dimension; any other value
        // returns WRAP_CONTENT, which onMeasure takes as the signal to keep the parent's spec.
        return when (size) {
            0 -> ViewHelper.getDimen(SMALL_HEIGHT)
            1 -> ViewHelper.getDimen(LARGE_HEIGHT)
            else -> ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }

    private fun getIconSize(): Int {
        return when (size) {
            0 -> 16
            else -> 24
        }
    }

    /**
     * Both shapes start OUTLINE_TOP_RECT pixels below the top; for example, a 200 by 54 button
     * with radius 8 gets a round rect from (0, 10) to (200, 54), rounded by 8.
     */
    private inner class ButtonOutlineProvider(private val width: Int, private val height: Int) : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            when (cornerRadius) {
                0 -> outline.setRect(0, OUTLINE_TOP_RECT, width, height)
                else -> outline.setRoundRect(0, OUTLINE_TOP_RECT, width, height, cornerRadius.toFloat())
            }
        }
    }

    companion object {
        const val DISABLED_COLOR_ALPHA = 0.6f
        /**
         * Dimension resource ids, resolved to pixels by getCustomHeight.
         */
        const val LARGE_HEIGHT = R.dimen.pixel_54dp
        const val SMALL_HEIGHT = R.dimen.pixel_32dp
        /**
         * Passed straight to the outline as raw pixels, not as a dimension resource.
         */
        const val OUTLINE_TOP_RECT = 10
    }
}
