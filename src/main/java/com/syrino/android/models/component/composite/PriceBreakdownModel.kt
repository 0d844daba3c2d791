/*
 * Collects the figures and texts of a price summary: price entries, an optional interval toggle,
 * annual discount, tax, amounts due today and later, currency, button text and footnote. Setters
 * return this instance so calls can be chained. Several setters clamp their input so the matching
 * has-checks stay simple: tax and discount never go below 0, and a later amount of 0 or less is
 * stored as null. The interval toggle only responds to toggleInterval after
 * setMultipleIntervals(true) has been called.
 */
package com.syrino.android.models.component.composite

import androidx.annotation.StringRes
import com.syrino.android.models.component.BaseComponentModel
import com.syrino.android.models.utils.StringUtil
import com.syrino.android.models.view.BadgeModel
import com.syrino.android.presenters.callbacks.MNAction

class PriceBreakdownModel : BaseComponentModel<PriceBreakdownModel>() {

    val priceEntries = arrayListOf<PriceEntry>()

    var annualDiscount = 0
        private set

    /**
     * Null means a single interval. False or true is the current toggle state when several
     * intervals are offered.
     */
    var intervalToggle: Boolean? = null
        private set

    var suggestedIntervalHint: String = ""
        private set

    var tax = 0
        private set

    var priceDueToday = 0
        private set

    var priceDueLater: Int? = null
        private set

    var priceCurrency: String = ""
        private set

    var buttonText: String = ""
        private set

    var footnote: String = ""
        private set

    var isConfirmationPage = false
        private set

    var isResubscription = false
        private set

    fun hasMultipleIntervals() = intervalToggle != null

    /**
     * Enabling always resets the toggle to false, even if it was true. Disabling also drops the
     * suggested hint.
     */
    fun setMultipleIntervals(enable: Boolean): PriceBreakdownModel {
        return apply {
            when {
                enable -> intervalToggle = false
                !enable -> {
                    intervalToggle = null
                    suggestedIntervalHint = ""
                }
            }
        }
    }

    /**
     * Discounts of 1 or 2 are stored but report no discount; only values of 3 and above count.
     */
    fun hasAnnualDiscount() = annualDiscount >= 3

    fun setAnnualDiscount(annualDiscount: Int): PriceBreakdownModel {
        return apply {
            // Negative values are clamped, so setAnnualDiscount(-5) stores 0.
            this.annualDiscount = when {
                annualDiscount <= 0 -> 0
                else -> annualDiscount
            }
        }
    }

    fun toggleInterval(state: Boolean): PriceBreakdownModel {
        return apply {
            // Ignored while intervalToggle is null, so the state is lost unless multiple intervals
            // were enabled first.
            if (hasMultipleIntervals()) {
                intervalToggle = state
            }
        }
    }

    fun hasSuggestedIntervalHint(): Boolean = suggestedIntervalHint.isNotBlank()

    fun setSuggestedIntervalHint(text: String): PriceBreakdownModel {
        return apply { suggestedIntervalHint = text }
    }

    fun hasPriceEntries() = priceEntries.isNotEmpty()

    fun addPriceEntry(entry: PriceEntry): PriceBreakdownModel {
        return apply {
            priceEntries.add(entry)
        }
    }

    fun clearPriceEntries(): PriceBreakdownModel {
        return apply { priceEntries.clear() }
    }

    fun hasTax() = tax > 0

    fun setTax(tax: Int): PriceBreakdownModel {
        return apply {
            // Clamped at 0, so setTax(-5) stores 0 and hasTax() returns false.
            this.tax = tax
            if (this.tax <= 0) {
                this.tax = 0
            }
        }
    }

    /**
     * Stored without clamping, unlike tax and the later amount.
     */
    fun setPriceDueToday(amount: Int): PriceBreakdownModel {
        return apply {
            priceDueToday = amount
        }
    }

    /**
     * A null amount reads as false.
     */
    fun hasPriceDueLater(): Boolean = priceDueLater?.let { it > 0 } ?: false

    fun setPriceDueLater(amount: Int): PriceBreakdownModel {
        return apply {
            priceDueLater = amount
            // An amount of 0 or less becomes null, so setPriceDueLater(0) makes hasPriceDueLater()
            // return false.
            if (priceDueLater!! <= 0) {
                priceDueLater = null
            }
        }
    }

    fun setIsResubscription(isResubscription: Boolean): PriceBreakdownModel {
        return apply {
            this.isResubscription = isResubscription
        }
    }

    fun hasButtonText() = buttonText.isNotBlank()

    fun setButtonText(text: String): PriceBreakdownModel {
        return apply {
            buttonText = text
        }
    }

    fun setButtonText(@StringRes stringId: Int): PriceBreakdownModel {
        // Resolves the resource through StringUtil and then stores the result like any other text.
        val stringTemplate = StringUtil.getStringTemplate(stringId)
        return this.setButtonText(stringTemplate)
    }

    fun hasFootnote() = footnote.isNotBlank()

    fun setFootnote(text: String): PriceBreakdownModel {
        return apply {
            footnote = text
        }
    }

    fun setFootnote(@StringRes stringId: Int): PriceBreakdownModel {
        val stringTemplate = StringUtil.getStringTemplate(stringId)
        return this.setFootnote(stringTemplate)
    }

    fun setPriceCurrency(currency: String): PriceBreakdownModel {
        return apply {
            priceCurrency = currency
        }
    }

    fun setIsConfirmationPage(isConfirmationPage: Boolean): PriceBreakdownModel {
        this.isConfirmationPage = isConfirmationPage
        return this
    }

    /**
     * One line of the breakdown, with its title, optional subtitle, badge, price and feature list.
     */
    class PriceEntry {

        var title = ""
            private set
        var subTitle = ""
            private set
        var badge: BadgeModel? = null
            private set
        var price = 0
            private set
        var featureList = arrayListOf<String>()
            private set
        var moreFeatureCount: Int? = null
            private set
        var titleClickListener: MNAction? = null
            private set

        fun setTitle(text: String): PriceEntry {
            return apply { title = text }
        }

        fun setTitleClickListener(listener: MNAction): PriceEntry {
            return apply { titleClickListener = listener }
        }

        fun hasSubTitle(): Boolean = subTitle.isNotBlank()

        fun setSubTitle(text: String): PriceEntry {
            return apply { subTitle = text }
        }

        fun hasBadge() = badge != null

        fun setBadge(badge: BadgeModel): PriceEntry {
            return apply { this.badge = badge }
        }

        fun setPrice(price: Int): PriceEntry {
            return apply { this.price = price }
        }

        fun hasFeaturesList() = featureList.isNotEmpty()
        fun getFeaturesListCount() = featureList.size

        fun setFeaturesList(list: ArrayList<String>): PriceEntry {
            // Keeps the caller's list object itself. Later changes to that list show up here, and
            // clearFeatureList empties it for the caller too.
            return apply { this.featureList = list }
        }

        fun clearFeatureList() {
            featureList.clear()
            // The extra-feature count is reset together with the list.
            moreFeatureCount = null
        }

        /**
         * Only null counts as none; a count of 0 still reports more features.
         */
        fun hasMoreFeatures() = moreFeatureCount != null

        fun setMoreFeatureCount(count: Int?): PriceEntry {
            return apply { this.moreFeatureCount = count }
        }
    }

    companion object {}
}
