/*
 * Shows PollMultipleChoiceCardModel feed items with a PollMultipleChoiceCompositeComponent. Each
 * view holder gets its own component, which creates its view in the parent and sets up its
 * subcomponents before being wrapped. Binding only swaps in the card model and re-renders, while
 * ComponentViewDelegateAdapter decides when onActualBindViewHolder runs.
 */
package com.syrino.android.views.adapters.feed

import android.view.ViewGroup
import com.syrino.android.extensions.inflater
import com.syrino.android.models.component.content.feed.PollCompositeModel
import com.syrino.android.models.component.content.feed.PollMultipleChoiceCompositeModel
import com.syrino.android.models.data.cards.FeedCardModel
import com.syrino.android.models.data.cards.PollMultipleChoiceCardModel
import com.syrino.android.views.adapters.ComponentViewDelegateAdapter
import com.syrino.android.views.component.composite.feed.PollMultipleChoiceCompositeComponent
import com.syrino.android.views.holders.ComponentViewHolder

class PollMultipleChoiceAdapter
    : ComponentViewDelegateAdapter<PollMultipleChoiceCardModel, FeedCardModel, PollMultipleChoiceCompositeComponent>()
{
    override fun onCreateViewHolder(parent : ViewGroup): ComponentViewHolder<PollMultipleChoiceCompositeComponent>
    {
        val component = PollMultipleChoiceCompositeComponent(PollMultipleChoiceCompositeModel())
        // The steps run in this order: the view is created, then the components are set up, then
        // the component is wrapped in a holder.
        component.createView(parent.inflater, parent)
        component.onSetupComponents()
        return component.wrapInVH()
    }

    override fun isForViewType(item : FeedCardModel, items : List<FeedCardModel>, position : Int): Boolean
    {
        // Only multiple-choice poll cards are claimed from the mixed feed list.
        return item is PollMultipleChoiceCardModel
    }

    // The model's cardModel is replaced on each bind, so a recycled component shows the newly
    // bound poll after renderAndPopulate.
    override fun onActualBindViewHolder(item : PollMultipleChoiceCardModel, component : PollMultipleChoiceCompositeComponent)
    {
        (component.model as PollCompositeModel<PollMultipleChoiceCardModel>).cardModel = item
        component.renderAndPopulate()
    }
}
