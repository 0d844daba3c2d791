/*
 * Tab keys as lowercase strings in a @StringDef set; "new" and "top" equal SortType.NEW and
 * SortType.TOP, so a String from either set passes an equality test against the other.
 */
package com.syrino.android.models.constants

import androidx.annotation.StringDef

@Retention(AnnotationRetention.SOURCE)
@StringDef(
    TabType.YOURS,
    TabType.ALL,
    TabType.UPCOMING,

    TabType.NEW,
    TabType.NEWEST,
    TabType.TOP,

    TabType.NEARBY,
)
annotation class TabType {
    companion object {
        const val YOURS = "yours"
        const val ALL = "all"
        const val UPCOMING = "upcoming"
        const val NEW = "new"
        const val NEWEST = "newest"
        const val TOP = "top"
        const val NEARBY = "nearby"
    }
}
