/*
 * Renders an AdvertisementCardModel in the feed as a horizontal carousel and reports impressions
 * for the ads shown in it. Each holder builds its RecyclerComponent and AdvertisementCardAdapter
 * once. Each bind sets that adapter, loads the card's models, fixes the height, installs a
 * horizontal LinearLayoutManager and renders. A scroll listener, added only on a holder's first
 * bind, infers scroll direction from changes in the first visible position whenever scroll state
 * changes. On every scroll, it passes each visible ad with its child view, that direction and the
 * screen width to ImpressionsTracker.
 */
package com.syrino.android.views.adapters.feed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hannesdorfmann.adapterdelegates3.AbsListItemAdapterDelegate
import com.syrino.android.R
import com.syrino.android.extensions.inflate
import com.syrino.android.models.component.generic.RecyclerModel
import com.syrino.android.models.configs.Config
import com.syrino.android.models.data.FeedCard
import com.syrino.android.models.data.Post
import com.syrino.android.models.data.cards.AdvertisementCardModel
import com.syrino.android.models.data.cards.FeedCardModel
import com.syrino.android.models.json.data.PostData
import com.syrino.android.presenters.impressions.ImpressionsTracker
import com.syrino.android.views.adapters.AdvertisementCardAdapter
import com.syrino.android.views.component.generic.RecyclerComponent
import com.syrino.android.views.utils.ViewHelper

class AdvertisementAdapter
    : AbsListItemAdapterDelegate<AdvertisementCardModel, FeedCardModel, AdvertisementAdapter.AdvertisementViewHolder>()
{
    override fun onCreateViewHolder(parent : ViewGroup): AdvertisementViewHolder
    {
        val v = parent.inflate(R.layout.component_recycler)
        return AdvertisementViewHolder(v)
    }

    override fun isForViewType(item : FeedCardModel, items : List<FeedCardModel>, position : Int): Boolean
    {
        // Only AdvertisementCardModel entries of the mixed feed list are claimed; other card types
        // fall to other delegates.
        return item is AdvertisementCardModel
    }

    override fun onBindViewHolder(model : AdvertisementCardModel, viewHolder : AdvertisementViewHolder, payloads : List<Any>)
    {
        val holder = viewHolder
        val recyclerComponent = holder.recyclerComponent
        // The same adapter is set again on every bind, and updateModels then replaces its content
        // with this card's.
        recyclerComponent.setAdapter(holder.adapter)
        holder.adapter.updateModels(model.card)

        // This dimension is used as the carousel's fixed height.
        val detailsPadding = ViewHelper.getDimen(R.dimen.pixel_370dp)
        recyclerComponent.model.setFixedHeight(detailsPadding)

        val context = holder.recyclerComponent.rootView.context
        // A fresh horizontal, non-reversed layout manager is built on every bind, including
        // rebinds of a recycled holder.
        recyclerComponent.setLayoutManager(LinearLayoutManager(
            context,
            RecyclerView.HORIZONTAL,
            false
        ))

        // Without the flag, each rebind of a recycled holder would add another listener, and every
        // impression would be reported once per listener. Because the listener reads the adapter
        // through the holder, the single listener stays valid for whatever card the holder is
        // bound to.
        if(!holder.scrollListenerAdded)
        {
            recyclerComponent.addScrollListener(AdvertisementScrollListener(holder))
            holder.scrollListenerAdded = true
        }

        recyclerComponent.applySunkEdges(R.id.ad_layout)

        recyclerComponent.renderAndPopulate()
    }

    class AdvertisementViewHolder(itemView : View)
        : RecyclerView.ViewHolder(itemView)
    {
        val recyclerComponent = RecyclerComponent(RecyclerModel())
        val adapter = AdvertisementCardAdapter(FeedCard(Post(PostData())))
        /**
         * Set true once the scroll listener is attached and never reset.
         */
        var scrollListenerAdded = false

        init
        {
            recyclerComponent.attachRootView(itemView, LayoutInflater.from(itemView.context))
        }
    }

    private class AdvertisementScrollListener(private val viewHolder : AdvertisementViewHolder)
        : RecyclerView.OnScrollListener()
    {
        /**
         * This starts false, so scrolls before the first scroll-state change are reported as not
         * scrolling up.
         */
        private var scrollingUp = false
        /**
         * Starting at -1 means the first state change with a visible position of 0 or more sets
         * scrollingUp to false.
         */
        private var lastFirstPosition = -1
        override fun onScrollStateChanged(recyclerView : RecyclerView, newState : Int)
        {
            super.onScrollStateChanged(recyclerView, newState)

            // The !! throws if the recycler has no layout manager when scroll state changes.
            val layout = (recyclerView.layoutManager as LinearLayoutManager?)!!
            val firstPosition = layout.findFirstVisibleItemPosition()

            // Equal positions leave the direction unchanged. For example, moving from first
            // position 2 to 4 sets scrollingUp to false, and moving from 4 to 1 sets it to true.
            if(firstPosition > lastFirstPosition)
            {
                scrollingUp = false
            }
            else if(firstPosition < lastFirstPosition)
            {
                scrollingUp = true
            }

            lastFirstPosition = firstPosition
        }

        override fun onScrolled(recyclerView : RecyclerView, dx: Int, dy: Int)
        {
            val layout = (recyclerView.layoutManager as LinearLayoutManager?)!!
            val firstPosition = layout.findFirstVisibleItemPosition()
            val lastPosition = layout.findLastVisibleItemPosition()
            val screenWidth = Config.getScreenWidth()

            val adapter = viewHolder.recyclerComponent.getAdapter() as AdvertisementCardAdapter

            for(modelPosition in firstPosition .. lastPosition)
            {
                // Visible positions at or beyond the adapter's current item count are skipped.
                if(adapter.itemCount <= modelPosition)
                    continue

                val item = adapter.getItem(modelPosition)
                // getChildAt counts attached children, not adapter positions. With first visible 3
                // and position 5, the child at index 2 is used.
                val child = recyclerView.getChildAt(modelPosition - firstPosition)

                if(item != null && child != null)
                {
                    ImpressionsTracker.getInstance().setImpressionForAdvertisementPrompt(item, child, scrollingUp, screenWidth)
                }
            }
        }
    }
}
