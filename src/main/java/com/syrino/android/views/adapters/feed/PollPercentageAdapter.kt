/*
 * Renders poll-percentage cards in the feed by pairing each PollPercentageCardModel with a
 * PollPercentageCompositeComponent. Holder creation builds the component once with an empty model,
 * creates its view and sets up its child components, then wraps it in a view holder. Binding later
 * only swaps the card model in and re-renders, so RecyclerView can reuse one component across many
 * cards as holders are recycled.
 */
package com.syrino.android.views.adapters.feed

import android.view.ViewGroup
import com.syrino.android.extensions.inflater
import com.syrino.android.models.component.content.feed.PollCompositeModel
import com.syrino.android.models.component.content.feed.PollPercentageCompositeModel
import com.syrino.android.models.data.cards.FeedCardModel
import com.syrino.android.models.data.cards.PollPercentageCardModel
import com.syrino.android.views.adapters.ComponentViewDelegateAdapter
import com.syrino.android.views.component.composite.feed.PollPercentageCompositeComponent
import com.syrino.android.views.holders.ComponentViewHolder

class PollPercentageAdapter
    : ComponentViewDelegateAdapter<PollPercentageCardModel,FeedCardModel, PollPercentageCompositeComponent>()
{
    override fun onCreateViewHolder(parent: ViewGroup) : ComponentViewHolder<PollPercentageCompositeComponent>
    {
        val adapter = PollPercentageCompositeComponent(PollPercentageCompositeModel())
        adapter.createView(parent.inflater, parent)
        adapter.onSetupComponents()
        return adapter.wrapInVH() as ComponentViewHolder<PollPercentageCompositeComponent>
    }

    // Claims only PollPercentageCardModel items; the list and position are not consulted.
    override fun isForViewType(item: FeedCardModel, items: List<FeedCardModel>, position: Int) : Boolean = item is PollPercentageCardModel

    override fun onActualBindViewHolder(item: PollPercentageCardModel, component: PollPercentageCompositeComponent)
    {
        (component.model as PollCompositeModel<PollPercentageCardModel>).cardModel = item
        // Runs after the card is stored on the model so the render shows the newly bound card.
        component.renderAndPopulate()
    }
}
