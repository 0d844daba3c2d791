/*
 * Holds the display parts of a price (symbol, formatted amount, currency code and interval) as
 * strings, each set through a chained setter that returns this model. The companion factories
 * build a price from a plan: createFromPlan reads the plan's amount and currency, passes them to
 * createFromAmount, and then adds an interval according to the plan type. A zero amount turns into
 * the free form instead, which has only the free text as its amount. The has methods report
 * whether each part is non-blank, so a view can leave out empty parts.
 */
package com.syrino.android.models.component.generic

import com.syrino.android.R
import com.syrino.android.models.component.BaseComponentModel
import com.syrino.android.models.json.data.finance.PlanData
import com.syrino.android.models.utils.LocaleUtil
import com.syrino.android.models.utils.StringUtil
import org.apache.commons.lang3.StringUtils

class PriceModel : BaseComponentModel<PriceModel>()
{
    private var symbol: String = StringUtils.EMPTY
    private var amount: String = StringUtils.EMPTY
    private var currency: String = StringUtils.EMPTY
    private var interval: String = StringUtils.EMPTY

    fun getSymbol(): String = symbol
    fun getAmount(): String = amount
    fun getCurrency(): String = currency
    fun getInterval(): String = interval

    fun hasSymbol(): Boolean = StringUtils.isNotBlank(symbol)
    fun setSymbol(symbol: String) = apply {
        this.symbol = symbol
    }

    /**
     * The Int overloads resolve a string resource through StringUtil.getStringTemplate and pass
     * the text to the String setter.
     */
    fun setSymbol(stringId: Int) =
        setSymbol(StringUtil.getStringTemplate(stringId))

    fun hasAmount(): Boolean = StringUtils.isNotBlank(amount)
    fun setAmount(amount: String) = apply {
        this.amount = amount
    }

    fun setAmount(stringId: Int) =
        setAmount(StringUtil.getStringTemplate(stringId))

    /**
     * The other three parts are blanked before the amount is set, so a model that held a real
     * price afterwards shows only the free text.
     */
    fun setAmountFree() = setSymbol(StringUtils.EMPTY)
        .setCurrency(StringUtils.EMPTY)
        .setInterval(StringUtils.EMPTY)
        .setAmount(R.string.free)

    fun hasCurrency(): Boolean = StringUtils.isNotBlank(currency)
    fun setCurrency(currency: String) = apply {
        this.currency = currency
    }

    fun setCurrency(stringId: Int) =
        setCurrency(StringUtil.getStringTemplate(stringId))

    fun hasInterval(): Boolean = StringUtils.isNotBlank(interval)
    fun setInterval(interval: String) = apply {
        this.interval = interval
    }

    /**
     * The resolved text is lowercased before it is stored, so the interval is kept in lower case
     * whatever case the resource uses.
     */
    fun setInterval(stringId: Int) =
        setInterval(StringUtil.getStringTemplate(stringId).toLowerCase())

    fun setIntervalMonthly() = setInterval(R.string.monthly)
    fun setIntervalYearly() = setInterval(R.string.annually)

    companion object
    {
        fun createFree(): PriceModel = PriceModel().setAmountFree()

        fun createFromAmount(
            amount: Int,
            iso4127Currency: String
        ): PriceModel
        {
            // An amount of 0 skips the currency entirely and returns the free model. For example,
            // amount 999 with currency "usd" gets its symbol and formatted amount from LocaleUtil,
            // and its currency is stored as "USD".
            return if (amount == 0) createFree()
            else PriceModel()
                .setSymbol(LocaleUtil.getCurrencySymbol(iso4127Currency))
                .setAmount(LocaleUtil.formatCurrency(iso4127Currency, amount, false))
                .setCurrency(iso4127Currency.toUpperCase())
        }

        fun createFromPlan(
            plan: PlanData
        ): PriceModel
        {
            val amount = plan.amount
            val currency = plan.currency

            return createFromAmount(amount, currency)
                .also {
                    // Free is tested first, so a plan that also reports monthly or yearly gets no
                    // interval. A plan matching none of the branches keeps the blank interval that
                    // createFromAmount left.
                    when
                    {
                        plan.isFree()   -> {}
                        plan.isMonthly() -> it.setIntervalMonthly()
                        plan.isYearly() -> it.setIntervalYearly()
                    }
                }
        }
    }
}
