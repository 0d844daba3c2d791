/*
 * Lists SpaceInfo search results, paged through the provider, as settings-button rows showing each
 * space's avatar and title. A single delegate claims every item and inflates the settings button
 * layout. On each bind it rewrites the model's avatars and label, marks the model dirty, then
 * renders the component. With no header or footer, the trailing row is only ever the loading row.
 */
package com.syrino.android.views.adapters

import android.view.View
import android.view.ViewGroup

import com.hannesdorfmann.adapterdelegates3.AbsListItemAdapterDelegate
import com.syrino.android.R
import com.syrino.android.extensions.inflate
import com.syrino.android.models.component.settings.SettingsButtonModel
import com.syrino.android.models.data.AvatarItem
import com.syrino.android.models.data.SpaceInfo
import com.syrino.android.models.json.data.ListData
import com.syrino.android.models.json.data.SearchResultData
import com.syrino.android.providers.InfiniteLoadingProvider
import com.syrino.android.views.component.settings.SettingsButtonComponent
import com.syrino.android.views.holders.MNViewHolder

class SettingsProductListItemAdapter(
    infiniteLoadingProvider: InfiniteLoadingProvider<ListData<SearchResultData>>)
    : MNAdapter<SpaceInfo, ListData<SearchResultData>>(infiniteLoadingProvider)
{
    /** Lifecycle **/

    init
    {
        bodyManager.addDelegate(SettingsProductListItemDelegate())
    }

    /** Subclasses **/

    private class SettingsProductListItemDelegate : AbsListItemAdapterDelegate<SpaceInfo, SpaceInfo, SettingsProductListItemDelegate.SettingsProductListItemHolder>()
    {
        /** Lifecycle **/

        public override fun isForViewType(item: SpaceInfo, items: MutableList<SpaceInfo>, position: Int): Boolean
        {
            // This is always true, so every item uses this delegate.
            return canHandleItem(item, items, position)
        }

        /** Interface **/

        override fun onBindViewHolder(item: SpaceInfo, holder: SettingsProductListItemHolder, payloads: MutableList<Any>)
        {
            bindViewHolder(item, holder, payloads)
        }

        override fun onCreateViewHolder(parent: ViewGroup): SettingsProductListItemHolder
        {
            return createViewHolder(parent)
        }

        /** Private Methods **/

        private fun canHandleItem(item: SpaceInfo, items: List<SpaceInfo>, position: Int) = true

        private fun createViewHolder(parent: ViewGroup) = SettingsProductListItemHolder(parent.inflate(R.layout.component_settings_button))

        private fun bindViewHolder(item: SpaceInfo, holder: SettingsProductListItemHolder, payloads: MutableList<Any>)
        {
            holder.component.model.apply {
                // Replaces the avatar list with one entry from the space's avatar URL, so a
                // recycled holder keeps none from its previous item.
                setAvatars(arrayListOf(AvatarItem(item.avatarUrl)))
                setLabel(item.spaceTitle)
                markDirty()
            }
            // Renders straight after the model update, unlike the product list delegate.
            holder.component.renderAndPopulate()
        }

        /** Subclasses **/

        class SettingsProductListItemHolder(itemView: View) : MNViewHolder(itemView)
        {
            /**
             * One component per holder, attached to the inflated view in init and reused across
             * rebinds.
             */
            val component = SettingsButtonComponent(SettingsButtonModel())

            init
            {
                component.attachRootView(itemView)
            }
        }
    }
}
