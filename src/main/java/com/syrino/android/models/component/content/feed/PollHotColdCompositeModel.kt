/*
 * Poll composite with PollHotColdCardModel fixed as its card model type.
 */
package com.syrino.android.models.component.content.feed

import com.syrino.android.models.data.cards.PollHotColdCardModel

class PollHotColdCompositeModel: PollCompositeModel<PollHotColdCardModel>()
