/*
 * Gives the string bundle kinds that lint accepts wherever @BundleType is applied: internal or
 * external, single or multiple. EMPTY is the empty string, and source retention keeps the
 * annotation out of compiled code.
 */
package com.syrino.android.models.constants

import androidx.annotation.StringDef

@Retention(AnnotationRetention.SOURCE)
@StringDef(
    BundleType.EMPTY,
    BundleType.INTERNAL_SINGLE,
    BundleType.INTERNAL_MULTIPLE,
    BundleType.EXTERNAL_SINGLE,
    BundleType.EXTERNAL_MULTIPLE
)
annotation class BundleType {
    companion object {
        const val EMPTY = ""
        const val INTERNAL_SINGLE = "internal_single"
        const val INTERNAL_MULTIPLE = "internal_multiple"
        const val EXTERNAL_SINGLE = "external_single"
        const val EXTERNAL_MULTIPLE = "external_multiple"
    }
}
