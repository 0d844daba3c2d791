/*
 * Base for feed card composites that builds the shared card parts (action text, attribution title,
 * tags and action bar) and lays them into one container. Each part is made by its create method,
 * which inflates it and stores it in a map under a CardComponentType key. The matching add method
 * reads it back, fills it from model.cardModel.card and appends it to containerComponent. So each
 * add call needs its create call to have run first, and createAndAddContainer must run before any
 * add. Styles switch on whether the card has a dark background.
 */
package com.syrino.android.views.component.composite.feed

import com.syrino.android.R
import com.syrino.android.extensions.layoutInflater
import com.syrino.android.models.component.content.feed.ActionBarModel
import com.syrino.android.models.component.content.feed.FeedCardCompositeModel
import com.syrino.android.models.component.content.feed.TagComponentModel
import com.syrino.android.models.component.content.shared.AttributionTitleModel
import com.syrino.android.models.component.generic.ContainerModel
import com.syrino.android.models.component.generic.TextModel
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.component.BaseCompositeComponent
import com.syrino.android.views.component.content.feed.ActionBarComponent
import com.syrino.android.views.component.content.feed.TagComponent
import com.syrino.android.views.component.content.shared.AttributionTitleComponent
import com.syrino.android.views.component.generic.ContainerComponent
import com.syrino.android.views.component.generic.TextComponent

abstract class FeedCardCompositeComponent<C : BaseCompositeComponent<*, *>, M : FeedCardCompositeModel<*>>(model: M) : BaseCompositeComponent<C, M>(model)
{
  companion object
  {
    const val DIVIDER_FULL_HEIGHT = 1f
  }

  /**
   * Resolved on first use, so rootView is read only when a part is first inflated, not at
   * construction.
   */
  private val rootInflater by lazy { rootView.layoutInflater }

  /**
   * Changes the current layout params in place rather than assigning new ones.
   */
  protected fun setHeight(height: Int)
  {
    rootView.layoutParams.height = height
  }

  protected fun setMinimumHeight(minimumHeight: Int)
  {
    rootView.minimumHeight = minimumHeight
  }

  /**
   * Parent of every part the add methods attach; declared var so a subclass can swap it before
   * createAndAddContainer inflates it.
   */
  protected var containerComponent: ContainerComponent = ContainerComponent(ContainerModel())
  /**
   * Each created part is kept under its CardComponentType key; storing a key twice keeps only the
   * latest component.
   */
  private val components: HashMap<String, BaseComponent<*, *>> = hashMapOf()

  /**
   * Inflates the container, makes it fill the parent's height and registers it with this
   * composite; call this before any add method.
   */
  protected fun createAndAddContainer()
  {
    this.containerComponent.let {
      it.createView(rootInflater)
      it.model.setMatchParentHeight(true)
      addComponent(containerComponent)
    }
  }

  protected fun createActionText()
  {
    components.putTextComponent(CardComponentType.ACTION_TEXT)
  }

  /**
   * Throws if createActionText has not run. A blank action text means nothing is added, so the
   * card shows no action line.
   */
  protected fun addActionText()
  {
    components.getTextComponent(CardComponentType.ACTION_TEXT).let {
      val card = model.cardModel.card
      if (card.actionText.isNotBlank())
      {
        // The style id depends only on whether the card background is dark.
        it.setStyle(if (card.hasDarkBackground()) 100 else 101)
          .withDefaultLeftRightMargins()
          .withTopMarginRes(R.dimen.pixel_15dp)
        it.model.setText(card.actionText)
        containerComponent.addChild(it)
      }
    }
  }

  protected fun createAttributionTitle()
  {
    components.putComponent(CardComponentType.ATTRIBUTION_TITLE, AttributionTitleComponent(AttributionTitleModel()))
  }

  /**
   * The title is filled from the card before styling. A dark background selects style 1, otherwise
   * 0.
   */
  protected fun addAttributionTitle()
  {
    (components[CardComponentType.ATTRIBUTION_TITLE] as AttributionTitleComponent).let {
      it.model.updateFromCard(model.cardModel.card)

      if (model.cardModel.card.hasDarkBackground())
      {
        it.setStyle(1)
      }
      else
      {
        it.setStyle(0)
      }

      containerComponent.addChild(it)
    }
  }

  protected fun createTags()
  {
    components.putComponent(CardComponentType.TAGS, TagComponent(TagComponentModel()))
  }

  /**
   * Copies the post's tags into the tag model and passes the background flag so the tags can be
   * drawn to match it.
   */
  protected fun addTags()
  {
    (components[CardComponentType.TAGS] as TagComponent).let {
      it.model.tags = model.cardModel.card.post.tags

      it.withDefaultLeftRightMargins()
        .withTopMarginRes(R.dimen.pixel_10dp)
        .setDarkBackground(model.cardModel.card.hasDarkBackground())


      containerComponent.addChild(it)

    }
  }

  protected fun createActionBar()
  {
    components.putComponent(CardComponentType.ACTION_BAR, ActionBarComponent(ActionBarModel()))
  }

  protected fun addActionBar()
  {
    (components[CardComponentType.ACTION_BAR] as ActionBarComponent).let {
      (it.withTopMarginRes(R.dimen.pixel_10dp) as ActionBarComponent)
        .model.setFeedCardModel(model.cardModel)

      // A dark background selects style 0 here and a light one 1.
      if (model.cardModel.card.hasDarkBackground())
      {
        it.setStyle(0)
      }
      else
      {
        it.setStyle(1)
      }
      containerComponent.addChild(it)
    }
  }

  /**
   * Creates and inflates a fresh TextComponent under the key, replacing any earlier one.
   */
  private fun HashMap<String, BaseComponent<*, *>>.putTextComponent(key: String)
  {
    TextComponent(TextModel())
      .apply { createView(rootInflater) }
      .let {
        this[key] = it
      }
  }

  /**
   * The component is inflated with the root inflater before it is stored, so the add methods
   * receive ready views.
   */
  private fun HashMap<String, BaseComponent<*, *>>.putComponent(key: String, component: BaseComponent<*, *>)
  {
    component.createView(rootInflater)
    this[key] = component
  }

  /**
   * Throws if the key holds nothing or holds a component that is not a TextComponent.
   */
  private fun HashMap<String, BaseComponent<*, *>>.getTextComponent(key: String): TextComponent
  {
    return this[key] as TextComponent
  }
}
