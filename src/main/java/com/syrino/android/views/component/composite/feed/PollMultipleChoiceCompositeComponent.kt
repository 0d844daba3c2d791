/*
 * Builds a feed card that holds one multiple choice poll by filling two hooks of
 * PollCompositeComponent. createPollComponent supplies a PollMultipleChoiceComponent with a fresh,
 * empty model. renderPollComponent takes a component and lays it out at full weight, routes its
 * votes back to onVoteSubmitted, shows it, and fills its model from this card's model.
 */
package com.syrino.android.views.component.composite.feed

import android.view.ViewGroup
import android.widget.LinearLayout
import com.syrino.android.models.component.content.feed.PollMultipleChoiceCompositeModel
import com.syrino.android.models.component.content.feed.PollMultipleChoiceModel
import com.syrino.android.models.json.data.ChoiceData
import com.syrino.android.presenters.callbacks.MNBiConsumer
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.component.content.feed.PollMultipleChoiceComponent

/**
 * Component class for a card with multiple choice polls
 */
class PollMultipleChoiceCompositeComponent(
    model : PollMultipleChoiceCompositeModel
) : PollCompositeComponent(model)
{
    override fun createPollComponent() : BaseComponent<*, *> =
        PollMultipleChoiceComponent(PollMultipleChoiceModel())

    override fun renderPollComponent(component : BaseComponent<*, *>)
    {
        // A component of any other type is removed instead of configured, so only the type built
        // by createPollComponent is rendered.
        if (component !is PollMultipleChoiceComponent)
        {
            component.removeView()
            return
        }

        // Give the poll component full weight in its parent layout.
        component.rootView.apply{
            // If params already exist they are cast to LinearLayout.LayoutParams, so the parent
            // must be a LinearLayout. New params fill both dimensions with weight 1.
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

        // The listener drops the first argument and passes only the chosen ChoiceData on.
        // markDirty comes last so it flags the model after the card data has been copied in.
        component
            .setOnVoteListener(MNBiConsumer{_, choice : ChoiceData -> onVoteSubmitted(choice)})
            .showView()
            .model.populateFromCardModel(model.cardModel).markDirty()
    }
}
