/*
 * Renders a feed card for a text post, with an optional background image and one attached file or
 * embedded link. onSetupComponents creates and inflates the child components once. Each
 * onPopulateView clears the container, re-applies the card's data to those same children, and adds
 * them back in a fixed top-to-bottom order. The card's dark-background flag picks the container
 * color and the body text style. Whether an image is present decides if the card opens it on tap
 * and how the bottom spacer is sized.
 */
package com.syrino.android.views.component.composite.feed

import com.syrino.android.R
import com.syrino.android.extensions.layoutInflater
import com.syrino.android.models.component.content.feed.EmbeddedMediaModel
import com.syrino.android.models.component.content.feed.QuickPostCompositeModel
import com.syrino.android.models.component.generic.TextModel
import com.syrino.android.presenters.AssetHandler
import com.syrino.android.presenters.ContentController
import com.syrino.android.models.utils.UrlUtil
import com.syrino.android.views.component.content.feed.EmbeddedMediaComponent
import com.syrino.android.views.component.generic.DividerComponent
import com.syrino.android.views.component.generic.TextComponent
import com.syrino.android.views.dialogs.ViewImageDialog
import com.syrino.android.views.navigation.FragmentNavigator
import com.syrino.android.views.utils.ViewHelper

/**
 * Component class for a card with a text-based body
 */
class QuickPostCompositeComponent(
    model : QuickPostCompositeModel
) : FeedCardCompositeComponent<QuickPostCompositeComponent, QuickPostCompositeModel>(model)
{
    /**
     * These are assigned only in onSetupComponents. If onPopulateView ran before it, reading them
     * would throw UninitializedPropertyAccessException.
     */
    private lateinit var topBodySpacer : DividerComponent
    private lateinit var bodyTextComponent : TextComponent
    private lateinit var embeddedMediaComponent : EmbeddedMediaComponent
    private lateinit var bottomBodySpacer : DividerComponent

    override fun onSetupComponents()
    {
        val inflater = rootView.layoutInflater

        createAndAddContainer()
        createActionText()
        createAttributionTitle()
        // Each child view is inflated here once and kept. Later populates only reconfigure these
        // same instances and re-add them.
        topBodySpacer = DividerComponent.spaceDividerFullWeight().also{ it.createView(inflater) }
        bodyTextComponent = TextComponent(TextModel()).also{ it.createView(inflater) }
        embeddedMediaComponent = EmbeddedMediaComponent(EmbeddedMediaModel()).also{ it.createView(inflater) }
        bottomBodySpacer = DividerComponent.spaceDividerFullWeight().also{ it.createView(inflater) }
        createTags()
        createActionBar()
    }

    override fun onPopulateView()
    {
        // Every child is added again below, so clearing first keeps repeated populates from
        // stacking duplicates.
        containerComponent.clearChildren()

        val card = this.model.cardModel.card

        setHeight(model.cardModel.cardHeight)
        setMinimumHeight(model.cardModel.cardMinimumHeight)

        containerComponent.model.setBackgroundImageUrl(card.imageUrl)
        // Without an image the listener is set to null, so a click handler from an earlier
        // populate does not stay attached.
        if (card.isImageAvailable)
        {
            containerComponent.setOnClickListener {
                FragmentNavigator.showDialog(ViewImageDialog.createUsingUrl(card.imageUrl))
            }
        }
        else
        {
            containerComponent.setOnClickListener(null)
        }

        containerComponent.also{
            it.setStyle(10)

            // A dark background gets the transparent container color; every other card gets white.
            if (card.hasDarkBackground())
            {
                it.model.setTransparentColor()
            }
            else
            {
                it.model.setWhiteColor()
            }

            it.renderAndPopulate()
        }

        // The order of these add calls is the visual order: action text, attribution, top spacer,
        // body text, media, bottom spacer, tags, then the action bar.
        addActionText()
        addAttributionTitle()

        containerComponent.addChild(topBodySpacer)

        // add the body text
        bodyTextComponent.also{
            // Links inside the HTML react only when isContentClickEnabled is true. A tap elsewhere
            // on the body selects the card through ContentController.
            it.model.setTextAsHtml(card.postText).setHtmlLinkClickEnabled(card.isContentClickEnabled)
            it.withDefaultLeftRightMargins()
                .setOnClickListener { ContentController.selectCard(card).go() }

            if (card.hasDarkBackground())
            {
                it.setStyle(110)
            }
            else
            {
                it.setStyle(111)
            }
        }
        containerComponent.addChild(bodyTextComponent)

        // add media if necessary/available
        if (card.hasFileAttachment())
        {
            // When a card has both, the file attachment wins over an embedded link. Only the first
            // attachment is shown, and a tap downloads it in the background against the current
            // fragment.
            val attachment = card.firstFileAttachment
            embeddedMediaComponent.also {
                it.model.populateFromAsset(attachment, false).markDirty()
                it.withDefaultLeftRightMargins()
                    .setOnClickListener {
                        AssetHandler.downloadFileInBackground(
                            FragmentNavigator.getCurrentFragment(),
                            attachment
                        )
                    }
                it.toggleShowRemove(true)
            }
        }
        else if (card.hasEmbeddedLink())
        {
            val link = card.embeddedLink
            embeddedMediaComponent.also {
                // The link's url is captured here, so a tap opens the link of the card populated
                // most recently.
                it.model.populateFromEmbeddedLink(link).markDirty()
                it.withDefaultLeftRightMargins()
                    .setOnClickListener { UrlUtil.handleUrl(link.url) }
                it.toggleShowRemove(true)
            }
        }
        else
        {
            // The media component is still added to the container below. In this branch
            // toggleShowRemove(false) is the only call made on it.
            embeddedMediaComponent.toggleShowRemove(false)
        }
        containerComponent.addChild(embeddedMediaComponent)


        // With a background image the bottom spacer gets a fixed height from the pixel_20dp
        // dimension. Without one it gets weight 1, so it takes up leftover card height and pushes
        // tags and the action bar down.
        if (card.isImageAvailable)
        {
            bottomBodySpacer.model.also{
                it.height = ViewHelper.getDimen(R.dimen.pixel_20dp)
            }
        }
        else
        {
            bottomBodySpacer.model.also {
                it.weight = 1f
            }
        }
        containerComponent.addChild(bottomBodySpacer)

        addTags()
        addActionBar()
    }

    /**
     * Nothing is done at this stage; all child layout is set up in onPopulateView.
     */
    override fun onRenderLayout()
    {

    }
}
