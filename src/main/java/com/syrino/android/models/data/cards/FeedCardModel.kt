/*
 * Wraps one FeedCard and derives display values from it: the location-and-date line, the card
 * height and the minimum card height. Each value has a default entry point that calls a legacy
 * variant with mode 0; legacy callers pass other modes (1 or 2) to change the result. The provider
 * context is a lateinit field filled by setContext, setLegacyContext or the legacy constructor,
 * and getContext throws if it is read before one of these runs. Setters return this so calls can
 * be chained.
 */
package com.syrino.android.models.data.cards

import android.view.ViewGroup
import com.syrino.android.R
import com.syrino.android.extensions.getDp
import com.syrino.android.extensions.getStringTemplate
import com.syrino.android.models.configs.Config
import com.syrino.android.models.data.Community
import com.syrino.android.models.data.FeedCard
import com.syrino.android.models.utils.StringUtil
import com.syrino.android.presenters.time.DateTimeFormat
import com.syrino.android.presenters.time.TimeKeeper
import com.syrino.android.providers.FeedProviderContext
import com.syrino.android.views.component.generic.TextComponent
import com.syrino.android.views.fragments.MBFragment
import java.util.concurrent.TimeUnit

open class FeedCardModel(val card: FeedCard) : BaseCardModel()
{
    /**
     * Holds the same object that setContext last received; a later setContext call replaces it.
     */
    private lateinit var context: FeedProviderContext

    @Deprecated("This constructor is only used for legacy Populators, for backwards compatibility")
    constructor(card: FeedCard, fragment: MBFragment) : this(card)
    {
        setLegacyContext(fragment)
    }

    fun getContext(): FeedProviderContext
    {
        return context
    }

    protected fun getLocationAndDateText(): String
    {
        return getLegacyLocationAndDateText(0)
    }

    /**
     * Builds the optional location plus separator first, then the date part. For example, a
     * location with a post created earlier gives the truncated location, " • ", then the relative
     * creation time.
     */
    protected fun getLegacyLocationAndDateText(mode: Int): String
    {
        val template = StringBuilder()

        // Feature 10 controls whether the location is shown
        if (card.hasLocation() && Community.current().isFeatureEnabled(10))
        {
            template.append(StringUtil.truncateTextWithEllipsis(card.location, LOCATION_LENGTH_LIMIT))
            template.append(" " + '\u2022' + " ") // Adds a dot
        }

        when
        {
            // Legacy mode 2 shows no date
            mode == 2 ->
            {
                // At this point the template holds either nothing or the location plus the
                // three-character separator " • ", so removing 3 characters strips only the
                // separator. With no location, the result is an empty string.
                if (!template.isBlank()) // if built text not blank, remove dot in it
                    template.setLength(template.length - 3)
            }
            // Only mode 1 shows an article's updatedAt. In mode 0, articles fall through to the
            // edit or creation branches below. Mode 2 is checked first, so it wins for articles
            // too.
            card.post.isType("article") && mode == 1 ->
                template.append(getStringTemplate(R.string.updated_template, TimeKeeper.getInstance().formatISO8601AsLocalTime(DateTimeFormat.LOCALIZABLE_WEEK_MONTH_DAY, card.feedData.post.updatedAt)))
            // Posts edited at least five minutes after creation show the edit time
            !card.feedData.post.lastEditedAt.isBlank() && TimeKeeper.getDateDiff(card.feedData.post.createdAt, card.feedData.post.lastEditedAt, TimeUnit.MILLISECONDS) >= 5 * 60 * 1000L ->
                template.append(getStringTemplate(R.string.updated_template, TimeKeeper.getInstance().getRelativeDeltaString(card.feedData.post.lastEditedAt)))
            else ->
                template.append(TimeKeeper.getInstance().getRelativeDeltaString(card.feedData.post.createdAt))
        }

        return template.toString()
    }

