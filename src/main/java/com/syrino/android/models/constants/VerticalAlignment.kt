/*
 * Defines three integer alignment codes, top, center and bottom, numbered 0 to 2.
 */
package com.syrino.android.models.constants

import kotlin.annotation.AnnotationRetention

@Retention(AnnotationRetention.SOURCE)
annotation class VerticalAlignment
{
    companion object {
        const val TOP = 0
        const val CENTER = 1
        const val BOTTOM = 2
    }
}
