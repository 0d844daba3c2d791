/*
 * Poll card model that takes its background color directly from the card's pollColor.
 */
package com.syrino.android.models.data.cards

import com.syrino.android.models.data.FeedCard

class PollMultipleChoiceCardModel(card: FeedCard) : PollCardModel(card)
{
    override fun getBackgroundColor(): Int
    {
        return card.pollColor
    }
}
