/*
 * Wraps a FeedCardModel for a post's action bar and reads comment and cheer state from its card on
 * each call instead of caching it. setFeedCardModel must run first, because the lateinit field
 * throws when read before it is assigned.
 */
package com.syrino.android.models.component.content.feed

import com.syrino.android.models.component.BaseComponentModel
import com.syrino.android.models.data.cards.FeedCardModel

class ActionBarModel : BaseComponentModel<ActionBarModel>() {
    lateinit var feedCardModel: FeedCardModel
        private set

    fun setFeedCardModel(feedCardModel: FeedCardModel) : ActionBarModel {
        this.feedCardModel = feedCardModel
        return this
    }

    fun hasCommented() = feedCardModel.card.hasCommented
    fun getCommentCount() = feedCardModel.card.totalCommentCount

    fun hasCheered() = feedCardModel.card.hasCheered
    fun getCheerCount() = feedCardModel.card.cheerCount
}
