/*
 * Lists lowercase HTML element names, plus the DOM node name of text nodes, as string constants
 * for matching parsed nodes; @StringDef lets lint check String parameters annotated @HtmlTags
 * against the listed values.
 */
package com.syrino.android.models.constants

import androidx.annotation.StringDef

@Retention(AnnotationRetention.SOURCE)
@StringDef(
    HtmlTags.TEXT,

    HtmlTags.BLOCK_QUOTE,
    HtmlTags.BOLD,
    HtmlTags.HEADER_1,
    HtmlTags.HEADER_2,
    HtmlTags.HEADER_3,
    HtmlTags.PARAGRAPH,
    HtmlTags.PRE_FORMATTED,

    HtmlTags.BREAK,
    HtmlTags.STRONG,
    HtmlTags.ITALIC,
    HtmlTags.EMPHASIS,
    HtmlTags.STRIKE,

    HtmlTags.ANCHOR,
    HtmlTags.SPAN,
    HtmlTags.DIVISION,

    HtmlTags.IMAGE,

    HtmlTags.HORIZONTAL_RULE,
    HtmlTags.ORDERED_LIST,
    HtmlTags.UNORDERED_LIST,
    HtmlTags.LIST_ITEM,
)
annotation class HtmlTags {
    companion object {
        const val NONE = ""

        /**
         * "#text" is the DOM node name given to text nodes, not an element tag.
         */
        const val TEXT = "#text"

        const val BLOCK_QUOTE = "blockquote"
        /**
         * BOLD and STRONG, like ITALIC and EMPHASIS, are separate values, so a check for one does
         * not match the other.
         */
        const val BOLD = "b"
        const val HEADER_1 = "h1"
        const val HEADER_2 = "h2"
        const val HEADER_3 = "h3"
        const val PARAGRAPH = "p"
        const val PRE_FORMATTED = "pre"

        const val BREAK = "br"
        const val STRONG = "strong"
        const val ITALIC = "i"
        const val EMPHASIS = "em"
        const val STRIKE = "strike"

        const val ANCHOR = "a"
        const val SPAN = "span"
        const val DIVISION = "div"

        const val IMAGE = "img"

        const val HORIZONTAL_RULE = "hr"

        const val ORDERED_LIST = "ol"
        const val UNORDERED_LIST = "ul"
        const val LIST_ITEM = "li"
    }
}
