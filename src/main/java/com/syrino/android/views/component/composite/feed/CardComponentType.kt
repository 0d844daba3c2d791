/*
 * Source-retained annotation whose companion holds the string keys under which a feed card's
 * shared subcomponents are stored.
 */
package com.syrino.android.views.component.composite.feed

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Retention(AnnotationRetention.SOURCE)
annotation class CardComponentType
{
  companion object
  {
    const val ACTION_BAR = "action_bar"
    const val ACTION_TEXT = "action_text"
    const val ATTRIBUTION_TITLE = "attribution_title"
    const val TAGS = "tags"
  }
}
