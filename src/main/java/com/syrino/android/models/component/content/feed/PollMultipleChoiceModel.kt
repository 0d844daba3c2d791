package com.syrino.android.models.component.content.feed

/**
 * Poll model of a multiple-choice poll: each choice with its share of the votes.
 */
class PollMultipleChoiceModel : PollModel<PollMultipleChoiceModel>()
