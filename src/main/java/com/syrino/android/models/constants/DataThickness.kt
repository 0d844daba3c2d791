/*
 * Defines three ordered thickness levels, numbered 0 to 2.
 */
package com.syrino.android.models.constants

@Retention(AnnotationRetention.SOURCE)
annotation class DataThickness
{
    companion object
    {
        const val TINY = 0
        const val THIN = 1
        const val THICK = 2
    }
}
