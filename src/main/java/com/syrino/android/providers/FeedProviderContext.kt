/*
 * Extends the content-provider host contract for feed cards with comment and more-button callbacks
 * and a switch for parent touch interception.
 */
package com.syrino.android.providers

import com.syrino.android.models.data.cards.FeedCardModel

interface FeedProviderContext : ContentProviderContext<FeedCardModel> {
  fun onCommentButtonClicked(cardModel: FeedCardModel)
  fun onMoreButtonClicked(cardModel: FeedCardModel)
  fun enableScrollParentInterceptTouchEvent(enable: Boolean)
}
