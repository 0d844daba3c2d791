/*
 * Receives bundle data and shows the product list popup for that bundle, preselecting the bundle's
 * own suggested plan, then reports success to the deep-link context.
 */
package com.syrino.android.presenters.link

import com.syrino.android.models.json.data.finance.BundleData
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.views.fragments.about.plans.ProductListPopup
import com.syrino.android.views.navigation.FragmentNavigator

class ProductListLinkHandler(private val context: DeepLinkContext) : MNConsumer<BundleData>
{
    override fun acceptThrows(bundle: BundleData)
    {
        showProductList(bundle as BundleData)
    }

    fun showProductList(bundle: BundleData)
    {
        // Both arguments to forBundle come from the same bundle object.
        FragmentNavigator.showFragment(ProductListPopup.forBundle(bundle, bundle.suggestedPlan))
        context.signalSuccess()
    }
}
