/*
 * Holds user role strings as inlined constants under a source-retained annotation.
 */
package com.syrino.android.models.constants

import kotlin.annotation.AnnotationRetention

@Retention(AnnotationRetention.SOURCE)
annotation class UserRole
{
    companion object {
        const val NONE = ""
        const val MODERATOR = "moderator"
        const val HOST = "host"
    }
}
