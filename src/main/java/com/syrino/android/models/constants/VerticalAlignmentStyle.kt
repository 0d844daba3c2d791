/*
 * Repeats the codes of VerticalAlignment, so values from either compare equal.
 */
package com.syrino.android.models.constants

import kotlin.annotation.AnnotationRetention

@Retention(AnnotationRetention.SOURCE)
annotation class VerticalAlignmentStyle
{
    companion object {
        const val TOP = 0
        const val CENTER = 1
        const val BOTTOM = 2
    }
}
