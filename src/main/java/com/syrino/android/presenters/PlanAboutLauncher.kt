/*
 * Shows a plan's about screen for a bundle, fetching the full bundle first when only an id or thin
 * data is known. Callers get a BundleNavigationBuilder from a forBundle entry point and chain the
 * with* options; loadDependenciesAndLaunch overrides NavigationBuilder to start the flow. A
 * fetched BundleData is stored on the builder. The external or internal fragment is then built and
 * shown only if the user owns the plan or can still buy it; otherwise a client error goes to
 * onFailure.
 */
package com.syrino.android.presenters

import android.content.Intent
import com.syrino.android.R
import com.syrino.android.contexts.MBApplication
import com.syrino.android.extensions.getStringTemplate
import com.syrino.android.extensions.isNotNull
import com.syrino.android.models.data.User
import com.syrino.android.models.json.data.finance.BundleData
import com.syrino.android.models.json.data.finance.BundleThinData
import com.syrino.android.presenters.builders.NavigationBuilder
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.network.NetworkPresenter
import com.syrino.android.presenters.utils.SubscriptionHandler
import com.syrino.android.views.callbacks.OnDialogDismissListener
import com.syrino.android.views.fragments.about.plans.ExternalPlanAboutFragment
import com.syrino.android.views.fragments.about.plans.InternalPlanAboutFragment
import com.syrino.android.views.navigation.FragmentNavigator

class PlanAboutLauncher
{
    companion object
    {
        @JvmStatic
        fun forBundle(bundleId: Long): BundleNavigationBuilder
        {
            return BundleNavigationBuilder()
                .withBundleId(bundleId)
        }

        // A BundleData passed here skips the network call. A plain BundleThinData is refetched by
        // its id.
        @JvmStatic
        fun forBundle(bundle: BundleThinData): BundleNavigationBuilder
        {
            return BundleNavigationBuilder()
                .withBundle(bundle)
        }
    }

    class BundleNavigationBuilder : NavigationBuilder()
    {
        /**
         * Either bundleId or bundle must be set before launch, because loadBundleThen
         * force-unwraps bundleId when bundle is null.
         */
        private var bundleId: Long? = null
        private var bundle: BundleThinData? = null
        private var scrolledToBottom: Boolean = false
        private var onDismiss: MNConsumer<Intent>? = null

        override fun loadDependenciesAndLaunch()
        {
            // The type check decides whether a fetch is needed: a full BundleData is used as is,
            // while null or thin data triggers loadBundleThen.
            if (this.bundle is BundleData)
            {
                runSuccessHandler()
            }
            else
            {
                loadBundleThen { runSuccessHandler() }
            }
        }

        fun withBundleId(bundleId: Long): BundleNavigationBuilder
        {
            this.bundleId = bundleId
            return this
        }

        fun withBundle(bundle: BundleThinData): BundleNavigationBuilder
        {
            this.bundle = bundle
            return this
        }

        fun withScrolledToBottom(scrolledToBottom: Boolean): BundleNavigationBuilder
        {
            this.scrolledToBottom = scrolledToBottom
            return this
        }

        fun withDismissHandler(dismissHandler: MNConsumer<Intent>): BundleNavigationBuilder
        {
            this.onDismiss = dismissHandler
            return this
        }

        private fun runSuccessHandler()
        {
            // Relies on bundle being a BundleData here, either checked in
            // loadDependenciesAndLaunch or set from the getBundle result.
            val bundle = this.bundle as BundleData

            val aboutFragment = if (bundle.isExternalBundle)
            {
                ExternalPlanAboutFragment.create(bundle, this.scrolledToBottom)
            }
            else
            {
                InternalPlanAboutFragment.create(bundle, this.scrolledToBottom)
            }

            // The screen is blocked only when the bundle is both not yet acquired and no longer
            // for sale. An owned bundle that can't be bought still opens.
            if (!User.current().hasAcquiredBundle(bundle.id) && !bundle.canBuy)
            {
                // The message template is filled with the bundle's name.
                val error = CommandError.genericClientError(R.string.plan_no_longer_available_template.getStringTemplate(bundle.name))
                onFailure(error)
            }
            else
            {
                // The dismiss listener passes the result Intent to onDismiss if one was set;
                // without withDismissHandler the Intent is dropped. onSuccess runs after the
                // fragment is shown.
                FragmentNavigator.showFragment(aboutFragment, OnDialogDismissListener { intent -> this.onDismiss?.accept(intent) })
                onSuccess()
            }
        }

        private fun loadBundleThen(onLoaded: () -> Unit)
        {
            // The id of a held thin bundle takes priority. Otherwise bundleId must have been set,
            // or !! throws a NullPointerException.
            val bundleId = if (this.bundle.isNotNull()) this.bundle!!.id else this.bundleId!!
            // The main activity is cast to SubscriptionHandler to own the request. On success the
            // fetched bundle is stored before onLoaded runs; errors go straight to onFailure.
            NetworkPresenter.getBundle(
                MBApplication.getMainActivity()  as SubscriptionHandler,
                bundleId,
                {
                    this.bundle = it
                    onLoaded()
                },
                { this.onFailure(it) }
            )
        }
    }
}
