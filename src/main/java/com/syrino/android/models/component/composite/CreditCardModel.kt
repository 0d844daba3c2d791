/*
 * Holds the fields of a card form, filled either from saved card data or through chainable
 * setters, and passes them to CreditCardUtil to build a Stripe Card.
 */
package com.syrino.android.models.component.composite

import com.syrino.android.R
import com.syrino.android.extensions.getString
import com.syrino.android.extensions.getStringTemplate
import com.syrino.android.models.component.BaseComponentModel
import com.syrino.android.models.json.data.finance.CardData
import com.syrino.android.models.utils.CreditCardUtil
import com.stripe.android.model.Card

class CreditCardModel : BaseComponentModel<CreditCardModel>() {

    var name = ""
        private set
    var cardNumber = ""
        private set
    var cardCvc = ""
        private set
    var cardExpiration = ""
        private set
    /**
     * Unlike the other fields, the postal code can also be assigned directly from outside the
     * class.
     */
    var postalCode = ""

    /**
     * Fills the fields for display: the number becomes a template showing only the last four
     * digits, and the CVC becomes a hint string, so neither holds a full card value. Returns this
     * instance for chaining.
     */
    fun fromCardData(cardData: CardData): CreditCardModel {
        return apply {
            name = cardData.name
            cardNumber = getStringTemplate(R.string.card_number_hint_template, cardData.last4)
            cardCvc = getString(R.string.card_cvc_hint)
            cardExpiration = CreditCardUtil.buildExpirationString(cardData.expMonth, cardData.expYear)
            postalCode = cardData.addressZip
        }
    }

    /**
     * Uses whatever the fields hold at call time; any null result comes from CreditCardUtil.
     */
    fun buildStripeCard(): Card? = CreditCardUtil.buildStripeCard(
        name,
        cardNumber,
        cardCvc,
        cardExpiration,
        postalCode
    )

    /**
     * Empties all five fields on this same instance and returns it.
     */
    fun clearAll(): CreditCardModel {
        return setName("")
            .setCardNumber("")
            .setCardCvc("")
            .setCardExpiration("")
            .setPostalCode("")
    }

    fun setName(name: String): CreditCardModel {
        return apply { this.name = name }
    }

    fun setCardNumber(number: String): CreditCardModel {
        return apply { this.cardNumber = number }
    }

    fun setCardCvc(cvc: String): CreditCardModel {
        return apply { this.cardCvc = cvc }
    }

    fun setCardExpiration(expiration: String): CreditCardModel {
        return apply { this.cardExpiration = expiration }
    }

    fun setPostalCode(postalCode: String): CreditCardModel {
        return apply { this.postalCode = postalCode }
    }
}
