package com.syrino.android.models.json

import com.google.gson.annotations.SerializedName
import com.syrino.android.models.json.data.PaymentResponseData
import com.syrino.android.models.json.data.finance.CardData

/**
 * The answer to a card update: the saved card, or the setup intent the card must confirm first
 * when requiresAction is set.
 */
class CardUpdateData : PaymentResponseData() {
  @SerializedName("card") @JvmField var card = CardData()
}
