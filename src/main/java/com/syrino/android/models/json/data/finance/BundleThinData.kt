/*
 * Middle bundle model that Gson fills with pricing, trial, type, product and plan data, with
 * display choices derived from those fields. The bundle_type string drives the type flags, and the
 * flags in turn pick the associated space and color. Plan accessors never return null: a missing
 * plan comes back as a new empty PlanData. The suggested, default and opposite plans are all
 * chosen from the plans list. A companion helper wraps bundles as search results.
 */
package com.syrino.android.models.json.data.finance

import com.google.gson.annotations.SerializedName
import com.syrino.android.extensions.toArrayOf
import com.syrino.android.models.data.SpaceInfo
import com.syrino.android.models.data.User
import com.syrino.android.models.json.data.ListData
import com.syrino.android.models.json.data.SearchResultData

/**
 * A [BundleTinyData] model with a bit more data, but still not the full model.
 */
open class BundleThinData : BundleTinyData()
{
    @SerializedName("pitch")
    var pitch = ""

    /**
     * The default of -1 means absent, and any value of zero or less turns the trial off in
     * hasFreeTrialPeriod.
     */
    @SerializedName("free_trial_days")
    var freeTrialDays = -1

    @SerializedName("bundle_type")
    var bundleType = ""

    /**
     * When no plan id equals this value, suggestedPlan falls back to the first plan.
     */
    @SerializedName("suggested_plan_id")
    var suggestedPlanId = -1L

    @SerializedName("annual_discount_percent")
    var annualDiscountPercent = -1

    @SerializedName("products")
    var products: ListData<SearchResultData> = ListData()

    @SerializedName("plans")
    var plans: ListData<PlanData> = ListData()


    // ==============================================================================================
    //region Bundle Types
    // ==============================================================================================

    val isExternalBundle get()        = (bundleType == "external_single" || bundleType == "external_multiple")
    /**
     * Each type flag, together with isExternalBundle above, matches two exact bundle_type strings,
     * so an empty or unknown type makes all four flags false.
     */
    val isInternalBundle get()        = (bundleType == "internal_single" || bundleType == "internal_multiple")
    val isSingleProductBundle get()   = (bundleType == "external_single" || bundleType == "internal_single")
    val isMultiProductBundle get()    = (bundleType == "external_multiple" || bundleType == "internal_multiple")
    //endregion


    // ==============================================================================================
    //region Free Trial
    // ==============================================================================================
    fun hasFreeTrialPeriod(): Boolean
    {
        return when
        {
            // The order of cases matters. A day count of 0 or -1 stops here first. With 7 days, a
            // signed-out user gets true, and a signed-in user gets true only if they never
            // acquired this bundle id before.
            freeTrialDays <=  0                                 -> false
            !User.hasCurrent()                                  -> true
            !User.current().hasPreviouslyAcquiredBundle(id)     -> true
            else                                                -> false
        }
    }
    //endregion


    // ==============================================================================================
    //region Plans
    // ==============================================================================================

    fun hasAnnualDiscount(): Boolean = annualDiscountPercent > 0

    fun hasPlan(plan: PlanData): Boolean
    {
        // True only when exactly one plan shares the id, so both no match and duplicate ids give
        // false.
        return this.plans.items.filter { it.id == plan.id }.size == 1
    }

    fun hasPlans(): Boolean =
        plans.items.isNotEmpty()

    fun getPlanCount(): Int =
        plans.totalCount

    /**
     * Counting uses totalCount rather than the loaded items, so a bundle with zero or one plan
     * counts as single.
     */
    val isSinglePlan: Boolean get() =
        getPlanCount() < 2

    fun isDualPlan(): Boolean =
        getPlanCount() == 2

    val firstPlan: PlanData get() =
        if (hasPlans()) plans.items[0] else PlanData()

    /**
     * Returns the second loaded item whenever the total count is two or more.
     */
    val secondPlan: PlanData get() =
        if (!isSinglePlan) plans.items[1] else PlanData()

    val suggestedPlan: PlanData get()
    {
        return when
        {
            plans.isEmpty() -> PlanData()
            else ->
            {
                var result = firstPlan
                // Scans in order and keeps the first plan whose id equals suggestedPlanId. With no
                // match, for example suggestedPlanId -1, the first plan stands.
                for (item in plans.items) { if (item.id == suggestedPlanId) { result = item; break } }
                result
            }
        }
    }

    /**
     * With exactly two plans the second one is the default. Otherwise it is the first plan, or an
     * empty PlanData when there are none.
     */
    val defaultPlan: PlanData get() =
        if (isDualPlan()) secondPlan else firstPlan

    fun getOppositePlan(plan: PlanData): PlanData
    {
        var result = plan

        // The given plan comes back unchanged unless the bundle has exactly two plans and the
        // plan's id appears once among them. In that case the plan with a different interval is
        // returned.
        if(isDualPlan() && hasPlan(plan))
        {
            result = plans.items.first { it.interval != plan.interval }
        }

        return result
    }
    //endregion


    // ==============================================================================================
    //region Products
    // ==============================================================================================
    val firstProduct: SearchResultData get() =
        if (products.items.isNotEmpty()) products.items.first() else SearchResultData()
    //endregion


    // ==============================================================================================
    //region Spaces and Colors
    // ==============================================================================================
    val associatedSpace: SpaceInfo get()
    {
        // Internal single-product bundles, and bundles with an unrecognized type, take their space
        // from the first product. That product is an empty SearchResultData when there are no
        // products.
        return when
        {
            // For multi-product and External bundles, associate with the current community.
            this.isExternalBundle || this.isMultiProductBundle -> SpaceInfo.createFromCurrentCommunity()

            else -> SpaceInfo(firstProduct)
        }
    }

    /**
     * Rebuilds associatedSpace on every read.
     */
    val associatedColor: Int get() = associatedSpace.bgColor
    //endregion


    companion object
    {
        /**
         * Constructs SearchResults from a collection of bundle models
         */
        @JvmStatic fun toHackSearchResult(list: List<BundleThinData>): ArrayList<SearchResultData> =
            list.toArrayOf {
                // The search result takes the bundle's id as text and keeps a reference to the
                // source bundle model.
                var data = SearchResultData()
                data.id = it.id.toString()
                data.bundle = it
                data
            }
    }
}
