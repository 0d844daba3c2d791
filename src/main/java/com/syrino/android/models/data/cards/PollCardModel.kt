/*
 * Abstract base for poll cards. Each subclass supplies its own background color. setupPollInfoText
 * fills a TextComponent with the vote count followed by the shared location-and-date text, passing
 * the mode through to getLegacyLocationAndDateText.
 */
package com.syrino.android.models.data.cards

import com.syrino.android.R
import com.syrino.android.extensions.getPluralTemplate
import com.syrino.android.models.data.FeedCard
import com.syrino.android.views.component.generic.TextComponent

abstract class PollCardModel(card: FeedCard) : FeedCardModel(card)
{
    fun setupPollInfoText(component: TextComponent)
    {
        setupLegacyPollInfoText(component, 0)
    }

    @Deprecated("This is only to be used by legacy populators")
    fun setupLegacyPollInfoText(component: TextComponent, mode: Int)
    {
        // 121 and 120 are text style ids
        component
                .setStyle(if (card.isAnyPollType("continuous")) 121 else 120)
                .setAlignment(1)
                .withDefaultLeftRightMargins()
                .withTopMarginRes(R.dimen.pixel_2dp)
                .model
                .setText(buildPollInfoText(mode))
    }

    private fun buildPollInfoText(mode: Int): String
    {
        // For a totalResponse of 12, the plural form for 12 is chosen and formatted with 12, then
        // a space and the location/date text are appended.
        return getPluralTemplate(R.plurals.x_votes_with_bullet_template, card.totalResponse, card.totalResponse) + " " + getLegacyLocationAndDateText(mode)
    }

    abstract fun getBackgroundColor(): Int
}
