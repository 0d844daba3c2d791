/*
 * Feed card model that adds nothing to FeedCardModel; only its type differs.
 */
package com.syrino.android.models.data.cards

import com.syrino.android.models.data.FeedCard

class DiscoveryCardModel(card: FeedCard) : FeedCardModel(card)
