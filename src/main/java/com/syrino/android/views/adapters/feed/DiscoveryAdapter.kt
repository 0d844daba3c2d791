/*
 * Renders a DiscoveryCardModel in the feed as a title row above a horizontal carousel of cards. On
 * bind, it sets the prompt's title and color. Only when the prompt has more does it show the
 * see-more label and install the scroll and click handling for it. It then gives the holder's
 * DiscoveryCardAdapter the current fragment and the card, installs a horizontal layout manager and
 * renders. Edge styling is applied after a 500 ms delay through safePost, with the last flag set
 * when there is nothing more to see.
 */
package com.syrino.android.views.adapters.feed

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hannesdorfmann.adapterdelegates3.AbsListItemAdapterDelegate
import com.syrino.android.R
import com.syrino.android.extensions.inflate
import com.syrino.android.extensions.safePost
import com.syrino.android.models.component.generic.RecyclerModel
import com.syrino.android.models.data.BaseDiscovery
import com.syrino.android.models.data.FeedCard
import com.syrino.android.models.data.Post
import com.syrino.android.models.data.cards.DiscoveryCardModel
import com.syrino.android.models.data.cards.FeedCardModel
import com.syrino.android.models.json.data.PostData
import com.syrino.android.models.utils.StringUtil
import com.syrino.android.views.adapters.DiscoveryCardAdapter
import com.syrino.android.views.component.generic.RecyclerComponent
import com.syrino.android.views.navigation.FragmentNavigator
import com.syrino.android.views.ui.CustomTextView
import com.syrino.android.views.ui.MBRecyclerView
import com.syrino.android.views.utils.DiscoveryViewHelper
import com.syrino.android.views.utils.ViewHelper

class DiscoveryAdapter
    : AbsListItemAdapterDelegate<DiscoveryCardModel, FeedCardModel, DiscoveryAdapter.DiscoveryViewHolder>()
{
    override fun onCreateViewHolder(parent : ViewGroup): DiscoveryViewHolder
    {
        val v = parent.inflate(R.layout.adapter_discovery)
        return DiscoveryViewHolder(v)
    }

    override fun isForViewType(item : FeedCardModel, items : List<FeedCardModel>, position : Int): Boolean
    {
        return item is DiscoveryCardModel
    }

    override fun onBindViewHolder(model : DiscoveryCardModel, viewHolder : DiscoveryViewHolder, payloads : List<Any>)
    {
        val holder = viewHolder
        val prompt = model.card.prompt
        holder.cardsLabelTextView.text = prompt.title
        holder.cardsLabelTextView.setTextColor(prompt.titleColor)

        ViewHelper.toggleViews(prompt.hasMore(), holder.cardsSeeMoreTextView)
        if (prompt.hasMore())
        {
            holder.cardsSeeMoreTextView.text = StringUtil.getString(R.string.see_more_arrow)

            // Scroll listeners are cleared on both branches, so a recycled holder drops the ones
            // from its previous card and rebinds do not stack duplicates.
            holder.recyclerComponent.getRecycler().clearOnScrollListeners()
            DiscoveryViewHelper.addOnScrollListener(holder.cardsTextLayout,
                holder.recyclerComponent.getRecycler(),
                holder.cardsSeeMoreTextView)

            // The prompt is cast to BaseDiscovery only in this branch; a prompt of another type
            // throws ClassCastException here.
            DiscoveryViewHelper.addSeeMoreOnClickListener(holder.cardsTextLayout, prompt as BaseDiscovery)
        }
        else
        {
            holder.recyclerComponent.getRecycler().clearOnScrollListeners()
        }

        // The posted block captures this bind's prompt and runs after 500 ms, passing true as the
        // third argument when the prompt has no more.
        holder.itemView.safePost({
            holder.recyclerComponent.applySunkEdges(R.id.inner_layout, false, !prompt.hasMore())
        }, 500L)

        holder.recyclerComponent.setAdapter(holder.adapter)
        // The adapter is given the fragment that is current at bind time.
        holder.adapter.updateFragment(FragmentNavigator.getCurrentFragment())
        holder.adapter.updateModels(model.card)

        holder.recyclerComponent.setLayoutManager(LinearLayoutManager(
            holder.recyclerComponent.rootView.context,
            RecyclerView.HORIZONTAL,
            false
        ))

        holder.recyclerComponent.renderAndPopulate()
    }

    class DiscoveryViewHolder(itemView : View)
        : RecyclerView.ViewHolder(itemView)
    {
        val cardsTextLayout : FrameLayout = itemView.findViewById(R.id.cards_text_layout)
        val cardsLabelTextView : CustomTextView = itemView.findViewById(R.id.cards_text_view)
        val cardsSeeMoreTextView : CustomTextView = itemView.findViewById(R.id.cards_see_more_text_view)
        val recyclerComponent = RecyclerComponent(RecyclerModel())
        val adapter = DiscoveryCardAdapter(FeedCard(Post(PostData())))

        init
        {
            // The carousel component is attached to the inner MBRecyclerView, not to the whole
            // item view, so the title row stays outside it.
            recyclerComponent.attachRootView(itemView.findViewById<MBRecyclerView>(R.id.cards_recycler_view))
        }
    }
}
