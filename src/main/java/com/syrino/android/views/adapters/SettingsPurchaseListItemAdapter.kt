/*
 * Shows a list of settings purchases as rows of settings buttons, with items fed by the
 * infinite-loading provider passed to MNAdapter. The constructor registers one delegate with
 * bodyManager, and that delegate accepts every item. Each view holder owns a single button
 * component and model that are created once and reused. On bind, the purchase's avatars, title and
 * past-due badge are copied into that model, the row is rendered and a click consumer is attached.
 * A click marks the button busy and opens plan info for the purchase's bundleId, passing a
 * callback that returns the button to idle.
 */
package com.syrino.android.views.adapters

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.hannesdorfmann.adapterdelegates3.AbsListItemAdapterDelegate
import com.hannesdorfmann.adapterdelegates3.AdapterDelegate
import com.syrino.android.R
import com.syrino.android.extensions.inflate
import com.syrino.android.models.component.settings.SettingsButtonModel
import com.syrino.android.models.data.SettingsPurchase
import com.syrino.android.models.view.BadgeModel
import com.syrino.android.presenters.PaymentController
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.providers.InfiniteLoadingProvider
import com.syrino.android.views.component.settings.SettingsButtonComponent
import com.syrino.android.views.holders.MNViewHolder

class SettingsPurchaseListItemAdapter(
    infiniteLoadingProvider : InfiniteLoadingProvider<ArrayList<SettingsPurchase>>
) : MNAdapter<SettingsPurchase, ArrayList<SettingsPurchase>>(infiniteLoadingProvider)
{
    init
    {
        // The delegate is declared over Any, so it is cast here to the List<SettingsPurchase>
        // delegate type the manager expects; its overrides cast each item and holder back to the
        // concrete types.
        bodyManager.addDelegate(SettingsPurchaseDelegate() as AdapterDelegate<List<SettingsPurchase>>)
    }

    private class SettingsPurchaseDelegate
        : AbsListItemAdapterDelegate<Any, Any, RecyclerView.ViewHolder>()
    {
        override fun onCreateViewHolder(parent : ViewGroup): RecyclerView.ViewHolder {
            return createViewHolder(parent)
        }

        override fun isForViewType(item : Any, items : List<Any>, position : Int): Boolean {
            return isEligible(item as SettingsPurchase, items as List<SettingsPurchase>, position)
        }

        override fun onBindViewHolder(item : Any, viewHolder : RecyclerView.ViewHolder, payloads : List<Any>) {
            bindPurchase(item as SettingsPurchase, viewHolder as SettingsPurchaseViewHolder, payloads)
        }

        // A new consumer is attached on every bind, so a tap on a recycled holder refers to the
        // item it was last bound to rather than one it showed earlier.
        inner class SettingsPurchaseClickConsumer(private val holder : SettingsPurchaseViewHolder, private val item : SettingsPurchase) : MNConsumer<SettingsButtonComponent>
        {
            override fun acceptThrows(view : SettingsButtonComponent) {
                handleClick(view)
            }

            /**
             * Both the busy mark and the idle mark in the callback go to the model held by holder,
             * not to the clicked view's model. The idle mark lands on whatever item that holder
             * shows when PaymentController runs the callback.
             */
            private fun handleClick(buttonComponent : SettingsButtonComponent)
            {
                ((holder.buttonComponent.model) as SettingsButtonModel).markBusy()

                PaymentController.launchPlanInfo(
                    item.bundleId,
                    MNAction { ((holder.buttonComponent.model) as SettingsButtonModel).markIdle() }
                )
            }
        }

        private fun createViewHolder(parent : ViewGroup): SettingsPurchaseViewHolder
        {
            return SettingsPurchaseViewHolder(
                parent.inflate(
                    R.layout.component_settings_button
                )
            )
        }

        // The payloads are not read, so every bind rewrites avatars, label and badge in full.
        private fun bindPurchase(item : SettingsPurchase, viewHolder : SettingsPurchaseViewHolder, payloads : List<Any>) {
            val holder = viewHolder

            val model = holder.buttonComponent.model
            model.setAvatars(item.avatars)
            model.setLabel(item.title)

            // The else branch clears the badge so that a recycled holder which last showed a
            // past-due purchase does not keep its badge.
            if(item.isPastDue)
                model.setBadge(BadgeModel.createSettingsPastDueBadge())
            else
                model.clearBadge()

            // The model is marked dirty after all of its fields are set and before the listener is
            // attached and the row rendered.
            model.markDirty()
            holder.buttonComponent.setOnClickListener(this.SettingsPurchaseClickConsumer(holder, item))
            holder.buttonComponent.renderAndPopulate()
        }

        // This always returns true, so this delegate claims every item regardless of position.
        private fun isEligible(item : SettingsPurchase, items : List<SettingsPurchase>, position : Int): Boolean
        {
            return true
        }


        class SettingsPurchaseViewHolder(itemView : View)
            : MNViewHolder(itemView)
        {
            /**
             * The component and model are created once per holder and outlive binds; bindPurchase
             * overwrites the model's fields each time.
             */
            val buttonComponent = SettingsButtonComponent(SettingsButtonModel())
            init
            {
                buttonComponent.attachRootView(itemView)
            }
        }
    }
}
