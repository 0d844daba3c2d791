/*
 * Tracks the saved card and the new card entry of a payment selector, and reports whether the new
 * card form holds input worth keeping.
 */
package com.syrino.android.models.component.composite

import com.syrino.android.extensions.isNotNull
import com.syrino.android.models.component.BaseComponentModel
import com.syrino.android.models.data.User
import com.syrino.android.models.json.data.finance.CardData
import com.stripe.android.model.Card

class PaymentSelectorModel : BaseComponentModel<PaymentSelectorModel>() {

    var savedCard: CardData? = null
        private set
    /**
     * Created once and cleared in place by clearNewCard, so references to it stay valid.
     */
    var newCardModel = CreditCardModel()
        private set

    /**
     * The form counts as dirty when the name differs from the current user's full name or any
     * other field has text. An emptied form therefore stays dirty whenever the user's full name is
     * not empty.
     */
    fun isSufficientlyDirty(): Boolean =
        newCardModel.name != User.current().fullName ||
            newCardModel.cardNumber.isNotEmpty() ||
            newCardModel.cardCvc.isNotEmpty() ||
            newCardModel.cardExpiration.isNotEmpty() ||
            newCardModel.postalCode.isNotEmpty()

    fun hasSavedCard() = savedCard.isNotNull

    fun setSavedCard(cardData: CardData): PaymentSelectorModel {
        return apply {
            savedCard = cardData
        }
    }

        val savedCardLast4: String
        get() {
            return when {
                // Returns an empty string when there is no saved card.
                hasSavedCard() -> savedCard!!.last4
                else -> ""
            }
        }

    fun clearNewCard() {
        newCardModel.clearAll()
    }

    fun buildStripeCard(): Card? = newCardModel.buildStripeCard()
}
