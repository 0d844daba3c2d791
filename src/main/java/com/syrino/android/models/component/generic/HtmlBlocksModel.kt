/*
 * Holds HTML content plus optional truncation settings: a height in pixels and a see-more label.
 * Blank content, a blank label and a null height each count as unset. The default setters fill the
 * height from the pixel_400dp dimension and the label from the see_more_arrow string.
 */
package com.syrino.android.models.component.generic

import androidx.annotation.DimenRes
import androidx.annotation.Dimension
import androidx.annotation.StringRes
import com.syrino.android.R
import com.syrino.android.extensions.getDimen
import com.syrino.android.extensions.getString
import com.syrino.android.extensions.getStringTemplate
import com.syrino.android.extensions.isNotNull
import com.syrino.android.models.component.BaseComponentModel

class HtmlBlocksModel : BaseComponentModel<HtmlBlocksModel>()
{
    var htmlContent: String = ""
        private set
    var truncationHeight: Int? = null
        private set
    var seeMoreText: String = ""
        private set

    fun hasHtmlContent(): Boolean = htmlContent.isNotBlank()

    fun setHtmlContent(html: String): HtmlBlocksModel = this.apply {
        this.htmlContent = html
    }

    fun hasTruncationHeight(): Boolean = truncationHeight.isNotNull()

    /**
     * Stores the value as given; the resource-based setters convert through getDimen before
     * reaching here.
     */
    fun setTruncationHeight(@Dimension(unit = Dimension.PX) heightDp: Int): HtmlBlocksModel = this.apply {
        this.truncationHeight = heightDp
    }

    fun setTruncationHeightRes(@DimenRes dimenRes: Int): HtmlBlocksModel =
        setTruncationHeight(getDimen(dimenRes))

    fun setDefaultTruncationHeight(): HtmlBlocksModel =
        setTruncationHeight(getDimen(R.dimen.pixel_400dp))

    fun hasSeeMoreText(): Boolean = seeMoreText.isNotBlank()

    fun setSeeMoreText(text: String): HtmlBlocksModel = this.apply {
        this.seeMoreText = text
    }

    fun setSeeMoreText(@StringRes stringId: Int): HtmlBlocksModel = setSeeMoreText(getStringTemplate(stringId))

    /**
     * Has no declared return type; it returns the model from the String overload.
     */
    fun setDefaultSeeMoreText() = setSeeMoreText(getString(R.string.see_more_arrow))
}
