/*
 * Shows a paged list of the products in one bundle on a popup screen, and lets the user tap a
 * product to request access to its space. The fragment is its own infinite-loading provider.
 * loadMore asks NetworkPresenter for page nextPage of the bundle's products. onLoadSuccess then
 * advances the page, decides whether more pages exist and appends the results to the adapter.
 * bundle must be assigned before any load runs, and a tap opens a loading dialog that both
 * access-request callbacks close.
 */
package com.syrino.android.views.fragments.settings

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.syrino.android.R
import com.syrino.android.models.component.generic.RecyclerModel
import com.syrino.android.models.component.headers.FixedTitleHeaderModel
import com.syrino.android.models.data.SpaceInfo
import com.syrino.android.models.json.data.ListData
import com.syrino.android.models.json.data.SearchResultData
import com.syrino.android.models.json.data.finance.BundleThinData
import com.syrino.android.presenters.AppPresenter
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.network.NetworkPresenter
import com.syrino.android.providers.InfiniteLoadingProvider
import com.syrino.android.views.adapters.LoadingViewHolder
import com.syrino.android.views.adapters.SettingsProductListItemAdapter
import com.syrino.android.views.component.generic.RecyclerComponent
import com.syrino.android.views.component.headers.FixedTitleHeaderComponent
import com.syrino.android.views.dialogs.LoadingDialog
import com.syrino.android.views.fragments.component.FullComponentFragment
import com.syrino.android.views.navigation.PopupNavigation
import com.syrino.android.views.populators.TopBarPopulator
import com.syrino.android.views.utils.DialogHelper
import com.syrino.android.views.utils.ViewHelper
import timber.log.Timber

@PopupNavigation
class SettingsProductsFragment : FullComponentFragment(), InfiniteLoadingProvider<ListData<SearchResultData>> {

    private lateinit var productAdapter: SettingsProductListItemAdapter
    /**
     * Read only by loadMore, so it must be set before the first page is requested or the lateinit
     * access throws.
     */
    lateinit var bundle: BundleThinData

    private lateinit var loadingViewHolder: LoadingViewHolder
    private lateinit var layoutManager: LinearLayoutManager
    private val recyclerComponent = RecyclerComponent(RecyclerModel())

    /**
     * Starts true so the first page is always requested; it is only recomputed after a successful
     * load.
     */
    private var hasMoreItems = true
    /**
     * One-based page index, advanced only in onLoadSuccess, so a failed request asks for the same
     * page again.
     */
    private var nextPage = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created once per fragment instance, so items already loaded stay in the adapter across
        // later view setups.
        productAdapter = SettingsProductListItemAdapter(this)
    }

    override fun onResume() {
        super.onResume()
        // Both setup steps run on every resume, not just the first.
        onSetupContainer()
        onSetupComponents()
    }

    override fun onRender() {
    }

    override fun onSetupContainer() {
        super.onSetupContainer()

        // Assigned here, so getViewHolder only works after onSetupContainer has run.
        loadingViewHolder = LoadingViewHolder(viewContext)
            .setSpinnerColor(1)
            .setSpinnerSize(24)

        layoutManager = LinearLayoutManager(viewContext)

        withBodyMargins(
            null,
            null,
            null,
            ViewHelper.getDimen(R.dimen.pixel_20dp)
        )
    }

    override fun onSetupComponents() {
        TopBarPopulator.populate(FixedTitleHeaderComponent(FixedTitleHeaderModel
            .newInstance(this)
            .setTitle(R.string.access)
        ).setCornerStyle(1)
            .setStyle(401), this)

        addBodyComponent(
            recyclerComponent
                .setAdapter(productAdapter)
                .setLayoutManager(layoutManager)
        )

        // Each tap opens a dark loading dialog before the request; CloseDialogAction and
        // LogAndCloseConsumer both close it, so it is dismissed whichever callback fires.
        productAdapter.itemClickListener = object : MNConsumer<SpaceInfo> {
            override fun acceptThrows(spaceInfo: SpaceInfo) {
                LoadingDialog.showDark()

                AppPresenter.accessGroup(
                    this@SettingsProductsFragment,
                    spaceInfo.getSpaceId(),
                    CloseDialogAction,
                    LogAndCloseConsumer
                )
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onLoadFailed(failure: CommandError) {
        DialogHelper.showErrorDialog(failure)
    }

    override fun getViewHolder(): LoadingViewHolder {
        return loadingViewHolder
    }

    /**
     * The counter advances before the items are checked, so even an empty page moves nextPage on.
     */
    override fun onLoadSuccess(result: ListData<SearchResultData>) {
        nextPage++

        hasMoreItems = !result.isEmpty && result.items.size >= ITEMS_PER_PAGE

        for (searchResult in result.items) {
            // Each search result is wrapped in a SpaceInfo and appended, so pages accumulate in
            // arrival order.
            productAdapter.items.add(SpaceInfo(searchResult))
        }
        productAdapter.notifyDataSetChanged()
    }

    override fun loadMore(
        success: MNConsumer<ListData<SearchResultData>>,
        failure: MNConsumer<CommandError>
    ) {
        // Requests ITEMS_PER_PAGE products of the bundle starting at nextPage, with the provider's
        // callbacks wrapped.
        NetworkPresenter.getBundleProducts(
            this,
            bundle.id,
            nextPage,
            ITEMS_PER_PAGE,
            ListSuccessConsumer(success),
            FailureConsumer(failure)
        )
    }

    override fun hasMore(): Boolean {
        return hasMoreItems
    }

    companion object {
        const val ITEMS_PER_PAGE = 10

        fun forBundle(bundle: BundleThinData): SettingsProductsFragment {
            return SettingsProductsFragmentBuilder.newSettingsProductsFragment(bundle)
        }
    }

    /**
     * Closes the loading dialog opened by a product tap.
     */
    private object CloseDialogAction : MNAction{
        override fun runThrows() {
            LoadingDialog.close()
        }
    }
    /**
     * Logs the failed access request as a warning, then closes the loading dialog.
     */
    private object LogAndCloseConsumer : MNConsumer<CommandError>{
        override fun acceptThrows(error: CommandError) {
            Timber.w(error)
            LoadingDialog.close()
        }
    }
    /**
     * Forwards the loaded page unchanged to the wrapped consumer's accept.
     */
    private class ListSuccessConsumer(private val consumer:MNConsumer<ListData<SearchResultData>>) :  MNConsumer<ListData<SearchResultData>>{
        override fun acceptThrows(bundles: ListData<SearchResultData>) {
            consumer.accept(bundles)
        }
    }
    private class FailureConsumer(private val consumer:MNConsumer<CommandError>) :  MNConsumer<CommandError>{
        override fun acceptThrows(cmdErr: CommandError) {
            consumer.accept(cmdErr)
        }
    }
}
