/*
 * Shows the products inside a bundle as a paged list in a white container, under a header that
 * offers to buy the bundle if the current user has not acquired it. Setup runs through the
 * fragment lifecycle: onCreate builds the adapter, onSetupContainer builds the loading holder and
 * layout manager, and onSetupComponents assembles the header, caption and recycler. As an
 * infinite-loading provider, loadMore fetches one page for the current pageNumber, onLoadSuccess
 * appends it and advances the page, and hasMore compares loaded items with the bundle's total
 * count.
 */
package com.syrino.android.views.fragments.about.plans

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.syrino.android.R
import com.syrino.android.models.component.generic.ContainerModel
import com.syrino.android.models.component.generic.RecyclerModel
import com.syrino.android.models.component.headers.FixedTitleHeaderModel
import com.syrino.android.models.data.SpaceInfo
import com.syrino.android.models.data.User
import com.syrino.android.models.json.data.ListData
import com.syrino.android.models.json.data.SearchResultData
import com.syrino.android.models.json.data.finance.BundleData
import com.syrino.android.models.json.data.finance.BundleThinData
import com.syrino.android.models.json.data.finance.PlanData
import com.syrino.android.presenters.PaymentController
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.network.NetworkPresenter
import com.syrino.android.providers.InfiniteLoadingProvider
import com.syrino.android.utils.PaymentUtils
import com.syrino.android.views.adapters.LoadingViewHolder
import com.syrino.android.views.adapters.ProductListItemAdapter
import com.syrino.android.views.component.generic.ContainerComponent
import com.syrino.android.views.component.generic.DividerComponent
import com.syrino.android.views.component.generic.RecyclerComponent
import com.syrino.android.views.component.generic.TextComponent
import com.syrino.android.views.component.headers.FixedTitleHeaderComponent
import com.syrino.android.views.fragments.component.FullComponentFragment
import com.syrino.android.views.navigation.PopupNavigation
import com.syrino.android.views.populators.TopBarPopulator
import com.syrino.android.views.utils.DialogHelper
import com.syrino.android.views.utils.ViewHelper

