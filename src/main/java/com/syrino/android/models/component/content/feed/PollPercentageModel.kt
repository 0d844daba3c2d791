package com.syrino.android.models.component.content.feed

/**
 * Poll model of a percentage poll, where each vote is a value from 0 to 100.
 */
class PollPercentageModel : PollModel<PollPercentageModel>() {
    /**
     * The votes' values averaged by their tallies and rounded; 0 without votes.
     */
    val communityAveragePercentage: Int
        get() = cardModel.card.choices.roundedAverageValue
}
