/*
 * Shows the cheer, comment and more buttons under a feed card and handles their clicks. The cheer
 * listener is attached once in onInitializeLayout, while the more and comment listeners and all
 * button colours are set in onRenderLayout. Counts and icons are refreshed in onPopulateView. A
 * cheer click toggles the cheer through ContentProcessor, and actionInFlight lets only one request
 * run at a time.
 */
package com.syrino.android.views.component.content.feed

import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.IntDef
import com.syrino.android.R
import com.syrino.android.extensions.paintColor
import com.syrino.android.extensions.getColor
import com.syrino.android.models.component.content.feed.ActionBarModel
import com.syrino.android.models.data.Community
import com.syrino.android.presenters.ContentProcessor
import com.syrino.android.presenters.network.Analytics
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.navigation.FragmentNavigator
import com.syrino.android.views.ui.IconView
import com.syrino.android.views.ui.IconWithCountView
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention
import timber.log.Timber

/**
 * Component displaying the action bar for a card in the feed
 *
 * @param model data model representing the component
 */
class ActionBarComponent(
    model : ActionBarModel
) : BaseComponent<ActionBarComponent, ActionBarModel>(model) {
    /**
     * Source-only int constants checked by lint, so style stays a plain Int; any value other than
     * DARK gets the light colours in the getters below.
     */
    @Retention(AnnotationRetention.SOURCE)
    @IntDef(
        Style.LIGHT,
        Style.DARK
    )
    annotation class Style {
        companion object {
            const val LIGHT = 0
            const val DARK = 1
        }
    }

    @Style
    private var style: Int = Style.LIGHT

    /**
     * Set when a cheer or uncheer request is sent and cleared by resetAfterAction or
     * handleActionError; while true, further cheer clicks return at once, so a double tap cannot
     * send two opposite requests.
     */
    private var actionInFlight: Boolean = false

    override fun getLayoutResource(): Int =
        R.layout.component_action_bar

    override fun onInitializeLayout(view: View)
    {
        view.findViewById<IconWithCountView>(R.id.cheer_button)
                .setOnClickListener {
                    if (actionInFlight) return@setOnClickListener
                    actionInFlight = true

                    // The current cheer state picks the direction: a cheered card sends an
                    // uncheer, otherwise a cheer, each with its own analytics label.
                    if (model.hasCheered()) {
                        Analytics.sendGAEvent("user_gesture_interaction", "button_pressed", "post_uncheer")
                        ContentProcessor.unCheerPost(FragmentNavigator.getCurrentFragment(), model.feedCardModel.card, {
                            resetAfterAction()
                        }, { handleActionError(it) })
                        // Repopulated right after the request is issued, without waiting for its
                        // callback, and again by the callback when it returns.
                        onPopulateView()
                    } else {
                        Analytics.sendGAEvent("user_gesture_interaction", "button_pressed", "post_cheer")
                        ContentProcessor.cheerPost(FragmentNavigator.getCurrentFragment(), model.feedCardModel.card, {
                            resetAfterAction()
                        }, { handleActionError(it) })
                        onPopulateView()
                    }
                }
    }

    override fun onRenderLayout()
    {
        this.rootView
            .findViewById<IconView>(R.id.more_button)
            .setOnClickListener { model.feedCardModel.getContext().onMoreButtonClicked(model.feedCardModel) }

        this.rootView
                .findViewById<IconWithCountView>(R.id.comment_button)
                .setOnClickListener { model.feedCardModel.getContext().onCommentButtonClicked(model.feedCardModel) }

        // Only the more button gets the background colour: grey_5 in DARK, white otherwise.
        this.rootView.findViewById<IconView>(R.id.more_button).paintColor(getBackgroundColor())

        this.rootView.findViewById<IconWithCountView>(R.id.comment_button)
            .setColor(getCommentColor())

        this.rootView.findViewById<IconWithCountView>(R.id.cheer_button)
            .setColor(getCheerColor())
    }

    /**
     * Counts and filled or outlined icons follow hasCommented and hasCheered; only the cheer
     * colour is refreshed here, while the comment colour is set only during render.
     */
    override fun onPopulateView()
    {
        this.rootView.findViewById<IconWithCountView>(R.id.comment_button)
            .apply {
            setCount(model.getCommentCount())
            setIcon(if (model.hasCommented()) R.drawable.comment_fill_24
                        else R.drawable.comment_24)
        }

        this.rootView.findViewById<IconWithCountView>(R.id.cheer_button)
            .apply {
            setCount(model.getCheerCount())
            setIcon(if (model.hasCheered()) R.drawable.cheer_fill_24
                        else R.drawable.cheer_24)
            setColor(getCheerColor())
        }
    }

    /**
     * Updates the style of the component
     */
    @JvmOverloads
    fun setStyle(@Style style : Int, reRender: Boolean = false) : ActionBarComponent {
        // Colours are read mainly during renderLayout, so without reRender the new style fully shows
        // up at the next render.
        this.style = style
        if (reRender) {
            renderLayout()
        }
        return this
    }

    /**
     * Success path for a cheer toggle: redraw first, then release the in-flight guard so the next
     * click is accepted.
     */
    private fun resetAfterAction() {
        onPopulateView()
        actionInFlight = false
    }

    /**
     * Error path: logs the message at debug level, repopulates from the model and releases the
     * guard, as resetAfterAction does.
     */
    private fun handleActionError(e: CommandError) {
        Timber.d(e.message)
        onPopulateView()
        actionInFlight = false
    }

    @ColorInt
    private fun getBackgroundColor() = when (style) {
        Style.DARK -> getColor(R.color.grey_5)
        else -> getColor(R.color.white)
    }

    /**
     * In DARK, a commented card uses the current community's secondary colour and an uncommented
     * one grey_5; LIGHT always uses white.
     */
    @ColorInt
    private fun getCommentColor() = when (style) {
        Style.DARK -> {
            if(model.hasCommented()) Community.current().secondaryColor
            else getColor(R.color.grey_5)
        }
        else -> getColor(R.color.white)
    }

    /**
     * Same rule as getCommentColor, keyed on hasCheered instead.
     */
    @ColorInt
    private fun getCheerColor() = when (style) {
        Style.DARK -> if (model.hasCheered()) Community.current().secondaryColor else getColor(R.color.grey_5)
        else -> getColor(R.color.white)
    }
}
