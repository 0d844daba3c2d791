/*
 * Describes one piece of media attached to a feed post, either an uploaded file or an embedded
 * link, as a type code plus display texts. Each populate method overwrites the type and the fields
 * it knows about, then returns the model. The companion factories call those methods on a fresh
 * instance, and the is* checks let a view choose a layout from the type code.
 */
package com.syrino.android.models.component.content.feed

import com.syrino.android.R
import com.syrino.android.extensions.getString
import com.syrino.android.extensions.isEqualAny
import com.syrino.android.models.component.BaseComponentModel
import com.syrino.android.models.json.data.AssetData
import com.syrino.android.models.json.data.EmbeddedLinkData
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

class EmbeddedMediaModel : BaseComponentModel<EmbeddedMediaModel>() {
    @MediaType var type = MediaType.LINK
        private set

    var imageUrl: String = ""
        private set

    var title: String = ""
        private set

    var description: String = ""
        private set

    var faviconUrl: String = ""
        private set

    var faviconTitle: String = ""
        private set

    @JvmOverloads
    fun populateFromAsset(asset: AssetData, isPreview: Boolean = false): EmbeddedMediaModel {
        this.type = MediaType.FILE
        this.title = asset.name
        // In preview, the description reads as a file attachment and the model is disabled;
        // otherwise it prompts a tap to download and stays enabled. The image and favicon fields
        // are left unchanged.
        this.description = if (isPreview) getString(R.string.file_attachment_uppercase) else getString(R.string.tap_to_download_uppercase)
        markEnabled(!isPreview)
        return this
    }

    fun populateFromEmbeddedLink(embeddedLink: EmbeddedLinkData): EmbeddedMediaModel {
        // The media type strings map as follows: "video" becomes VIDEO_LINK, "photo" becomes
        // IMAGE, and any other value, including an unknown one, becomes LINK.
        this.type = when (embeddedLink.mediaType) {
            "video" -> MediaType.VIDEO_LINK
            "photo" -> MediaType.IMAGE
            else -> MediaType.LINK
        }

        this.title = embeddedLink.title
        this.imageUrl = embeddedLink.imageUrl
        this.description = embeddedLink.description
        this.faviconUrl = embeddedLink.faviconUrl
        this.faviconTitle = embeddedLink.providerName

        return this
    }

    fun isFile() = type == MediaType.FILE

    /**
     * True for both plain and video links; an IMAGE embed does not count.
     */
    fun isAnyLink() = type.isEqualAny(MediaType.LINK, MediaType.VIDEO_LINK)

    fun isVideoLink() = type == MediaType.VIDEO_LINK

    fun isImage() = type == MediaType.IMAGE

    //region Static Initializers
    companion object {
        fun createFromAsset(asset: AssetData, isPreview: Boolean = false): EmbeddedMediaModel {
            return EmbeddedMediaModel().populateFromAsset(asset, isPreview)
        }

        fun createFromEmbeddedLink(embeddedLink: EmbeddedLinkData): EmbeddedMediaModel {
            return EmbeddedMediaModel().populateFromEmbeddedLink(embeddedLink)
        }
    }
    //endregion

    @Retention(AnnotationRetention.SOURCE)
    annotation class MediaType {
        companion object {
            const val LINK = 0
            const val VIDEO_LINK = 1
            const val IMAGE = 2
            const val FILE = 3
        }
    }
}
