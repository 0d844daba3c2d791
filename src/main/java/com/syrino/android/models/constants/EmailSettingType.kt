/*
 * Defines string keys for email settings; only one key exists.
 */
package com.syrino.android.models.constants

@Retention(AnnotationRetention.SOURCE)
annotation class EmailSettingType
{
    companion object
    {
        const val NOTIFICATION_METHOD = "notification_method"
    }
}
