/*
 * Shows PollHotColdCardModel feed items with a PollHotColdCompositeComponent. Each view holder
 * gets its own component, which creates its view in the parent and sets up its subcomponents
 * before being wrapped in a holder. Binding only swaps in the card model and re-renders;
 * ComponentViewDelegateAdapter decides when onActualBindViewHolder runs.
 */
package com.syrino.android.views.adapters.feed

import android.view.ViewGroup
import com.syrino.android.extensions.inflater
import com.syrino.android.models.component.content.feed.PollCompositeModel
import com.syrino.android.models.component.content.feed.PollHotColdCompositeModel
import com.syrino.android.models.data.cards.FeedCardModel
import com.syrino.android.models.data.cards.PollHotColdCardModel
import com.syrino.android.views.adapters.ComponentViewDelegateAdapter
import com.syrino.android.views.component.composite.feed.PollHotColdCompositeComponent
import com.syrino.android.views.holders.ComponentViewHolder

class PollHotColdAdapter
    : ComponentViewDelegateAdapter<PollHotColdCardModel, FeedCardModel, PollHotColdCompositeComponent>()
{
    override fun onCreateViewHolder(parent : ViewGroup): ComponentViewHolder<PollHotColdCompositeComponent>
    {
        val component = PollHotColdCompositeComponent(PollHotColdCompositeModel())
        // The steps run in this order: the view is created in the parent, then the components are
        // set up, then the component is wrapped in a holder.
        component.createView(parent.inflater, parent)
        component.onSetupComponents()
        return component.wrapInVH()
    }

    override fun isForViewType(item : FeedCardModel, items : List<FeedCardModel>, position : Int): Boolean
    {
        return item is PollHotColdCardModel
    }

    // The model is cast to PollCompositeModel of this card type and its cardModel replaced on each
    // bind, so a recycled component renders the new poll.
    override fun onActualBindViewHolder(item : PollHotColdCardModel, component : PollHotColdCompositeComponent)
    {
        (component.model as PollCompositeModel<PollHotColdCardModel>).cardModel = item
        component.renderAndPopulate()
    }
}
