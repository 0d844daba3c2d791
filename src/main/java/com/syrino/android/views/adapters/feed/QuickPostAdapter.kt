/*
 * Binds quick post cards in the feed to a reusable QuickPostCompositeComponent. One component is
 * built per view holder with a fresh QuickPostCompositeModel, its view created and its children
 * set up before it is wrapped. Each bind stores the QuickPostCardModel on that model and calls
 * renderAndPopulate to redraw with it.
 */
package com.syrino.android.views.adapters.feed

import android.view.ViewGroup
import com.syrino.android.extensions.inflater
import com.syrino.android.models.component.content.feed.QuickPostCompositeModel
import com.syrino.android.models.data.cards.FeedCardModel
import com.syrino.android.models.data.cards.QuickPostCardModel
import com.syrino.android.views.adapters.ComponentViewDelegateAdapter
import com.syrino.android.views.component.composite.feed.QuickPostCompositeComponent
import com.syrino.android.views.holders.ComponentViewHolder

class QuickPostAdapter
    : ComponentViewDelegateAdapter<QuickPostCardModel, FeedCardModel, QuickPostCompositeComponent>()
{
    override fun onCreateViewHolder(parent: ViewGroup) : ComponentViewHolder<QuickPostCompositeComponent>
    {
        val adapter = QuickPostCompositeComponent(QuickPostCompositeModel())
        adapter.createView(parent.inflater, parent)
        adapter.onSetupComponents()
        return adapter.wrapInVH() as ComponentViewHolder<QuickPostCompositeComponent>
    }

    // Selected purely by the item's runtime type.
    override fun isForViewType(item: FeedCardModel, items: List<FeedCardModel>, position: Int) : Boolean = item is QuickPostCardModel

    override fun onActualBindViewHolder(item: QuickPostCardModel, component: QuickPostCompositeComponent)
    {
        (component.model as QuickPostCompositeModel).cardModel = item
        // Comes after the cardModel assignment so rendering uses the new card.
        component.renderAndPopulate()
    }
}
