/*
 * Holds the settings for a stacked row of avatars, and each setter returns the model so calls can
 * be chained. Each avatar is built as an AvatarItem from a URL or a Bitmap plus a border style. An
 * optional leading avatar is kept apart from the list. Size, spacing, layout, a cap on shown items
 * and a separate total count are stored alongside, and outside code can change them only through
 * these setters.
 */
package com.syrino.android.models.component.content.shared

import android.graphics.Bitmap
import com.syrino.android.R
import com.syrino.android.extensions.isNotNull
import com.syrino.android.models.component.BaseComponentModel
import com.syrino.android.models.data.AvatarItem

class StackedAvatarModel : BaseComponentModel<StackedAvatarModel>()
{
    companion object
    {
        // Adds each URL in list order with border style 1; an empty list yields a model with no
        // avatars.
        fun createAllWithWhiteBorders(avatars: ArrayList<String>): StackedAvatarModel =
            StackedAvatarModel().apply {
                for(url in avatars)
                    this.addAvatar(url, 1)
            }
    }

    var leadingAvatar: AvatarItem? = null
        private set
    var avatars = ArrayList<AvatarItem>()
        private set
    /**
     * Holds a dimension resource ID rather than a pixel value; setSize stores into this same
     * field, so it takes the same kind of value.
     */
    var size = R.dimen.pixel_64dp
        private set
    var spacing = 1
        private set
    var layout = 0
        private set
    var maxItemCount = 6
        private set
    /**
     * Zero means no total has been set; removeOriginalAvatarCount returns it to zero.
     */
    var originalAvatarCount = 0
        private set

    fun hasLeadingAvatar() = leadingAvatar.isNotNull()

    fun setLeadingAvatar(avatar: AvatarItem): StackedAvatarModel
    {
        leadingAvatar = avatar
        return this
    }

    fun setLeadingAvatar(url: String, @StackedAvatarDrawable borderStyle: Int = 1): StackedAvatarModel
    {
        return setLeadingAvatar(AvatarItem(url, borderStyle))
    }

    fun addAvatar(url: String, borderStyle: Int): StackedAvatarModel
    {
        avatars.add(AvatarItem(url, borderStyle))
        return this
    }

    fun addAvatar(bitmap: Bitmap, borderStyle: Int): StackedAvatarModel
    {
        this.avatars.add(AvatarItem(bitmap, borderStyle))
        return this
    }

    /**
     * Overrides any individually added avatars
     */
    fun setAvatars(avatars: ArrayList<AvatarItem>): StackedAvatarModel
    {
        // Keeps the given list itself rather than a copy, so later addAvatar calls also add to the
        // caller's list.
        this.avatars = avatars
        return this
    }

    fun setLayout(layout: Int): StackedAvatarModel
    {
        this.layout = layout
        return this
    }

    fun setSpacing(spacing: Int): StackedAvatarModel
    {
        this.spacing = spacing
        return this
    }

    fun setSize(size: Int): StackedAvatarModel
    {
        this.size = size
        return this
    }

    fun setMaxItemCount(maxItemCount: Int): StackedAvatarModel
    {
        this.maxItemCount = maxItemCount
        return this
    }

    /**
     * Sets the total number of avatars that this view represents.
     */
    fun setOriginalAvatarCount(originalAvatarCount: Int): StackedAvatarModel
    {
        this.originalAvatarCount = originalAvatarCount
        return this
    }

    fun removeOriginalAvatarCount(): StackedAvatarModel
    {
        this.originalAvatarCount = 0
        return this
    }
}