@PopupNavigation
class ProductListPopup : FullComponentFragment(), InfiniteLoadingProvider<ListData<SearchResultData>> {
    /**
     * Must be assigned before onCreate, because onCreate casts it to BundleThinData; a BundleData
     * of another type throws ClassCastException there.
     */
    lateinit var bundle: BundleData
    private lateinit var productAdapter: ProductListItemAdapter
    private lateinit var loadingViewHolder: LoadingViewHolder
    private lateinit var layoutManager: LinearLayoutManager
    private val container: ContainerComponent = ContainerComponent(ContainerModel())
    private val recycler: RecyclerComponent = RecyclerComponent(RecyclerModel())
    /**
     * Must be assigned before onSetupComponents, which reads it for the buy button text and the
     * payment flow.
     */
    lateinit var selectedPlan: PlanData
    /**
     * Pages are 1-based here; the counter only advances in onLoadSuccess, so a failed load asks
     * for the same page again.
     */
    private var pageNumber = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built here rather than at field initialisation because bundle is lateinit and only
        // assigned after construction.
        productAdapter = ProductListItemAdapter(bundle as BundleThinData, this)
    }

    companion object {
        /**
         * Page size sent with every getBundleProducts request.
         */
        const val ITEMS_PER_PAGE = 10

        fun forBundle(bundle: BundleData, selectedPlan: PlanData): ProductListPopup {
            return ProductListPopupBuilder.newProductListPopup(bundle, selectedPlan)
        }
    }

    override fun onSetupContainer() {
        super.onSetupContainer()
        setBackgroundColor(ViewHelper.getColor(R.color.grey_8))
        container.model.setWhiteColor(true)
        container.setStyle(20)
                .withPaddingRes(R.dimen.pixel_48dp, R.dimen.pixel_18dp, R.dimen.pixel_24dp, R.dimen.pixel_24dp)
                .withMarginsRes(R.dimen.pixel_8dp,R.dimen.pixel_8dp,R.dimen.pixel_8dp,R.dimen.pixel_8dp)

        // getViewHolder returns this field, so it throws if called before this method has run.
        loadingViewHolder = LoadingViewHolder(viewContext)
                .setSpinnerColor(1)
                .setSpinnerSize(24)
        layoutManager = LinearLayoutManager(viewContext)
    }

    override fun onSetupComponents() {
        val model = FixedTitleHeaderModel.newInstance(this)
                .setAvatarsWhiteBorders(bundle.avatarUrls)

        val headerComponent = FixedTitleHeaderComponent(model)
                .setCornerStyle(1)
                .setStyle(202)
                .setSpaceColor(SpaceInfo.createFromCurrentCommunity())
                .setRightButtonStyle(702)

        // When the bundle is already acquired, the header gets no right button text and no click
        // listener.
        val isBundleAcquired = User.current().hasAcquiredBundle(bundle.id)
        if (!isBundleAcquired) {
            headerComponent.model.setRightButtonText(PaymentUtils.getBuyButtonShort(bundle, selectedPlan))
            // A click marks the header busy; the MNAction handed to beginPaymentFlow marks it idle
            // again.
            headerComponent.setRightButtonOnClickListener { header ->
                header.model.markBusy()
                PaymentController.beginPaymentFlow(bundle, selectedPlan, MNAction { header.model.markIdle() })
            }
        }

        TopBarPopulator.populate(headerComponent, this)

        addHeaderComponent(DividerComponent.spaceDivider10dp())
        addHeaderComponent(TextComponent.create(R.string.what_you_will_get, 2162976)
                .withDefaultLeftRightMargins())

        addBodyComponent(container)
        // Relies on productAdapter from onCreate and layoutManager from onSetupContainer, so both
        // must have run first.
        val recyclerComponent = recycler.setAdapter(productAdapter)
                .setLayoutManager(layoutManager)
        container.addChild(recyclerComponent)
    }

    override fun onRender() {

    }

    /*--------------------*
     * Infinite Loading *
     *--------------------*/
    override fun loadMore(success: MNConsumer<ListData<SearchResultData>>, failure: MNConsumer<CommandError>) {
        // Requests page pageNumber of the bundle's products, ITEMS_PER_PAGE at a time, wrapping
        // the callbacks in plain forwarding consumers.
        NetworkPresenter.getBundleProducts(
                this,
                bundle.id,
                pageNumber,
                ITEMS_PER_PAGE,
                ListSuccessConsumer(success),
                FailureConsumer(failure)
        )
    }

    override fun hasMore(): Boolean {
        // With a total count of 25 and pages of 10, the list holds 10, then 20, then 25 items; at
        // 25 the comparison is false and loading stops.
        return bundle.products.totalCount > productAdapter.items.size
    }

    override fun getViewHolder(): LoadingViewHolder {
        return loadingViewHolder
    }

    override fun onLoadSuccess(result: ListData<SearchResultData>) {
        // Advanced before the items are added, so the next loadMore asks for the following page.
        pageNumber++
        for (spaceInfo in result.items) {
            // Each search result is wrapped in a SpaceInfo before it goes into the adapter's list.
            productAdapter.items.add(SpaceInfo(spaceInfo))
        }
        // Refreshes the whole list rather than just the inserted range.
        productAdapter.notifyDataSetChanged()
    }

    override fun onLoadFailed(failure: CommandError) {
        // A failure only shows an error dialog; pageNumber and the items stay unchanged.
        DialogHelper.showErrorDialog(failure)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Forwards a successful page unchanged to the consumer given to loadMore.
     */
    private class ListSuccessConsumer(private val consumer: MNConsumer<ListData<SearchResultData>>) : MNConsumer<ListData<SearchResultData>> {
        override fun acceptThrows(bundles: ListData<SearchResultData>) {
            forwardResult(bundles)
        }

        fun forwardResult(bundles: ListData<SearchResultData>) {
            consumer.accept(bundles)
        }
    }

    /**
     * Forwards a failure unchanged to the failure consumer given to loadMore.
     */
    private class FailureConsumer(private val consumer: MNConsumer<CommandError>) : MNConsumer<CommandError> {
        override fun acceptThrows(failure: CommandError) {
            forwardFailure(failure)
        }

        fun forwardFailure(failure: CommandError) {
            consumer.accept(failure)
        }
    }

}
