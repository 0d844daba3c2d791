/*
 * Base model that pairs a component with a feed card model of type M; cardModel throws until
 * assigned.
 */
package com.syrino.android.models.component.content.feed

import com.syrino.android.models.component.BaseComponentModel
import com.syrino.android.models.data.cards.FeedCardModel

open class FeedCardCompositeModel<M: FeedCardModel>: BaseComponentModel<FeedCardCompositeModel<M>>() {
    lateinit var cardModel: M
}
