/*
 * Holds the look of a container: an optional background image with tint and blur, background and
 * border colors, and one height mode. Each color preset assigns both background and border in one
 * step, so calling one replaces whatever an earlier preset set. The setters keep fixed height,
 * minimum height and match-parent height mutually exclusive, while each clear method resets only
 * its own field. Defaults are resolved through getColor when the instance is created.
 */
package com.syrino.android.models.component.generic

import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.Px
import androidx.core.graphics.ColorUtils
import com.syrino.android.R
import com.syrino.android.extensions.getColor
import com.syrino.android.extensions.isNotNull
import com.syrino.android.models.component.BaseComponentModel
import com.syrino.android.models.data.cards.PollCardModel
import timber.log.Timber

class ContainerModel : BaseComponentModel<ContainerModel>()
{
    /**
     * An empty or blank URL means no background image, since hasBackgroundImage checks isNotBlank.
     */
    var backgroundImageUrl = ""
        private set
    var backgroundImageTint = getColor(R.color.grey_1_alpha35)
        private set
    var backgroundImageBlur = 0F
        private set
    var backgroundColor = getColor(R.color.transparent)
        private set
    var borderColor = getColor(R.color.transparent)
        private set
    var fixedHeight: Int? = null
        private set
    var minimumHeight: Int? = null
        private set
    var matchParentHeight = false
        private set

    fun hasBackgroundImage() = backgroundImageUrl.isNotBlank()

    fun setBackgroundImageUrl(backgroundImageUrl: String): ContainerModel
    {
        this.backgroundImageUrl = backgroundImageUrl
        return this
    }

    fun setBackgroundImageTint(@ColorInt color: Int): ContainerModel
    {
        backgroundImageTint = color
        // Only a fully transparent tint, with alpha 0, triggers the log warning; the color is
        // stored either way.
        val tintAlpha = Color.alpha(backgroundImageTint)
        if (tintAlpha == 0)
            Timber.w("Background image tint has absolutely no transparency. Image will now show up.")
        return this
    }

    fun setBackgroundImageTintRes(@ColorRes colorId: Int) = setBackgroundImageTint(getColor(colorId))

    fun setBackgroundImageBlur(blur: Float): ContainerModel
    {
        backgroundImageBlur = blur
        return this
    }

    fun clearBackgroundColor(): ContainerModel
    {
        backgroundColor = getColor(R.color.transparent)
        return this
    }

    fun clearBorderColor(): ContainerModel
    {
        borderColor = getColor(R.color.transparent)
        return this
    }

    fun setTransparentColor(includeBorder: Boolean = false): ContainerModel
    {
        backgroundColor = getColor(R.color.transparent)
        // With includeBorder the border gets grey_6 while the fill stays transparent; otherwise
        // both are transparent.
        borderColor = when
        {
            includeBorder ->  getColor(R.color.grey_6)
            else -> getColor(R.color.transparent)
        }
        return this
    }

    fun setColorFromPoll(pollCardModel: PollCardModel): ContainerModel
    {
        // Border and background both take the poll's background color, so the border blends into
        // the fill.
        backgroundColor = pollCardModel.getBackgroundColor()
        borderColor = pollCardModel.getBackgroundColor()
        return this
    }

    fun setWhiteColor(includeBorder: Boolean = false): ContainerModel
    {
        backgroundColor = getColor(R.color.white)
        borderColor = when
        {
            includeBorder ->  getColor(R.color.grey_6)
            else -> getColor(R.color.white)
        }
        return this
    }

    fun setWhiteAlpha15Color(): ContainerModel
    {
        backgroundColor = getColor(R.color.white_alpha15)
        borderColor = getColor(R.color.white_alpha15)
        return this
    }

    fun setLightColor(includeBorder: Boolean): ContainerModel
    {
        backgroundColor = getColor(R.color.grey_8)
        borderColor = when
        {
            includeBorder ->  getColor(R.color.grey_6)
            else -> getColor(R.color.grey_8)
        }
        return this
    }

    fun setDangerColor(): ContainerModel
    {
        // compositeColors lays white_alpha80 over color_17 to form the fill, while the border uses
        // color_17 alone.
        backgroundColor = ColorUtils.compositeColors(getColor(R.color.white_alpha80), getColor(R.color.color_17))
        borderColor = getColor(R.color.color_17)
        return this
    }

    fun setDarkColor(): ContainerModel
    {
        backgroundColor = getColor(R.color.white_alpha10)
        borderColor = getColor(R.color.white_alpha10)
        return this
    }

    fun hasFixedHeight() = fixedHeight.isNotNull()

    /**
     * A fixed height overrides the minimum height, which is disregarded.
     */
    fun setFixedHeight(@Px fixedHeight: Int): ContainerModel
    {
        this.fixedHeight = fixedHeight
        // Clearing the other two modes leaves fixed height as the only active one; for example,
        // setMinimumHeight(100) then setFixedHeight(200) leaves minimumHeight null and fixedHeight
        // 200.
        clearMinimumHeight()
        matchParentHeight = false
        return this
    }

    fun clearFixedHeight(): ContainerModel
    {
        // Resets only this field; the minimum height and match-parent flag are not restored.
        this.fixedHeight = null
        return this
    }

    fun hasMinimumHeight() = minimumHeight.isNotNull()

    fun setMinimumHeight(@Px minimumHeight: Int): ContainerModel
    {
        this.minimumHeight = minimumHeight
        matchParentHeight = false
        // Applies the same exclusivity as setFixedHeight, here in the other direction.
        clearFixedHeight()
        return this
    }

    fun clearMinimumHeight(): ContainerModel
    {
        this.minimumHeight = null
        return this
    }

    fun setMatchParentHeight(match: Boolean): ContainerModel
    {
        matchParentHeight = match
        // Passing false only turns the flag off and leaves any fixed or minimum height as it was.
        if (matchParentHeight)
        {
            clearFixedHeight()
            clearMinimumHeight()
        }
        return this
    }
}
