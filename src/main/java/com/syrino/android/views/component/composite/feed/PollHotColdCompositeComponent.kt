/*
 * Poll card that uses a hot-cold voting widget. createPollComponent supplies the widget, and
 * renderPollComponent wires each vote to onVoteSubmitted, shows the widget and fills its model
 * from the card model.
 */
package com.syrino.android.views.component.composite.feed

import com.syrino.android.models.component.content.feed.PollHotColdCompositeModel
import com.syrino.android.models.component.content.feed.PollHotColdModel
import com.syrino.android.models.json.data.ChoiceData
import com.syrino.android.presenters.callbacks.MNBiConsumer
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.component.content.feed.PollHotColdComponent

class PollHotColdCompositeComponent(
  model: PollHotColdCompositeModel
) : PollCompositeComponent(model)
{
  override fun createPollComponent(): BaseComponent<*, *>
  {
    return PollHotColdComponent(PollHotColdModel())
  }

  override fun renderPollComponent(component: BaseComponent<*, *>)
  {
    // Any other component type is removed from view rather than rendered.
    if (component is PollHotColdComponent)
    {
      // The result of showView is cast back to PollHotColdComponent to reach its model, which is
      // then marked dirty.
      component.setOnVoteListener(MNBiConsumer { _, choice: ChoiceData ->
        onVoteSubmitted(choice)
      }).showView().let {
        (it as PollHotColdComponent).model.populateFromCardModel(this.model.cardModel).markDirty()
      }
    }
    else
    {
      component.removeView()
    }
  }
}
