/*
 * Builds a feed card that holds one percentage poll by filling the two PollCompositeComponent
 * hooks. The first hook creates a PollPercentageComponent with an empty model. The second takes
 * that component, stretches it to weight 1, sends its votes to onVoteSubmitted, shows it, and
 * loads the card model into it.
 */
package com.syrino.android.views.component.composite.feed

import android.view.ViewGroup
import android.widget.LinearLayout
import com.syrino.android.models.component.content.feed.PollPercentageCompositeModel
import com.syrino.android.models.component.content.feed.PollPercentageModel
import com.syrino.android.models.json.data.ChoiceData
import com.syrino.android.presenters.callbacks.MNBiConsumer
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.component.content.feed.PollPercentageComponent

/**
 * Component class for a card with percentage polls
 */
class PollPercentageCompositeComponent(
    model : PollPercentageCompositeModel
) : PollCompositeComponent(model)
{
    override fun createPollComponent() : BaseComponent<*, *> = PollPercentageComponent(PollPercentageModel())

    override fun renderPollComponent(component : BaseComponent<*,*>)
    {
        // If the component is not a PollPercentageComponent it is removed and gets no listener or
        // data.
        if(component  !is PollPercentageComponent)
        {
            component.removeView()
            return
        }

        // Give the poll component full weight in its parent layout.
        component.rootView.apply{
            // The else branch casts the existing params and assumes a LinearLayout parent. Fresh
            // params match the parent in both directions with weight 1.
            if (layoutParams == null)
            {
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    1f
                )
            }
            else
            {
                (layoutParams as LinearLayout.LayoutParams).weight = 1f
            }
        }

        // Only the ChoiceData argument of the vote callback is used. The model is populated from
        // this card's model before markDirty is called on it.
        component
            .setOnVoteListener(MNBiConsumer{_, choice : ChoiceData -> onVoteSubmitted(choice)})
            .showView()
            .model.populateFromCardModel(model.cardModel).markDirty()
    }
}
