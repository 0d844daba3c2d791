/*
 * Defines a source-only annotation whose companion holds four integer codes for purchase
 * categories.
 */
package com.syrino.android.views.fragments.settings

@Retention(AnnotationRetention.SOURCE)
private annotation class Type
{
  companion object
  {
    const val UPCOMING_CHARGES = 0
    const val ACTIVE_SUBSCRIPTIONS = 1
    const val ONE_TIME_PURCHASES = 2
    const val FREE_PURCHASES = 3
  }
}
