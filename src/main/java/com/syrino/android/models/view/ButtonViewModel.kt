/*
 * Builds button display settings through the companion factories only, since every field is
 * private and has only a getter. Each factory starts from the defaults below and overwrites the
 * text, size, text style, corner radius, colors, stroke and icon to make one look. A view reads
 * the getters and the has* checks to decide which optional styling to apply: a null color or icon,
 * or a zero stroke width, means that styling is absent. Colors and dimensions are resolved through
 * ViewHelper when a factory is called, so its resources must be reachable at that point.
 */
package com.syrino.android.models.view

import androidx.annotation.IntDef
import com.syrino.android.R
import com.syrino.android.extensions.getColor
import com.syrino.android.extensions.isNotNull
import com.syrino.android.views.utils.ViewHelper
import java.util.Locale
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention
import kotlin.jvm.JvmStatic

/**
 * View model for giving a button all the data it needs to display itself. Class of 1000 disguises.
 */
class ButtonViewModel
{
    // Limits size parameters to these three Int constants for lint. Because retention is SOURCE,
    // the check exists only at compile time, and any Int is accepted at run time.
    @IntDef(ButtonSize.SMALL, ButtonSize.LARGE, ButtonSize.WRAP)
    @Retention(AnnotationRetention.SOURCE)
    annotation class ButtonSize
    {
        companion object
        {
            const val SMALL = 0
            const val LARGE = 1
            const val WRAP = 2
        }
    }

    // Every factory overwrites this empty default.
    private var text: String = ""

    // asFill and asOutline take the size from the caller. asTipButton fixes it to SMALL, and every
    // other factory fixes it to LARGE.
    @ButtonSize
    private var buttonSize: Int = ButtonSize.LARGE

    // A style resource id, not a color; factories replace it to match the size or role.
    private var textAppearance: Int = R.style.TextStyle3_White_Medium

    // A pixel value from ViewHelper.getDimen. It stays 0 in the link, nav and action factories.
    private var borderRadius: Int = 0

    // CTAS get an override text tint
    private var overrideTextColor: Int? = null

    // Every factory sets this, so hasBgColor is true on any instance they return.
    private var bgColor: Int? = null

    // Outline CTAs get a stroke
    private var strokeWidth: Int = 0
    // Only asOutline sets this, together with a 1dp strokeWidth.
    private var strokeColor: Int? = null

    // A drawable resource id. Only asNavItem sets it, and only when showCheckmark is true.
    private var iconRes: Int? = null
    private var iconColor: Int? = null
    // No factory changes this, so every instance keeps this default.
    private var iconAlignment: Int = 2

    //region Getters
    fun getText(): String = this.text
    fun getButtonSize(): Int = this.buttonSize
    fun getBorderRadius(): Int = this.borderRadius
    fun getTextAppearance(): Int = this.textAppearance

    // The nullable getters return null when a factory left that styling unset, so callers should
    // check the matching has* method first.
    fun getOverrideTextColor(): Int? = this.overrideTextColor
    fun getBgColor(): Int? = this.bgColor

    fun getStrokeWidth(): Int = this.strokeWidth
    fun getStrokeColor(): Int? = this.strokeColor

    fun getIconRes(): Int? = this.iconRes
    fun getIconColor(): Int? = this.iconColor
    fun getIconAlignment(): Int = this.iconAlignment
    //endregion

    //region Calculated Values
    fun hasOverrideTextColor(): Boolean = this.overrideTextColor.isNotNull()
    fun hasBgColor(): Boolean = this.bgColor.isNotNull()
    // Stroke presence is judged by width alone, so a strokeColor with zero width still counts as
    // no stroke.
    fun hasStroke(): Boolean = this.strokeWidth > 0
    fun hasIcon(): Boolean = this.iconRes.isNotNull()
    //endregion

