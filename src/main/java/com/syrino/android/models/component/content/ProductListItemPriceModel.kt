/*
 * Holds one or two price texts for a product list row, taken from a bundle's plans, plus a divider
 * flag. updateFromBundle always sets the left price. The right price stays null until it is set,
 * and hasRightPrice reports whether a second price exists.
 */
package com.syrino.android.models.component.content

import com.syrino.android.extensions.isNotNull
import com.syrino.android.models.component.BaseComponentModel
import com.syrino.android.models.json.data.finance.BundleThinData

class ProductListItemPriceModel : BaseComponentModel<ProductListItemPriceModel>() {
    var leftPrice: String = ""
        private set
    var rightPrice: String? = null
        private set
    var showLineDivider = false

    fun updateFromBundle(bundle: BundleThinData) : ProductListItemPriceModel {
        // With two or more plans, the first two give the left and right prices and any later plans
        // are ignored; with one plan, only the left price is set. Both branches read item 0, so at
        // least one plan is expected.
        if (bundle.plans.items.size > 1) {
            setLeftPrice(bundle.plans.items[0].buildPriceAmountWithIntervalText())
            setRightPrice(bundle.plans.items[1].buildPriceAmountWithIntervalText())
        } else {
            setLeftPrice(bundle.plans.items[0].buildPriceAmountWithIntervalText())
        }
        return this
    }

    fun updateShowLineDivider(showLineDivider: Boolean): ProductListItemPriceModel {
        this.showLineDivider = showLineDivider
        return this
    }

    fun setLeftPrice(leftPrice: String): ProductListItemPriceModel {
        this.leftPrice = leftPrice
        return this
    }

    fun hasRightPrice() = rightPrice.isNotNull()

    fun setRightPrice(rightPrice: String): ProductListItemPriceModel {
        this.rightPrice = rightPrice
        return this
    }

    //region Static Initializers
    companion object {
        fun fromBundle(bundle: BundleThinData): ProductListItemPriceModel {
            return ProductListItemPriceModel().updateFromBundle(bundle)
        }
    }
    //endregion
}
