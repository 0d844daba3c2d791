/*
 * Poll composite with PollPercentageCardModel fixed as its card model type.
 */
package com.syrino.android.models.component.content.feed

import com.syrino.android.models.data.cards.PollPercentageCardModel

class PollPercentageCompositeModel: PollCompositeModel<PollPercentageCardModel>()