    companion object
    {
        /**
         * Create a filled ButtonViewModel
         */
        @JvmStatic
        fun asFill(text: String,
                   @ButtonSize size: Int,
                   bgColor: Int): ButtonViewModel
        {
            // Fields not assigned below keep their defaults; for example, iconRes stays null.
            val viewModel = ButtonViewModel()
            viewModel.text = text
            viewModel.buttonSize = size

            // Only SMALL picks the smaller text style and the 3dp radius. LARGE and WRAP both take
            // the else branch and get the 4dp radius.
            if (size == ButtonSize.SMALL) {
                viewModel.textAppearance = R.style.TextStyle4_White_Medium
                viewModel.borderRadius = ViewHelper.getDimen(R.dimen.pixel_3dp)
            } else {
                viewModel.textAppearance = R.style.TextStyle3_White_Medium
                viewModel.borderRadius = ViewHelper.getDimen(R.dimen.pixel_4dp)
            }

            // The text is white whatever bgColor the caller passes.
            viewModel.overrideTextColor = ViewHelper.getColor(R.color.white)
            viewModel.bgColor = bgColor
            // Setting zero explicitly keeps hasStroke false for filled buttons.
            viewModel.strokeWidth = 0

            return viewModel
        }

        /**
         * Create an outlined ButtonViewModel
         */
        @JvmStatic
        fun asOutline(text: String,
                      @ButtonSize size: Int,
                      strokeAndTextColor: Int): ButtonViewModel
        {
            val viewModel = ButtonViewModel()
            viewModel.text = text
            viewModel.buttonSize = size

            // Same size branching as asFill, so filled and outlined buttons of one size share a
            // text style and a radius.
            if (size == ButtonSize.SMALL) {
                viewModel.textAppearance = R.style.TextStyle4_White_Medium
                viewModel.borderRadius = ViewHelper.getDimen(R.dimen.pixel_3dp)
            } else {
                viewModel.textAppearance = R.style.TextStyle3_White_Medium
                viewModel.borderRadius = ViewHelper.getDimen(R.dimen.pixel_4dp)
            }

            // One color drives both the text and the border over a white fill. For example,
            // passing a blue gives blue text, a 1dp blue border and a white background.
            viewModel.overrideTextColor = strokeAndTextColor
            viewModel.bgColor = ViewHelper.getColor(R.color.white)
            viewModel.strokeColor = strokeAndTextColor
            viewModel.strokeWidth = ViewHelper.getDimen(R.dimen.pixel_1dp)

            return viewModel
        }

        /**
         * Create a link-styled ButtonViewModel
         */
        @JvmStatic
        fun asLink(text: String, textColor: Int): ButtonViewModel
        {
            val viewModel = ButtonViewModel()
            viewModel.text = text
            // No borderRadius or stroke is set, so a link keeps radius 0 and hasStroke returns
            // false.
            viewModel.buttonSize = ButtonSize.LARGE
            viewModel.textAppearance = R.style.TextStyle3_White_Medium
            viewModel.overrideTextColor = textColor
            viewModel.bgColor = ViewHelper.getColor(R.color.white)
            return viewModel
        }

        /**
         * Create a main navigation ButtonViewModel. Uses a large text style and an optional checkmark icon.
         */
        @JvmStatic
        fun asNavItem(text: String, showCheckmark: Boolean = true): ButtonViewModel
        {
            val viewModel = ButtonViewModel()
            viewModel.text = text
            viewModel.buttonSize = ButtonSize.LARGE
            // overrideTextColor is left null, so hasOverrideTextColor is false for nav items.
            viewModel.textAppearance = R.style.TextStyle2_Black_Bold
            viewModel.bgColor = ViewHelper.getColor(R.color.white)

            // With showCheckmark false, iconRes stays null and hasIcon returns false. The default
            // of true adds the check icon tinted color_5.
            if (showCheckmark) {
                viewModel.iconRes = R.drawable.check_breakout_circle_24
                viewModel.iconColor = ViewHelper.getColor(R.color.color_5)
            }

            return viewModel
        }


        /**
         * Create a secondary navigation ButtonViewModel. Uses a small, uppercased text style.
         */
        @JvmStatic
        fun asNavItemSecondary(text: String): ButtonViewModel
        {
            val viewModel = ButtonViewModel()
            // Uppercasing follows the device locale, so the result can differ by language, for
            // example the dotted and dotless i in Turkish.
            viewModel.text = text.uppercase(Locale.getDefault())
            viewModel.buttonSize = ButtonSize.LARGE
            viewModel.textAppearance = R.style.TextStyle4_Grey5_Bold
            viewModel.bgColor = ViewHelper.getColor(R.color.white)

            return viewModel
        }

        /**
         * Create a simple header action button view.
         */
        @JvmStatic
        fun asAction(text: String): ButtonViewModel
        {
            val viewModel = ButtonViewModel()
            viewModel.text = text
            viewModel.buttonSize = ButtonSize.LARGE
            viewModel.textAppearance = R.style.TextStyle3_White_Medium
            // This is identical to asDismissAction except for the grey shade of the text.
            viewModel.overrideTextColor = ViewHelper.getColor(R.color.grey_5)
            viewModel.bgColor = ViewHelper.getColor(R.color.white)
            return viewModel
        }

        /**
         * Create a dismissive header action button view.
         */
        @JvmStatic
        fun asDismissAction(text: String): ButtonViewModel
        {
            val viewModel = ButtonViewModel()
            viewModel.text = text
            viewModel.buttonSize = ButtonSize.LARGE
            viewModel.textAppearance = R.style.TextStyle3_White_Medium
            viewModel.overrideTextColor = ViewHelper.getColor(R.color.grey_1)
            viewModel.bgColor = ViewHelper.getColor(R.color.white)
            return viewModel
        }


        /**
         * Create a small, grey text button for tip options.
         */
        @JvmStatic
        fun asTipButton(text: String) : ButtonViewModel
        {
            val viewModel = ButtonViewModel()
            viewModel.text = text
            // asTipButton is the only factory apart from asFill and asOutline that uses SMALL. It
            // sets the 3dp radius directly instead of through size branching.
            viewModel.buttonSize = ButtonSize.SMALL
            viewModel.textAppearance = R.style.TextStyle4_Grey2_Regular
            viewModel.borderRadius = ViewHelper.getDimen(R.dimen.pixel_3dp)
            viewModel.bgColor = getColor(R.color.white)
            return viewModel
        }
    }
}
