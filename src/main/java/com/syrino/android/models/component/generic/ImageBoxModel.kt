/*
 * Holds an image URL and a video flag for an image box, with setters that return the model for
 * chaining.
 */
package com.syrino.android.models.component.generic

import com.syrino.android.extensions.isNotNull
import com.syrino.android.models.component.BaseComponentModel

class ImageBoxModel : BaseComponentModel<ImageBoxModel>()
{
    var imageUrl: String? = null
        private set
    var isVideo = false
        private set

    /**
     * Checks only for null, so an empty URL still counts as an image.
     */
    fun hasImage() = imageUrl.isNotNull()

    fun setImageUrl(imageUrl: String): ImageBoxModel
    {
        this.imageUrl = imageUrl
        return this
    }

    fun setIsVideo(isVideo: Boolean): ImageBoxModel
    {
        this.isVideo = isVideo
        return this
    }

}
