/*
 * Poll composite with PollMultipleChoiceCardModel fixed as its card model type.
 */
package com.syrino.android.models.component.content.feed

import com.syrino.android.models.data.cards.PollMultipleChoiceCardModel

class PollMultipleChoiceCompositeModel: PollCompositeModel<PollMultipleChoiceCardModel>()
