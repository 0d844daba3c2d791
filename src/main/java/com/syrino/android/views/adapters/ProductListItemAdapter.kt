/*
 * Lists SpaceInfo search results, paged through the provider, as product rows followed by a single
 * price footer built from bundle data. One body delegate takes every item. It inflates the product
 * list item layout and updates its component's model from each SpaceInfo. The footer adapter has
 * one row and refreshes its price component from the bundle on every bind. MNAdapter puts the
 * loading row in that trailing slot while more pages remain, so the footer shows only after
 * loading ends.
 */
package com.syrino.android.views.adapters

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.hannesdorfmann.adapterdelegates3.AbsListItemAdapterDelegate
import com.syrino.android.R
import com.syrino.android.extensions.inflate
import com.syrino.android.models.component.content.ProductListItemModel
import com.syrino.android.models.component.content.ProductListItemPriceModel
import com.syrino.android.models.data.SpaceInfo
import com.syrino.android.models.json.data.ListData
import com.syrino.android.models.json.data.SearchResultData
import com.syrino.android.models.json.data.finance.BundleThinData
import com.syrino.android.providers.InfiniteLoadingProvider
import com.syrino.android.views.component.content.ProductListItemComponent
import com.syrino.android.views.component.content.ProductListItemPriceComponent
import com.syrino.android.views.holders.MNViewHolder

class ProductListItemAdapter(
    bundleData: BundleThinData,
    infiniteLoadingProvider: InfiniteLoadingProvider<ListData<SearchResultData>>)
    : MNAdapter<SpaceInfo, ListData<SearchResultData>>(infiniteLoadingProvider)
{
    /** Lifecycle **/

    init
    {
        bodyManager.addDelegate(ProductListItemDelegate())
        // The unchecked cast lets the typed FooterAdapter fill MNAdapter's footer slot. The
        // holders it later binds are ones it created itself for FOOTER_VIEW.
        footer = FooterAdapter(bundleData) as RecyclerView.Adapter<RecyclerView.ViewHolder>
    }

    /** Subclasses **/

    private class ProductListItemDelegate : AbsListItemAdapterDelegate<SpaceInfo, SpaceInfo, ProductListItemDelegate.ProductListItemHolder>()
    {
        /** Lifecycle **/

        public override fun isForViewType(item: SpaceInfo, items: MutableList<SpaceInfo>, position: Int): Boolean
        {
            // This is always true, so this delegate claims every item and no fallback delegate is
            // needed.
            return canHandleItem(item, items, position)
        }

        /** Interface **/

        override fun onBindViewHolder(item: SpaceInfo, holder: ProductListItemHolder, payloads: MutableList<Any>)
        {
            // Payloads are passed along but never read, so every bind is a full update.
            bindViewHolder(item, holder, payloads)
        }

        override fun onCreateViewHolder(parent: ViewGroup): ProductListItemHolder
        {
            return createViewHolder(parent)
        }

        /** Private Methods **/

        private fun canHandleItem(item: SpaceInfo, items: List<SpaceInfo>, position: Int) = true

        /**
         * Each holder gets its own inflated view, with its component attached in the holder's
         * init.
         */
        private fun createViewHolder(parent: ViewGroup) = ProductListItemHolder(parent.inflate(R.layout.component_product_list_item))

        private fun bindViewHolder(item: SpaceInfo, holder: ProductListItemHolder, payloads: MutableList<Any>)
        {
            // Updates the holder's existing model in place and marks it dirty. Unlike the settings
            // delegate, no render call follows here.
            holder.component.model
                .updateFromSpace(item)
                .markDirty()
        }

        /** Subclasses **/

        class ProductListItemHolder(itemView: View) : MNViewHolder(itemView)
        {
            /**
             * One component per holder, reused each time the holder is rebound to another item.
             */
            val component = ProductListItemComponent(ProductListItemModel())

            init
            {
                component.attachRootView(itemView)
            }
        }
    }

    /**
     * Single-row adapter whose data is fixed when it is constructed, so every bind shows the same
     * bundle.
     */
    private class FooterAdapter(private val bundleData: BundleThinData) : RecyclerView.Adapter<FooterAdapter.FooterViewHolder>()
    {
        /** Interface **/

        override fun onBindViewHolder(holder: FooterViewHolder, i: Int)
        {
            // i is the outer list position and is ignored.
            bindFooterViewHolder(holder, i)
        }

        override fun onCreateViewHolder(parent: ViewGroup, i: Int): FooterViewHolder
        {
            return createFooterViewHolder(parent, i)
        }

        /** Private Methods **/

        private fun createFooterViewHolder(parent: ViewGroup, i: Int) = FooterViewHolder(parent.inflate(R.layout.component_product_list_item_price))

        private fun bindFooterViewHolder(holder: FooterViewHolder, i: Int)
        {
            // Rewrites the model from the same bundleData on every bind, then marks it dirty.
            holder.component.model
                .updateFromBundle(bundleData)
                .markDirty()
        }

        override fun getItemCount(): Int
        {
            // MNAdapter never reads this count, because it reserves one trailing slot for the
            // footer itself.
            return 1
        }

        /** Subclasses **/

        class FooterViewHolder(itemView: View) : MNViewHolder(itemView)
        {
            /**
             * Each footer holder owns one price component, attached to the inflated view in init.
             */
            val component = ProductListItemPriceComponent(ProductListItemPriceModel())

            init
            {
                component.attachRootView(itemView)
            }
        }
    }
}