    fun setContext(context: FeedProviderContext): FeedCardModel
    {
        this.context = context

        return this
    }

    @Deprecated("This method is only used for legacy Populators, for backwards compatibility")
    fun setLegacyContext(fragment: MBFragment): FeedCardModel
    {
        // Fragments that do not implement FeedProviderContext get the no-op
        // EMPTY_PROVIDER_CONTEXT, so the lateinit field is always set.
        if (fragment is FeedProviderContext)
            setContext(fragment)
        else
            setContext(EMPTY_PROVIDER_CONTEXT)

        return this
    }

    fun setupLocationAndDate(textComponent: TextComponent)
    {
        setupLegacyLocationAndDate(textComponent, 0)
    }

    @Deprecated("This is only to be used by legacy populators")
    fun setupLegacyLocationAndDate(textComponent: TextComponent, mode: Int)
    {
        // 120 and 121 are text style ids
        textComponent
                .setStyle(if (card.hasDarkBackground() && !card.post.isType("article")) 120 else 121)
                .model
                .setText(getLegacyLocationAndDateText(mode))
                .markDirty()
    }

    val cardHeight: Int get()
    {
        return getLegacyCardHeight(0)
    }

    @Deprecated("This is only to be used by legacy populators")
    fun getLegacyCardHeight(mode: Int): Int
    {
        // A tip counts as lacking a usable image when the image is missing or cropped.
        val isTipTypeWithNotAvailableImage = card.post.isType("tip") && (!card.isImageAvailable() || card.hasCroppedImage())
        // For example, a tip with an available, uncropped image gets the fixed height in mode 0
        // and WRAP_CONTENT in mode 1. Articles and events always wrap content.
        val wrapContent = isTipTypeWithNotAvailableImage ||
                mode == 1 ||
                card.post.isAnyOfTypes("article", "event")

        return if (wrapContent) ViewGroup.LayoutParams.WRAP_CONTENT else getDp(FIXED_CARD_HEIGHT)
    }

    val cardMinimumHeight: Int get()
    {
        return getLegacyCardMinimumHeight(0)
    }

    @Deprecated("This is only to be used by legacy populators")
    fun getLegacyCardMinimumHeight(mode: Int): Int
    {
        // All four conditions must hold. Because mode must be 1, cardMinimumHeight, which passes
        // mode 0, always returns 0.
        return if (card.post.isAnyOfTypes("tip", "event", "article") &&
                card.isImageAvailable() &&
                !card.hasCroppedImage() &&
                mode == 1)
            getDp(DETAIL_IMAGE_CARD_MIN_HEIGHT)
        else
            0
    }

    companion object
    {
        // Maximum length passed to StringUtil.truncateTextWithEllipsis for the location.
        const val LOCATION_LENGTH_LIMIT = 25
        // These are dimension resource ids, not pixel values; getDp resolves them when a height is
        // requested.
        const val FIXED_CARD_HEIGHT           = R.dimen.pixel_562dp
        const val DETAIL_IMAGE_CARD_MIN_HEIGHT = R.dimen.pixel_400dp

        /**
         * Used only for backwards compatibility with the legacy FeedCardPopulators
         *
         */
        @Deprecated("This is only used for legacy Populators, for backwards compatibility")
        object EMPTY_PROVIDER_CONTEXT : FeedProviderContext
        {
            override val contentContainerHeight: Int
                get() = Config.getScreenHeight()

            // This callback and every one below do nothing, so legacy cards can call them without
            // a real provider.
            override fun notifyItemChanged(item: FeedCardModel)
            {
            }

            override fun notifyDataSetChanged()
            {
            }

            override fun enableScrollParentInterceptTouchEvent(enable: Boolean)
            {
            }

            override fun onCommentButtonClicked(cardModel: FeedCardModel)
            {
            }

            override fun onMoreButtonClicked(cardModel: FeedCardModel)
            {
            }
        }
    }
}
