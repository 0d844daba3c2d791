/*
 * Extends the poll model with a maximum scale value, read from the card's post after the base
 * fields are filled; it is 9 until then.
 */
package com.syrino.android.models.component.content.feed

import com.syrino.android.models.data.cards.PollCardModel

class PollHotColdModel : PollModel<PollHotColdModel>() {
    var maxValue : Int = 9
        private set

    override fun populateFromCardModel(cardModel: PollCardModel): PollHotColdModel {
        super.populateFromCardModel(cardModel)
        maxValue = cardModel.card.feedData.post.maxValue

        return this
    }
}
