/*
 * Names the HTML attribute keys as lowercase strings, so attribute lookups compare against one
 * shared spelling; @StringDef lets lint check String parameters annotated @HtmlAttrs.
 */
package com.syrino.android.models.constants

import androidx.annotation.StringDef

@Retention(AnnotationRetention.SOURCE)
@StringDef(
    HtmlAttrs.ALT,
    HtmlAttrs.CLASS,
    HtmlAttrs.DATA_VIDEO_ID,
    HtmlAttrs.DATA_ASSET_ID,
    HtmlAttrs.ID,
    HtmlAttrs.HREF,
    HtmlAttrs.SRC,
    HtmlAttrs.STYLE,
    HtmlAttrs.TYPE,
)
annotation class HtmlAttrs {
    companion object {
        const val NONE = ""

        const val ALT = "alt"
        const val CLASS = "class"
        const val ID = "id"
        /**
         * Custom data- attribute names, spelled with hyphens exactly as they appear in markup.
         */
        const val DATA_VIDEO_ID = "data-video-id"
        const val DATA_ASSET_ID = "data-asset-id"
        const val HREF = "href"
        const val SRC = "src"
        const val STYLE = "style"
        const val TYPE = "type"
    }
}
