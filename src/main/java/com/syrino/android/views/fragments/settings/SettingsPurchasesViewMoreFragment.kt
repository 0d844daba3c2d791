/*
 * Shows one category of the user's purchases (upcoming charges, active subscriptions, one-time or
 * free purchases) in a paged list, chosen by the "type" argument set by the companion factories.
 * The container and loading spinner are built in onSetupContainer, and then onSetupComponents adds
 * the recycler with the adapter and layout manager. Each loadMore call asks NetworkPresenter for
 * the chosen category and records whether more items follow. The result goes to the caller's
 * success consumer, and onLoadSuccess appends each delivered page to the adapter.
 */
package com.syrino.android.views.fragments.settings

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.syrino.android.R
import com.syrino.android.extensions.getString
import com.syrino.android.extensions.toArrayOf
import com.syrino.android.models.component.generic.RecyclerModel
import com.syrino.android.models.data.SettingsPurchase
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.network.NetworkPresenter
import com.syrino.android.presenters.utils.HackUtil
import com.syrino.android.providers.InfiniteLoadingProvider
import com.syrino.android.views.adapters.LoadingViewHolder
import com.syrino.android.views.adapters.SettingsPurchaseListItemAdapter
import com.syrino.android.views.component.generic.RecyclerComponent
import com.syrino.android.views.navigation.PopupNavigation
import com.syrino.android.views.utils.DialogHelper
import com.syrino.android.views.utils.ViewHelper

@PopupNavigation
class SettingsPurchasesViewMoreFragment : BaseSettingsFragment<SettingsPurchasesViewMoreFragment>(), InfiniteLoadingProvider<ArrayList<SettingsPurchase>> {
    // 0 = upcoming charges, 1 = active subscriptions, 2 = one-time purchases, 3 = free purchases
    val type by lazy { getArgumentSafe("type", 0) }
    /**
     * Created in onCreate, which must run before onSetupComponents attaches it to the recycler.
     */
    private lateinit var adapter: SettingsPurchaseListItemAdapter
    /**
     * This field and loadingViewHolder are set in onSetupContainer, so they must not be read
     * before that method runs.
     */
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var loadingViewHolder: LoadingViewHolder
    /**
     * The recycler only gets its adapter and layout manager when onSetupComponents runs.
     */
    private val recyclerComponent = RecyclerComponent(RecyclerModel())
    private var pageNumber: Int = 1
    /**
     * Starts true, and each successful response replaces it with that response's totalCountAfter >
     * 0.
     */
    private var hasMore: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter = SettingsPurchaseListItemAdapter(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onSetupContainer() {
        super.onSetupContainer()
        // The same holder is returned by getViewHolder as the loading row.
        loadingViewHolder = LoadingViewHolder(viewContext)
            .setSpinnerColor(1)
            .setSpinnerSize(24)
        layoutManager = LinearLayoutManager(viewContext)
        // Only the bottom margin gets a value, 20dp from resources.
        withBodyMargins(null, null, null, ViewHelper.getDimen(R.dimen.pixel_20dp))
    }

    override fun onSetupComponents() {
        super.onSetupComponents()
        // The title follows the same type mapping as loadMore, so any value other than 1–3 shows
        // upcoming charges.
        setTitle(resolveTitle())
        addBodyComponent(
            recyclerComponent
                .setAdapter(adapter)
                .setLayoutManager(layoutManager))
    }

    override fun onRender() {}

    override fun loadMore(success: MNConsumer<ArrayList<SettingsPurchase>>, failure: MNConsumer<CommandError>) {
        // Any type outside 1–3 falls to the upcoming-charges branch, so the default of 0 and a
        // stray value such as 7 load the same data.
        when (type) {
            1 -> NetworkPresenter.getSubscriptions(this,
                { subscriptions ->
                    hasMore = (subscriptions.totalCountAfter > 0)
                    // Every response item is wrapped in a SettingsPurchase before being handed on.
                    // If totalCountAfter is 0, hasMore becomes false, and hasMore() reports that.
                    success.accept(subscriptions.items.toArrayOf { SettingsPurchase(it) })
                },
                { error ->
                    failure.accept(error)
                })

            2 -> NetworkPresenter.getPurchases(this,
                { purchases ->
                    hasMore = (purchases.totalCountAfter > 0)
                    success.accept(purchases.items.toArrayOf { SettingsPurchase(it) })
                },
                { error ->
                    failure.accept(error)
                })

            3 -> NetworkPresenter.getFree(this,
                { purchases ->
                    hasMore = (purchases.totalCountAfter > 0)
                    success.accept(purchases.items.toArrayOf { SettingsPurchase(it) })
                },
                { error ->
                    failure.accept(error)
                })

            else -> NetworkPresenter.getUpcomingCharges(this,
                { upcomingCharges ->
                    hasMore = (upcomingCharges.totalCountAfter > 0)
                    success.accept(upcomingCharges.items.toArrayOf { SettingsPurchase(it) })
                },
                { error ->
                    failure.accept(error)
                })
        }
    }

    override fun hasMore() = hasMore

    override fun onLoadSuccess(result: ArrayList<SettingsPurchase>) {
        // The page counter is bumped once per delivered page, so after two successful loads it
        // reads 3.
        pageNumber++
        adapter.items.addAll(result)
        // The whole list is redrawn, even though only the new items were appended at the end.
        adapter.notifyDataSetChanged()
    }

    override fun onLoadFailed(failure: CommandError) {
        // A failed load shows an error dialog and leaves the list and hasMore as they were.
        DialogHelper.showErrorDialog(failure)
    }

    override fun getViewHolder() = loadingViewHolder

    private fun resolveTitle(): String {
        return when (type) {
            1 -> getString(R.string.active_subscriptions)
            2 -> getString(R.string.one_time_purchases)
            3 -> getString(R.string.free)
            else -> getString(R.string.upcoming_charges)
        }
    }

    companion object {
        /**
         * All four factories follow the same pattern: they store the "type" number as a fragment
         * argument, and the lazy type property reads it back on first access.
         */
        fun forUpcomingCharges(): SettingsPurchasesViewMoreFragment {
            val fragment = SettingsPurchasesViewMoreFragment()
            HackUtil.attachFragmentArg(fragment, "type", 0)
            return fragment
        }

        fun forActiveSubscriptions(): SettingsPurchasesViewMoreFragment {
            val fragment = SettingsPurchasesViewMoreFragment()
            HackUtil.attachFragmentArg(fragment, "type", 1)
            return fragment
        }

        fun forOneTimePurchases(): SettingsPurchasesViewMoreFragment {
            val fragment = SettingsPurchasesViewMoreFragment()
            HackUtil.attachFragmentArg(fragment, "type", 2)
            return fragment
        }

        fun forFreePurchases(): SettingsPurchasesViewMoreFragment {
            val fragment = SettingsPurchasesViewMoreFragment()
            HackUtil.attachFragmentArg(fragment, "type", 3)
            return fragment
        }
    }
}
