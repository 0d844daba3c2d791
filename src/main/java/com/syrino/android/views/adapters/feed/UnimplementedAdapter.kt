/*
 * Supplies a placeholder row for feed items: it accepts any FeedCardModel, inflates
 * adapter_unimplemented, and sets a fixed message on the holder's text view whatever the item
 * holds.
 */
package com.syrino.android.views.adapters.feed

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.hannesdorfmann.adapterdelegates3.AbsListItemAdapterDelegate
import com.syrino.android.R
import com.syrino.android.extensions.inflate
import com.syrino.android.models.data.cards.FeedCardModel
import com.syrino.android.views.ui.CustomTextView

class UnimplementedAdapter : AbsListItemAdapterDelegate<FeedCardModel, FeedCardModel, UnimplementedAdapter.UnimplementedViewHolder>()
{
    /**
     * Returns true for every item and position, so this delegate matches anything it is asked
     * about.
     */
    override fun isForViewType(item: FeedCardModel, items: List<FeedCardModel>, position: Int) : Boolean = true

    override fun onCreateViewHolder(parent: ViewGroup) : UnimplementedViewHolder
    {
        val view = parent.inflate(R.layout.adapter_unimplemented)
        return UnimplementedViewHolder(view)
    }

    override fun onBindViewHolder(item: FeedCardModel, holder: UnimplementedViewHolder, payloads: List<Any>)
    {
        holder.unimplementedTextView.text = "Can't render Item type!"
    }

    class UnimplementedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    {
        /**
         * Looked up once when the holder is created, so each bind reuses the reference.
         */
        val unimplementedTextView: CustomTextView = itemView.findViewById(R.id.unimplemented_text_view)
    }
}
