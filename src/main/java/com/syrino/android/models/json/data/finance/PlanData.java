/*
 * Holds one purchasable plan parsed from JSON and answers the questions the UI asks about it:
 * whether it is empty, free, recurring or one-time, whether a trial applies, and how its price
 * reads. Amounts are ints that go to LocaleUtil.formatCurrency together with the currency code.
 * The interval string drives the monthly, yearly and one-time checks and the label texts. hasTrial
 * also reads the signed-in User, so its answer can change when the current user changes.
 */
package com.syrino.android.models.json.data.finance;

import com.google.gson.annotations.SerializedName;
import com.syrino.android.R;
import com.syrino.android.models.constants.PlanInterval;
import com.syrino.android.models.data.User;
import com.syrino.android.models.json.data.JsonData;
import com.syrino.android.models.utils.LocaleUtil;
import com.syrino.android.models.utils.StringUtil;

public class PlanData extends JsonData
{
    /**
     * The -1 and "" defaults stay in place when a key is absent from the JSON, and isEmpty and
     * isFree test against them.
     */
    @SerializedName("id")               public long   id             = -1;
    @SerializedName("bundle_id")        public long   bundleId       = -1;
    @SerializedName("stripe_id")        public String stripeId       = "";
    @SerializedName("position")         public int    position       = -1;
    @SerializedName("name")             public String name           = "";
    @SerializedName("description")      public String description    = "";
    @SerializedName("amount")           public int    amount         = -1;
    @SerializedName("tax_amount")       public int    taxAmount      = -1;
    @SerializedName("total")            public int    total          = -1;
    @SerializedName("currency")         public String currency       = "";
    @SerializedName("interval")         public String interval       = "";
    @SerializedName("free_trial_days")  public int    freeTrialDays = -1;

    @Override
    public boolean isEmpty()
    {
        // id stays -1 until a real plan is parsed, so an unparsed plan reports empty.
        return id < 0;
    }

    public boolean hasTrial()
    {
        // A trial shows only when there are positive trial days and either no user is signed in or
        // the current user has never acquired this plan's bundle; with 14 days and a user who
        // already had bundleId, it returns false.
        return freeTrialDays > 0 && (!User.hasCurrent() || !User.current().hasPreviouslyAcquiredBundle(this.bundleId));
    }

    public boolean isFree()
    {
        // Zero, negative values and the -1 default all count as free, so a missing amount reads as
        // free.
        return amount <= 0;
    }

    public boolean isMonthly()
    {
        return interval.equals("month");
    }

    public boolean isYearly()
    {
        return interval.equals("year");
    }

    public boolean isSubscription()
    {
        // A one_time plan, or a free monthly plan, is not a subscription.
        return !isFree() && (isMonthly() || isYearly());
    }

    public boolean isOneTimePurchase()
    {
        return interval.equals("one_time");
    }

    public String buildPriceAmountText(boolean includeSymbol, boolean noDecimal)
    {
        return LocaleUtil.formatCurrency(this.currency, this.amount, includeSymbol, noDecimal);
    }

    public String buildPriceTotalText(boolean includeSymbol, boolean noDecimal)
    {
        return LocaleUtil.formatCurrency(this.currency, this.total, includeSymbol, noDecimal);
    }

    public String buildPriceAmountWithIntervalText()
    {
        if (isFree())
        {
            return StringUtil.getString(R.string.free);
        }

        String amountText = buildPriceAmountText(true, false);
        if (isYearly() || isMonthly() || isOneTimePurchase())
        {
            // For a monthly plan this gives the formatted amount, a space, then the lower-cased
            // interval label; an interval other than month, year or one_time shows the amount
            // alone.
            return StringUtil.combineStrings(" ",
                    amountText,
                    PlanInterval.Companion.getIntervalText(interval)
                                          .toLowerCase());
        }
        else
        {
            return amountText;
        }
    }

    public String getAnnuallyMonthlyText()
    {
        if (isYearly())
        {
            return StringUtil.getString(R.string.annually);
        }
        if (isMonthly())
        {
            return StringUtil.getString(R.string.monthly);
        }
        return "";
    }

    /**
     * Differs from getAnnuallyMonthlyText only in the yearly word; both give "" for one-time or
     * unknown intervals.
     */
    public String getAnnualMonthlyText()
    {
        if (isYearly())
        {
            return StringUtil.getString(R.string.annual);
        }
        if (isMonthly())
        {
            return StringUtil.getString(R.string.monthly);
        }
        return "";
    }
}
