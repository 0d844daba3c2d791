/*
 * Product kinds as capitalized strings; comparison is case-sensitive, so "network" would not equal
 * NETWORK.
 */
package com.syrino.android.models.constants

import androidx.annotation.StringDef

@Retention(AnnotationRetention.SOURCE)
@StringDef(
    ProductType.EMPTY,

    ProductType.NETWORK,
    ProductType.CIRCLE,
    ProductType.COURSE,
)
annotation class ProductType {
    companion object {
        const val EMPTY = ""
        const val NETWORK = "Network"
        const val CIRCLE = "Circle"
        const val COURSE = "Course"
    }
}
