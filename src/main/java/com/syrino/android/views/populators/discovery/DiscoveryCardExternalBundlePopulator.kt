/*
 * Fills an external bundle discovery card. The avatar row leads with the community's avatar, and
 * the price, title and subtitle are laid out exactly as in the plain bundle card. The card has two
 * buttons. The More button and a tap on the card open the plan about screen through
 * OnboardingManager. The buy button acts only while onboarding is active: it fetches the full
 * bundle and then either stores the bundle and plan and continues onboarding, or opens the plan
 * about screen. Each button shows a spinner while its work is pending.
 */
package com.syrino.android.views.populators.discovery

import com.syrino.android.R
import com.syrino.android.extensions.paintColor
import com.syrino.android.extensions.paintStroke
import com.syrino.android.extensions.getString
import com.syrino.android.extensions.toArrayOf
import com.syrino.android.extensions.visible
import com.syrino.android.models.data.AvatarItem
import com.syrino.android.models.data.Community
import com.syrino.android.models.data.SpaceInfo
import com.syrino.android.models.json.data.finance.BundleData
import com.syrino.android.models.json.data.finance.BundleThinData
import com.syrino.android.models.json.data.finance.PlanData
import com.syrino.android.models.utils.LocaleUtil
import com.syrino.android.models.view.ButtonViewModel
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.utils.PaymentUtils
import com.syrino.android.views.adapters.DiscoveryCardAdapter
import com.syrino.android.views.adapters.DiscoveryCardAdapter.ExternalBundleViewHolder
import com.syrino.android.views.fragments.MBFragment
import com.syrino.android.views.fragments.onboarding.OnboardingManager
import timber.log.Timber

class DiscoveryCardExternalBundlePopulator(
  adapter: DiscoveryCardAdapter,
  fragment: MBFragment,
  holder: ExternalBundleViewHolder
) : DiscoveryCardBasePopulator<ExternalBundleViewHolder>(adapter, fragment, holder) {

  fun populate(data: BundleThinData) {
    mHolder.bundleLayout.background.paintStroke(R.dimen.pixel_1dp, R.color.grey_7)
    val community = Community.current()
    // The community avatar is loaded before the bundle's own avatars are set.
    mHolder.avatarsView.loadLeadingAvatar(community.avatarUrl)
    mHolder.avatarsView.setAvatars(data.avatarUrls.toArrayOf { AvatarItem(it, 1) })
    mHolder.avatarsView.originalAvatarCount = data.products.totalCount
    mHolder.priceTile.background.paintColor(Community.current().secondaryColor)

    if (data.isSinglePlan) {
      mHolder.priceTopText.visible(false)
    } else {
      mHolder.priceTopText.visible(true)
      mHolder.priceTopText.text = getString(R.string.starting_at)
    }

    // This plan is also the one the buy button uses for its label and for the onboarding
    // credentials.
    val plan = data.plans.first()
    if (plan.isFree) {
      mHolder.priceView.setAmountFree()
    } else {
      mHolder.priceView.setAmount(plan.buildPriceAmountText(false, false))
      mHolder.priceView.setSymbol(LocaleUtil.getCurrencySymbol(plan.currency))
      mHolder.priceBottomText.visible(true)

      when {
        plan.isMonthly -> mHolder.priceBottomText.text = getString(R.string.monthly).toLowerCase()
        plan.isYearly -> mHolder.priceBottomText.text = getString(R.string.annually).toLowerCase()
        else -> mHolder.priceBottomText.visible(false)
      }
    }

    mHolder.titleView.text = data.name
    mHolder.subtitleView.text = when {
      (data.pitch.isNotEmpty()) -> data.pitch
      (data.isSinglePlan) -> SpaceInfo(data.firstProduct).getSpaceSubTitle()
      else -> ""
    }

    // Both buttons use the community's secondary color. The left button is outlined and the right
    // button is filled.
    mHolder.leftButton.setButtonModel(ButtonViewModel.asOutline(
      getString(R.string.more), 0, Community.current().secondaryColor))
    mHolder.leftButton.setOnClickListener {
      Timber.d("More Button Clicked")
      showPlanAbout(data, plan)
    }

    // The buy label is built from the thin bundle and its first plan.
    mHolder.rightButton.setButtonModel(ButtonViewModel.asFill(
      PaymentUtils.getBuyButtonShort(data, plan), 0, Community.current().secondaryColor))
    mHolder.rightButton.setOnClickListener {
      Timber.d("Buy Button Clicked")

      // Buying straight from the card is only handled during onboarding
      if (!OnboardingManager.isActive()) return@setOnClickListener
      // The spinner stays on until the success or failure consumer below clears it.
      mHolder.rightButton.showSpinner(true)

      val success = MNConsumer<BundleData> { fullData ->
        when {
          // This check reads the fetched full bundle, not the thin card data. The stored plan is
          // still the first plan taken from the thin data.
          fullData.isSinglePlan -> {
            OnboardingManager.getInstance().userCredentials.setBundleAndPlan(fullData, plan)
            OnboardingManager.getInstance().continueOnboarding()
          }
          else -> {
            // A bundle that is not single-plan opens the plan about screen with the thin data, and
            // the launch callback clears the spinner.
            OnboardingManager.getInstance().launchPlanAbout(data, MNConsumer<Boolean> {
              mHolder.rightButton.showSpinner(false)
            })
          }
        }
        // This runs after either branch, so the spinner is cleared as soon as the success handler
        // returns. It is cleared even while the plan about screen is still open.
        mHolder.rightButton.showSpinner(false)
      }

      val failure = MNConsumer<CommandError> {
        mHolder.rightButton.showSpinner(false)
      }

      // Exactly one of the two consumers is expected to end the spinner shown above.
      PaymentUtils.fetchFullBundle(data, success, failure)
    }

    mHolder.itemView.setOnClickListener {
      Timber.d("Card Clicked")
      showPlanAbout(data, plan)
    }
  }

  private fun showPlanAbout(data: BundleThinData, plan: PlanData) {
    // The spinner always goes on the left button, including when the call comes from a tap on the
    // whole card. It is cleared when the launch callback fires, whatever Boolean that callback
    // carries.
    mHolder.leftButton.showSpinner(true)
    OnboardingManager.getInstance().launchPlanAbout(data, MNConsumer<Boolean> {
      mHolder.leftButton.showSpinner(false)
    })
  }

}
