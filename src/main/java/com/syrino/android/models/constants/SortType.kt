/*
 * Sort orders as lowercase strings, new or top, plus NONE, all in the @StringDef set.
 */
package com.syrino.android.models.constants

import androidx.annotation.StringDef

@Retention(AnnotationRetention.SOURCE)
@StringDef(
    SortType.NONE,

    SortType.NEW,
    SortType.TOP,
)
annotation class SortType {
    companion object {
        const val NONE = ""

        const val NEW = "new"
        const val TOP = "top"
    }
}
