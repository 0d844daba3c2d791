/*
 * Lists the int values 0 to 3 that lint accepts wherever this annotation is applied. It has source
 * retention, so it is absent from compiled classes.
 */
package com.syrino.android.models.constants

import androidx.annotation.IntDef

@Retention(AnnotationRetention.SOURCE)
@IntDef(
    AboutLinkType.INFO,
    AboutLinkType.MEMBER_COUNT,
    AboutLinkType.WEBSITE_URL,
    AboutLinkType.LOCATION
)
annotation class AboutLinkType {
    companion object {
        const val INFO = 0
        const val MEMBER_COUNT = 1
        const val WEBSITE_URL = 2
        const val LOCATION = 3
    }
}
