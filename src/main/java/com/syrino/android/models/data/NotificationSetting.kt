/*
 * Holds one notification option: an id, display label and on/off flag.
 */
package com.syrino.android.models.data

class NotificationSetting(val id: String, val label: String, val flag: Boolean)
