/*
 * Defines what a content provider needs from its host: the container height, plus change
 * notifications for one item or all items.
 */
package com.syrino.android.providers

interface ContentProviderContext<T> {
  val contentContainerHeight: Int
  fun notifyItemChanged(item: T)
  fun notifyDataSetChanged()
}
