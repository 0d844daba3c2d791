/*
 * Describes an image given either by URL or by drawable resource, plus an optional placeholder and
 * an overlay icon. The two image sources replace each other, while the placeholder and icon are
 * set independently.
 */
package com.syrino.android.models.component.generic

import androidx.annotation.DrawableRes
import com.syrino.android.R
import com.syrino.android.extensions.isNotNull
import com.syrino.android.models.component.BaseComponentModel

class ImageModel : BaseComponentModel<ImageModel>()
{
    var imageUrl: String = ""
        private set
    var imageResId: Int? = null
        private set

    var placeholderImageResId: Int? = null
        private set

    var iconResId: Int? = null
        private set

    /**
     * Whether either an image URL or an image resource is set
     */
    fun hasImage() = hasImageUrl() || hasImageResource()

    /*
     * hasImage() should be used by default
     * Helper methods to check specific options
     */
    fun hasImageUrl() = imageUrl.isNotBlank()
    fun hasImageResource() = imageResId.isNotNull()

    fun setImageUrl(url: String): ImageModel
    {
        // Clears the resource so only the URL source remains; passing a blank URL therefore leaves
        // hasImage false.
        this.imageUrl = url
        this.imageResId = null
        return this
    }

    fun setImageResId(@DrawableRes resId: Int): ImageModel
    {
        // A missing URL is stored as an empty string, not null.
        this.imageUrl = ""
        this.imageResId = resId
        return this
    }

    fun hasPlaceholderImage() = placeholderImageResId.isNotNull()

    fun setPlaceholderImageResId(@DrawableRes resId: Int): ImageModel
    {
        this.placeholderImageResId = resId
        return this
    }

    fun hasIcon() = iconResId.isNotNull()

    fun setIconResId(@DrawableRes resId: Int): ImageModel
    {
        this.iconResId = resId
        return this
    }

    /**
     * Uses play_button_40 and replaces any icon set before.
     */
    fun setIconPlay() = setIconResId(R.drawable.play_button_40)

    fun clearIcon(): ImageModel
    {
        this.iconResId = null
        return this
    }
}
