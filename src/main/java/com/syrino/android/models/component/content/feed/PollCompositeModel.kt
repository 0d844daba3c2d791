/*
 * Poll-level subclass of the card composite; it adds no members of its own.
 */
package com.syrino.android.models.component.content.feed

import com.syrino.android.models.data.cards.FeedCardModel

open class PollCompositeModel<M : FeedCardModel>: FeedCardCompositeModel<M>()
