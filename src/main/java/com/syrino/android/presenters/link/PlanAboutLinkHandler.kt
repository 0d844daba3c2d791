/*
 * Receives bundle data and asks the onboarding manager singleton to launch the plan-about flow for
 * it, passing an inline callback that reports the outcome. Success or error reaches the deep-link
 * context only when that callback runs, not when openPlanAbout returns.
 */
package com.syrino.android.presenters.link

import com.syrino.android.models.json.data.finance.BundleData
import com.syrino.android.models.json.data.finance.BundleThinData
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.views.fragments.onboarding.OnboardingManager

class PlanAboutLinkHandler(private val context: DeepLinkContext) : MNConsumer<BundleData>
{
    override fun acceptThrows(bundle: BundleData)
    {
        openPlanAbout(bundle as BundleData)
    }

    fun openPlanAbout(bundle: BundleData)
    {
        OnboardingManager.getInstance().launchPlanAbout(
            bundle as BundleThinData,
            object : MNConsumer<Boolean> {
                override fun acceptThrows(value: Boolean) {
                    handleResult(value as Boolean)
                }

                fun handleResult(result: Boolean)
                {
                    // A true result signals success; false signals an error with no error object
                    // attached.
                    if (result)
                        context.signalSuccess()
                    else
                        context.signalError()
                }
            })
    }
}
