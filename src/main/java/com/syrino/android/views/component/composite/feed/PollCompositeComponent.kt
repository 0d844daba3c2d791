/*
 * Abstract poll feed card built from the shared card parts plus a poll body. onSetupComponents
 * creates and inflates every part once. onPopulateView clears the container and re-adds the parts
 * in order: action text, attribution title, optional top spacer, title text, vote info, poll
 * widget, optional bottom spacer, tags and action bar. Subclasses supply the widget through
 * createPollComponent and fill it in renderPollComponent. onVoteSubmitted blocks repeat votes and
 * re-renders the card after a successful answer.
 */
package com.syrino.android.views.component.composite.feed

import com.syrino.android.R
import com.syrino.android.extensions.layoutInflater
import com.syrino.android.models.component.content.feed.PollCompositeModel
import com.syrino.android.models.component.generic.TextModel
import com.syrino.android.models.data.FeedCard
import com.syrino.android.models.data.User
import com.syrino.android.models.data.cards.PollCardModel
import com.syrino.android.models.json.data.ChoiceData
import com.syrino.android.presenters.ContentController
import com.syrino.android.presenters.ContentProcessor
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.component.generic.DividerComponent
import com.syrino.android.views.component.generic.TextComponent
import com.syrino.android.views.dialogs.LoadingDialog
import com.syrino.android.views.navigation.FragmentNavigator
import com.syrino.android.views.utils.DialogHelper

abstract class PollCompositeComponent(
  model: PollCompositeModel<out PollCardModel>
) : FeedCardCompositeComponent<PollCompositeComponent, PollCompositeModel<out PollCardModel>>(model)
{
  /**
   * Set in onSetupComponents; reading these before it runs throws.
   */
  private lateinit var topBodySpacer: DividerComponent
  private lateinit var bodyTextComponent: TextComponent
  private lateinit var pollVoteInfoComponent: TextComponent
  private lateinit var pollComponent: BaseComponent<*, *>
  private lateinit var bottomBodySpacer: DividerComponent

  /**
   * The container is created first. The other parts are only inflated here and attached later in
   * onPopulateView.
   */
  override fun onSetupComponents()
  {
    val layoutInflater = rootView.layoutInflater

    createAndAddContainer()

    createActionText()
    createAttributionTitle()
    topBodySpacer = DividerComponent.spaceDividerFullWeight().apply { createView(layoutInflater) }
    bodyTextComponent = TextComponent(TextModel()).apply { createView(layoutInflater) }
    pollVoteInfoComponent = TextComponent(TextModel()).apply { createView(layoutInflater) }
    pollComponent = createPollComponent().apply { createView(layoutInflater) }
    bottomBodySpacer = DividerComponent.spaceDividerFullWeight().apply { createView(layoutInflater) }
    createTags()
    createActionBar()
  }

  override fun onPopulateView()
  {
    // Clearing first lets populate run again, as after a vote, without adding the same children
    // twice.
    containerComponent.clearChildren()

    val card = model.cardModel.card
    // Height and minimum height come from the card model and are set before any children are
    // added.
    setHeight(this.model.cardModel.cardHeight)
    setMinimumHeight(this.model.cardModel.cardMinimumHeight)
    // The container's color is taken from the poll card model, then the container is marked dirty.
    containerComponent.setStyle(10)
      .model.setColorFromPoll(model.cardModel).markDirty()

    addActionText()
    addAttributionTitle()

    // Swipe polls get no spacer above or below the body; every other poll type gets both.
    if (!card.isAnyPollType("swipe"))
    {
      containerComponent.addChild(topBodySpacer)
    }

    bodyTextComponent.also {
      it.withDefaultLeftRightMargins()
        .withTopMarginRes(R.dimen.pixel_10dp)
        .setOnClickListener(CardClickConsumer(card))
        .setAlignment(1)
      // The title is rendered as HTML, and its links respond to clicks only when the card allows
      // content clicks.
      it.model.setTextAsHtml(card.postTitle).setHtmlLinkClickEnabled(card.isContentClickEnabled())

      if (card.hasDarkBackground())
      {
        it.setStyle(110)
      }
      else
      {
        it.setStyle(111)
      }
      containerComponent.addChild(it)
    }

    // The card model writes the vote info into this text component itself.
    this.model.cardModel.setupPollInfoText(pollVoteInfoComponent)
    containerComponent.addChild(pollVoteInfoComponent)

    renderPollComponent(pollComponent)
    containerComponent.addChild(pollComponent)

    if (!card.isAnyPollType("swipe"))
    {
      // The weight is reset to full height on every populate, before the bottom spacer is added.
      bottomBodySpacer.model.weight = DIVIDER_FULL_HEIGHT
      containerComponent.addChild(bottomBodySpacer)
    }

    addTags()
    addActionBar()
  }

  /**
   * Tapping the title text selects the card through ContentController and navigates to it.
   */
  private class CardClickConsumer constructor(val card: FeedCard) :
    MNConsumer<TextComponent>
  {
    @Throws(Throwable::class)
    override fun acceptThrows(it: TextComponent)
    {
      ContentController.selectCard(card).go()
    }
  }

  /**
   * Ignored when the current user has already answered this post's poll or a vote is in flight;
   * markBusy sets that guard before the request starts. Both callbacks close the loading dialog
   * and mark the poll idle. Success re-renders and repopulates the card, and failure shows an
   * error dialog.
   */
  protected fun onVoteSubmitted(choice: ChoiceData)
  {
    if (!User.current().hasAnsweredPoll(model.cardModel.card.postId) && !pollComponent.model.isBusy)
    {
      pollComponent.model.markBusy()
      LoadingDialog.showDark()
      ContentProcessor.answerPoll(FragmentNavigator.getCurrentFragment(), model.cardModel.card, choice, MNConsumer {
        LoadingDialog.close()
        pollComponent.model.markIdle()
        renderAndPopulate()
      }, MNConsumer {
        LoadingDialog.close()
        pollComponent.model.markIdle()
        DialogHelper.showErrorDialog(it)
      })
    }
  }

  /**
   * Called on every populate with the widget returned by createPollComponent.
   */
  abstract fun renderPollComponent(component: BaseComponent<*, *>)

  abstract fun createPollComponent(): BaseComponent<*, *>

  /**
   * No separate layout step, because every child is arranged in onPopulateView.
   */
  override fun onRenderLayout()
  {
  }
}
