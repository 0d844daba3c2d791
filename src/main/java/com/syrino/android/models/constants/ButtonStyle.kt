/*
 * Defines integer codes for button looks and maps each code to a background, text and stroke
 * color, a bottom margin, a text appearance and an all-caps flag. Each lookup is a separate `when`
 * over the same codes, so a caller styling one button passes the same code to every lookup. Codes
 * with COMMUNITY in the name read `Community.current().secondaryColor` in at least one slot, on
 * every call. Codes with SPACE in the name take the caller's `overrideColor` in at least one slot.
 * Codes no `when` knows get the placeholder color, a zero margin, a default text style and no
 * caps.
 */
package com.syrino.android.models.constants

import androidx.annotation.ColorInt
import androidx.annotation.Px
import androidx.annotation.StyleRes
import com.syrino.android.R
import com.syrino.android.extensions.getColor
import com.syrino.android.extensions.getDimen
import com.syrino.android.models.data.Community

/**
 * Marks `Int` parameters that carry one of the companion's codes; with SOURCE retention it is
 * dropped after compilation and does not limit which `Int` is passed, so unknown values reach the
 * `else` branches.
 */
@Retention(AnnotationRetention.SOURCE)
annotation class ButtonStyle
{
    /**
     * The same marker, for parameters that take one of the codes below.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class Style

    // Every code here is distinct, which each `when` below relies on: two equal codes would make
    // the later branch unreachable.
    companion object
    {
        /** Solid Fill Buttons */
        const val DISABLED = 600
        // Community fills take their background from the current community and use white text with
        // no stroke.
        const val FILL_COMMUNITY = 100
        const val FILL_SPACE = 101
        const val FILL_GREY_5 = 130
        // These two fill codes sit outside the 100s range that holds the other fill codes.
        const val FILL_C17 = 11017
        const val FILL_C25 = 11025

        // The white fills paint a white background, except ALPHA_10, which uses `white_alpha10`
        // with white text. None has a stroke, and all get a zero bottom margin.
        const val FILL_WHITE_ALPHA_10 = 125
        const val FILL_WHITE_C12 = 120
        const val FILL_WHITE_C17 = 121
        const val FILL_WHITE_SPACE = 122
        const val FILL_WHITE_COMMUNITY = 123
        const val FILL_WHITE_G4 = 124

        /** Outline Buttons */
        const val OUTLINE_COMMUNITY = 200
        const val OUTLINE_SPACE = 201

        // The outline codes have a transparent background and a stroke that matches the text
        // color. OUTLINE_G6_FILL is the exception: it fills with `grey_8` and draws `grey_6` text
        // over a `grey_6` stroke.
        const val OUTLINE_C17 = 210
        const val OUTLINE_G6 = 212
        const val OUTLINE_G6_FILL = 213
        const val OUTLINE_WHITE = 214

        // Transparent background and no stroke, with `grey_5` text.
        const val TRANSPARENT_GREY_5 = 140

        /** Plain Link Buttons */
        const val LINK_DEFAULT = 300
        const val LINK_COMMUNITY = 301

        /** Navigation Buttons */
        const val NAVIGATION = 400
        const val NAVIGATION_SECONDARY = 401
        const val NAVIGATION_POST = 402

        /** Sheet Buttons */
        const val ACTION_SINGLE_GREY_1 = 510
        const val ACTION_SINGLE_GREY_5 = 511

        /** Legacy Buttons */
        const val LEGACY_FIXED_TITLE_LEFT_BUTTON = 701
        const val LEGACY_FIXED_TITLE_RIGHT_BUTTON_LIGHT = 702
        const val LEGACY_FIXED_TITLE_RIGHT_BUTTON_DARK = 703

        // Transparent and strokeless; its text color is the caller's `overrideColor`, and it uses
        // the smaller `TextStyle4_White_Medium` appearance.
        const val PRODUCT_LIST_POPUP_RIGHT_BUTTON_SPACE = 800
        // Semi-transparent white background (`white_alpha15`) with `grey_7` text and no stroke.
        const val PROFILE_FOLLOW_BUTTON = 810

        // Returns a resolved color int, not a resource id. Only FILL_SPACE reads `overrideColor`.
        // Without `@JvmStatic`, Java callers reach this through the companion instance. When
        // `overrideColor` is omitted, its default is fetched again on each call.
        @ColorInt
        fun getBgColor(
            @ButtonStyle style: Int,
            @ColorInt overrideColor: Int = getColor(R.color.placeholder)
        ): Int
        {
            // Most non-fill codes fall to transparent here, so their look comes from text and
            // stroke color alone.
            return when (style)
            {
                FILL_COMMUNITY ->
                {
                    // Read at call time, so a result cached by the caller goes stale if the
                    // current community changes.
                    Community.current().secondaryColor
                }

                FILL_SPACE ->
                {
                    // Example: `getBgColor(FILL_SPACE, c)` returns `c`, while
                    // `getBgColor(FILL_SPACE)` returns the placeholder color.
                    overrideColor
                }

                FILL_GREY_5 ->
                {
                    getColor(R.color.grey_5)
                }

                FILL_C17 ->
                {
                    getColor(R.color.color_17)
                }

                FILL_C25 ->
                {
                    getColor(R.color.color_25)
                }

                // The five FILL_WHITE codes share a white background and differ only in
                // `getTextColor`.
                FILL_WHITE_C12 ->
                {
                    getColor(R.color.white)
                }

                FILL_WHITE_C17 ->
                {
                    getColor(R.color.white)
                }

                FILL_WHITE_SPACE ->
                {
                    getColor(R.color.white)
                }

                FILL_WHITE_COMMUNITY ->
                {
                    getColor(R.color.white)
                }

                FILL_WHITE_G4 ->
                {
                    getColor(R.color.white)
                }

                // Sheet action buttons draw no background, and their text carries the look.
                ACTION_SINGLE_GREY_1 ->
                {
                    getColor(R.color.transparent)
                }

                ACTION_SINGLE_GREY_5 ->
                {
                    getColor(R.color.transparent)
                }

                OUTLINE_COMMUNITY ->
                {
                    getColor(R.color.transparent)
                }

                OUTLINE_SPACE ->
                {
                    getColor(R.color.transparent)
                }

                OUTLINE_C17 ->
                {
                    getColor(R.color.transparent)
                }

                OUTLINE_G6 ->
                {
                    getColor(R.color.transparent)
                }

                // The only outline code with an opaque fill.
                OUTLINE_G6_FILL ->
                {
                    getColor(R.color.grey_8)
                }

                OUTLINE_WHITE ->
                {
                    getColor(R.color.transparent)
                }

                NAVIGATION ->
                {
                    getColor(R.color.transparent)
                }

                NAVIGATION_SECONDARY ->
                {
                    getColor(R.color.transparent)
                }

                NAVIGATION_POST ->
                {
                    getColor(R.color.transparent)
                }

                LEGACY_FIXED_TITLE_LEFT_BUTTON ->
                {
                    getColor(R.color.transparent)
                }

                LEGACY_FIXED_TITLE_RIGHT_BUTTON_LIGHT ->
                {
                    getColor(R.color.transparent)
                }

                LEGACY_FIXED_TITLE_RIGHT_BUTTON_DARK ->
                {
                    getColor(R.color.transparent)
                }

                // DISABLED is transparent here; in `getTextColor` it gets muted `grey_5` text.
                DISABLED ->
                {
                    getColor(R.color.transparent)
                }

                FILL_WHITE_ALPHA_10 ->
                {
                    getColor(R.color.white_alpha10)
                }

                TRANSPARENT_GREY_5 ->
                {
                    getColor(R.color.transparent)
                }

                LINK_DEFAULT ->
                {
                    getColor(R.color.transparent)
                }

                LINK_COMMUNITY ->
                {
                    getColor(R.color.transparent)
                }

                PRODUCT_LIST_POPUP_RIGHT_BUTTON_SPACE ->
                {
                    getColor(R.color.transparent)
                }

                // The only code whose background is `white_alpha15`.
                PROFILE_FOLLOW_BUTTON ->
                {
                    getColor(R.color.white_alpha15)
                }

                else ->
                {
                    // Any unlisted `Int` lands here, as in the other two color lookups.
                    getColor(R.color.placeholder)
                }
            }
        }

        // Text colors pair with `getBgColor` per code, for example `FILL_WHITE_C17` gives white on
        // white background with `color_17` text. `@JvmStatic` makes this callable from Java as a
        // static method.
        @ColorInt
        @JvmStatic
        fun getTextColor(
            @ButtonStyle style: Int,
            @ColorInt overrideColor: Int = getColor(R.color.placeholder)
        ): Int
        {
            return when (style)
            {
                FILL_COMMUNITY ->
                {
                    getColor(R.color.white)
                }

                FILL_SPACE ->
                {
                    getColor(R.color.white)
                }

                FILL_GREY_5 ->
                {
                    getColor(R.color.white)
                }

                FILL_C17 ->
                {
                    getColor(R.color.white)
                }

                FILL_C25 ->
                {
                    getColor(R.color.white)
                }

                FILL_WHITE_C12 ->
                {
                    getColor(R.color.color_12)
                }

                FILL_WHITE_C17 ->
                {
                    getColor(R.color.color_17)
                }

                FILL_WHITE_SPACE ->
                {
                    // FILL_WHITE_SPACE keeps a fixed white background, so only its text takes the
                    // override. Passing no override leaves placeholder-colored text on white.
                    overrideColor
                }

                FILL_WHITE_COMMUNITY ->
                {
                    // With white backgrounds, the community color moves to the text, the reverse
                    // of FILL_COMMUNITY.
                    Community.current().secondaryColor
                }

                FILL_WHITE_G4 ->
                {
                    getColor(R.color.grey_4)
                }

                // The two sheet codes differ only in text color and matching text appearance.
                ACTION_SINGLE_GREY_1 ->
                {
                    getColor(R.color.grey_1)
                }

                ACTION_SINGLE_GREY_5 ->
                {
                    getColor(R.color.grey_5)
                }

                OUTLINE_COMMUNITY ->
                {
                    Community.current().secondaryColor
                }

                OUTLINE_SPACE ->
                {
                    overrideColor
                }

                OUTLINE_C17 ->
                {
                    getColor(R.color.color_17)
                }

                OUTLINE_G6 ->
                {
                    getColor(R.color.grey_6)
                }

                OUTLINE_G6_FILL ->
                {
                    getColor(R.color.grey_5)
                }

                OUTLINE_WHITE ->
                {
                    getColor(R.color.white)
                }

                NAVIGATION ->
                {
                    getColor(R.color.grey_1)
                }

                NAVIGATION_SECONDARY ->
                {
                    getColor(R.color.grey_5)
                }

                NAVIGATION_POST ->
                {
                    getColor(R.color.white)
                }

                LEGACY_FIXED_TITLE_LEFT_BUTTON ->
                {
                    getColor(R.color.grey_5)
                }

                LEGACY_FIXED_TITLE_RIGHT_BUTTON_LIGHT ->
                {
                    getColor(R.color.white)
                }

                LEGACY_FIXED_TITLE_RIGHT_BUTTON_DARK ->
                {
                    getColor(R.color.grey_1)
                }

                // Disabled text uses the same `grey_5` as the secondary navigation and left legacy
                // codes.
                DISABLED ->
                {
                    getColor(R.color.grey_5)
                }

                FILL_WHITE_ALPHA_10 ->
                {
                    getColor(R.color.white)
                }

                TRANSPARENT_GREY_5 ->
                {
                    getColor(R.color.grey_5)
                }

                // Plain links differ only by text color: `color_25` here and the community color
                // for LINK_COMMUNITY.
                LINK_DEFAULT ->
                {
                    getColor(R.color.color_25)
                }

                LINK_COMMUNITY ->
                {
                    Community.current().secondaryColor
                }

                PRODUCT_LIST_POPUP_RIGHT_BUTTON_SPACE ->
                {
                    overrideColor
                }

                PROFILE_FOLLOW_BUTTON ->
                {
                    getColor(R.color.grey_7)
                }

                else ->
                {
                    // Unknown codes get placeholder text as well as a placeholder background.
                    getColor(R.color.placeholder)
                }
            }
        }

        // Returns a color for the stroke. Only the six outline codes return a non-transparent
        // value here.
        @ColorInt
        fun getStrokeColor(
            @ButtonStyle style: Int,
            @ColorInt overrideColor: Int = getColor(R.color.placeholder)
        ): Int
        {
            return when (style)
            {
                // Fill, sheet, navigation, legacy, link and other codes all draw a transparent
                // stroke.
                FILL_COMMUNITY ->
                {
                    getColor(R.color.transparent)
                }

                FILL_SPACE ->
                {
                    getColor(R.color.transparent)
                }

                FILL_GREY_5 ->
                {
                    getColor(R.color.transparent)
                }

                FILL_C17 ->
                {
                    getColor(R.color.transparent)
                }

                FILL_C25 ->
                {
                    getColor(R.color.transparent)
                }

                FILL_WHITE_C12 ->
                {
                    getColor(R.color.transparent)
                }

                FILL_WHITE_C17 ->
                {
                    getColor(R.color.transparent)
                }

                FILL_WHITE_SPACE ->
                {
                    getColor(R.color.transparent)
                }

                FILL_WHITE_COMMUNITY ->
                {
                    getColor(R.color.transparent)
                }

                FILL_WHITE_G4 ->
                {
                    getColor(R.color.transparent)
                }

                ACTION_SINGLE_GREY_1 ->
                {
                    getColor(R.color.transparent)
                }

                ACTION_SINGLE_GREY_5 ->
                {
                    getColor(R.color.transparent)
                }

                // The stroke reads the community color again, so text and border match only while
                // the current community stays the same between the two calls.
                OUTLINE_COMMUNITY ->
                {
                    Community.current().secondaryColor
                }

                OUTLINE_SPACE ->
                {
                    // Example: `OUTLINE_SPACE` with override `c` gives a transparent background,
                    // text `c` and stroke `c`, so the same override should be passed to both
                    // `getTextColor` and this function.
                    overrideColor
                }

                OUTLINE_C17 ->
                {
                    getColor(R.color.color_17)
                }

                OUTLINE_G6 ->
                {
                    getColor(R.color.grey_6)
                }

                // Stroke is `grey_6` while the text is `grey_5`, so this code's border and label
                // differ.
                OUTLINE_G6_FILL ->
                {
                    getColor(R.color.grey_6)
                }

                OUTLINE_WHITE ->
                {
                    getColor(R.color.white)
                }

                NAVIGATION ->
                {
                    getColor(R.color.transparent)
                }

                NAVIGATION_SECONDARY ->
                {
                    getColor(R.color.transparent)
                }

                NAVIGATION_POST ->
                {
                    getColor(R.color.transparent)
                }

                LEGACY_FIXED_TITLE_LEFT_BUTTON ->
                {
                    getColor(R.color.transparent)
                }

                LEGACY_FIXED_TITLE_RIGHT_BUTTON_LIGHT ->
                {
                    getColor(R.color.transparent)
                }

                LEGACY_FIXED_TITLE_RIGHT_BUTTON_DARK ->
                {
                    getColor(R.color.transparent)
                }

                DISABLED ->
                {
                    getColor(R.color.transparent)
                }

                FILL_WHITE_ALPHA_10 ->
                {
                    getColor(R.color.transparent)
                }

                TRANSPARENT_GREY_5 ->
                {
                    getColor(R.color.transparent)
                }

                LINK_DEFAULT ->
                {
                    getColor(R.color.transparent)
                }

                LINK_COMMUNITY ->
                {
                    getColor(R.color.transparent)
                }

                PRODUCT_LIST_POPUP_RIGHT_BUTTON_SPACE ->
                {
                    getColor(R.color.transparent)
                }

                PROFILE_FOLLOW_BUTTON ->
                {
                    getColor(R.color.transparent)
                }

                else ->
                {
                    // Unknown codes get a visible placeholder stroke, unlike every listed
                    // non-outline code.
                    getColor(R.color.placeholder)
                }
            }
        }

        // Returns a pixel value from `getDimen`. Eleven codes (the two main fills, FILL_C25, all
        // six outlines and the two main navigation codes) get `pixel_10dp`; all others, including
        // FILL_GREY_5, FILL_C17 and every FILL_WHITE code, get 0.
        @Px
        @JvmStatic
        fun getBottomMargin(@ButtonStyle style: Int): Int
        {
            return when (style)
            {
                FILL_COMMUNITY -> getDimen(R.dimen.pixel_10dp)

                FILL_SPACE -> getDimen(R.dimen.pixel_10dp)

                OUTLINE_COMMUNITY -> getDimen(R.dimen.pixel_10dp)

                OUTLINE_SPACE -> getDimen(R.dimen.pixel_10dp)

                OUTLINE_C17 -> getDimen(R.dimen.pixel_10dp)

                OUTLINE_G6 -> getDimen(R.dimen.pixel_10dp)

                OUTLINE_G6_FILL -> getDimen(R.dimen.pixel_10dp)

                OUTLINE_WHITE -> getDimen(R.dimen.pixel_10dp)

                FILL_C25 -> getDimen(R.dimen.pixel_10dp)

                NAVIGATION -> getDimen(R.dimen.pixel_10dp)

                NAVIGATION_SECONDARY -> getDimen(R.dimen.pixel_10dp)

                else -> 0
            }
        }

        // Returns a style resource id, not a color. Unlike the color lookups, unknown codes fall
        // back to a real style rather than a placeholder.
        @StyleRes
        fun getTextAppearance(@ButtonStyle style: Int): Int
        {
            return when (style)
            {
                ACTION_SINGLE_GREY_1 ->
                {
                    R.style.TextStyle3_Grey1_Bold_Center
                }

                ACTION_SINGLE_GREY_5 ->
                {
                    R.style.TextStyle3_Grey5_Bold_Center
                }

                NAVIGATION ->
                {
                    R.style.TextStyle2_Grey1_Regular_Center
                }

                NAVIGATION_SECONDARY ->
                {
                    R.style.SecondaryNavigationText
                }

                NAVIGATION_POST ->
                {
                    R.style.TextStyle3_White_Regular
                }

                LEGACY_FIXED_TITLE_LEFT_BUTTON ->
                {
                    R.style.TextStyle3_Grey5_Medium
                }

                LEGACY_FIXED_TITLE_RIGHT_BUTTON_LIGHT ->
                {
                    R.style.TextStyle3_White_Medium
                }

                LEGACY_FIXED_TITLE_RIGHT_BUTTON_DARK ->
                {
                    R.style.TextStyle3_Grey1_Medium
                }

                DISABLED ->
                {
                    R.style.TextStyle3_Grey5_Medium
                }

                PRODUCT_LIST_POPUP_RIGHT_BUTTON_SPACE ->
                {
                    R.style.TextStyle4_White_Medium
                }

                else ->
                {
                    // Shared by all fill, outline and link codes and by PROFILE_FOLLOW_BUTTON. Its
                    // white text color is overridden in practice only when callers also apply
                    // `getTextColor`.
                    R.style.TextStyle3_White_Medium
                }
            }
        }

        // True only for the two sheet codes and the three legacy codes; every other value, known
        // or not, yields false.
        fun isTextAllCaps(@ButtonStyle style: Int): Boolean
        {
            return when(style)
            {
                ACTION_SINGLE_GREY_1 -> true

                ACTION_SINGLE_GREY_5 -> true

                LEGACY_FIXED_TITLE_LEFT_BUTTON -> true

                LEGACY_FIXED_TITLE_RIGHT_BUTTON_LIGHT -> true

                LEGACY_FIXED_TITLE_RIGHT_BUTTON_DARK -> true

                else -> false
            }
        }
    }
}
