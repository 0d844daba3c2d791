/*
 * Draws a fixed square tile showing a short month name above the day of the month, colored by one
 * of three styles and a space color. Changing either the style or the space color runs applyStyle,
 * which rebuilds the background drawable and text colors from the current pair, so the two can be
 * set in any order. A DateTileModel bundles style, space and date for populateFromModel.
 */
package com.syrino.android.views.ui

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout

import com.syrino.android.R
import com.syrino.android.extensions.paintColor
import com.syrino.android.extensions.getDimen
import com.syrino.android.extensions.isEqualAny
import com.syrino.android.extensions.setMargins
import com.syrino.android.models.data.Community
import com.syrino.android.models.data.FormattedDateTime
import com.syrino.android.models.data.SpaceInfo
import com.syrino.android.views.utils.ViewHelper

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

class DateTileView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private val monthView: CustomTextView
    private val dayView: CustomTextView

    /**
     * Each assignment reapplies the style; the initial 0 does not run the setter, so without an
     * XML style the tile has no styled background until a style or space color is set.
     */
    var style = 0
        set(style) {
            field = style
            applyStyle()
        }

    private var spaceColor = Community.current().secondaryColor

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        setPadding(0, 0, 0, 0)
        monthView = CustomTextView(getContext())
        dayView = CustomTextView(getContext())
        addView(monthView)
        addView(dayView)
        monthView.setTextAppearance(R.style.TextStyle4_Grey1_Heavy_Center)
        monthView.isAllCaps = true
        monthView.setPadding(0, 0, 0, 0)
        monthView.setMargins(top = getDimen(R.dimen.pixel_2dp))
        dayView.setTextAppearance(R.style.TextStyle2_Grey1_Medium_Center)
        dayView.isAllCaps = true
        dayView.setPadding(0, 0, 0, 0)
        // The negative margin pulls the day number up against the month label.
        dayView.setMargins(top = getDimen(R.dimen.pixel_neg_8dp))
        if (attrs != null) {
            // The XML attribute defaults to 0, which is FILLED; the typed array is recycled right
            // after reading it.
            val array = getContext().obtainStyledAttributes(attrs, R.styleable.DateTileView)
            style = array.getInt(R.styleable.DateTileView_dateTileStyle, 0)
            array.recycle()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Parent specs are ignored: both sides are measured at exactly SIZE, the 44dp dimension.
        super.onMeasure(MeasureSpec.makeMeasureSpec(SIZE, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(SIZE, MeasureSpec.EXACTLY))
        setMeasuredDimension(measuredWidth, measuredHeight)
    }

    fun populateFromModel(model: DateTileModel) {
        // Setting style applies once with the old space color, then setSpaceColor applies again
        // with the model's color, so the final look reflects both.
        style = model.style
        setSpaceColor(model.space.bgColor)
        setDate(model.date)
    }

    fun setDate(date: FormattedDateTime) {
        monthView.text = date.getShortMonth()
        dayView.text = date.getDayOfMonth()
    }

    fun setSpaceColor(space: SpaceInfo) {
        setSpaceColor(space.bgColor)
    }

    private fun applyStyle() {
        // FILLED and DARK use the fill drawable and BORDER the outline one; mutate keeps each
        // tile's tint and stroke off other users of the same resource. A style outside 0 to 2 gets
        // the border drawable and matches no branch, so its text colors stay as they were.
        this.background =
                if (this.usesFilledStyle()) ViewHelper.getDrawable(R.drawable.rounded_rectangle_2dp_fill).mutate()
                else ViewHelper.getDrawable(R.drawable.rounded_rectangle_2dp_border).mutate()

        when (style) {
            Style.FILLED -> {
                this.background.paintColor(spaceColor)
                monthView.setTextColor(COLOR_WHITE)
                dayView.setTextColor(COLOR_WHITE)
            }
            Style.BORDER -> {
                (this.background as GradientDrawable).setStroke(STROKE_WIDTH, spaceColor)
                monthView.setTextColor(spaceColor)
                dayView.setTextColor(spaceColor)
            }
            // DARK ignores the space color.
            Style.DARK -> {
                this.background.paintColor(COLOR_DARK_BG)
                monthView.setTextColor(COLOR_WHITE)
                dayView.setTextColor(COLOR_WHITE)
            }
        }
    }

    private fun setSpaceColor(spaceColor: Int) {
        this.spaceColor = spaceColor
        applyStyle()
    }

    /**
     * Source-only annotation grouping the int values the style property takes.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class Style {
        companion object {
            const val FILLED = 0
            const val BORDER = 1
            const val DARK = 2
        }
    }

    private fun usesFilledStyle(): Boolean {
        return style.isEqualAny(Style.FILLED, Style.DARK)
    }

    data class DateTileModel(
            val style: Int,
            val space: SpaceInfo = SpaceInfo.createFromCurrentCommunity(),
            val date: FormattedDateTime
    )

    companion object {
        /**
         * These are resolved once, when the companion is first loaded, through ViewHelper.
         */
        val STROKE_WIDTH = ViewHelper.getDimen(R.dimen.pixel_1dp)
        val COLOR_WHITE = ViewHelper.getColor(R.color.white)
        val COLOR_DARK_BG = ViewHelper.getColor(R.color.white_alpha20)
        val SIZE = ViewHelper.getDimen(R.dimen.pixel_44dp)
    }
}
