/*
 * Feed card composite with QuickPostCardModel fixed as its card model type.
 */
package com.syrino.android.models.component.content.feed

import com.syrino.android.models.data.cards.QuickPostCardModel

class QuickPostCompositeModel: FeedCardCompositeModel<QuickPostCardModel>()
