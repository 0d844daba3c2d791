/*
 * Poll card model whose background is always the white color resource, resolved through getColor.
 */
package com.syrino.android.models.data.cards

import com.syrino.android.R
import com.syrino.android.extensions.getColor
import com.syrino.android.models.data.FeedCard

class PollHotColdCardModel(card: FeedCard) : PollCardModel(card)
{
    override fun getBackgroundColor(): Int
    {
        return getColor(R.color.white)
    }
}
