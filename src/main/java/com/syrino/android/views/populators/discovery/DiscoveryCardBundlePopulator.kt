/*
 * Fills a bundle discovery card. It draws the card border, the avatars and a price tile tinted
 * with the community color, then the title and subtitle. A tap on the card opens the plan about
 * screen for the bundle. When that screen is dismissed with a result intent that reports a
 * successful payment, the whole adapter re-renders.
 */
package com.syrino.android.views.populators.discovery

import android.content.Intent
import com.syrino.android.R
import com.syrino.android.extensions.paintColor
import com.syrino.android.extensions.paintStroke
import com.syrino.android.extensions.getString
import com.syrino.android.extensions.toArrayOf
import com.syrino.android.extensions.visible
import com.syrino.android.models.data.AvatarItem
import com.syrino.android.models.data.Community
import com.syrino.android.models.data.SpaceInfo
import com.syrino.android.models.json.data.finance.BundleThinData
import com.syrino.android.models.utils.LocaleUtil
import com.syrino.android.presenters.PlanAboutLauncher
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.views.adapters.DiscoveryCardAdapter
import com.syrino.android.views.adapters.DiscoveryCardAdapter.BundleViewHolder
import com.syrino.android.views.fragments.MBFragment

class DiscoveryCardBundlePopulator(
  adapter: DiscoveryCardAdapter,
  fragment: MBFragment,
  holder: BundleViewHolder
) : DiscoveryCardBasePopulator<BundleViewHolder>(adapter, fragment, holder) {

  fun populate(data: BundleThinData) {
    mHolder.bundleLayout.background.paintStroke(R.dimen.pixel_1dp, R.color.grey_7)
    mHolder.avatarsView.setAvatars(data.avatarUrls.toArrayOf { AvatarItem(it, 1) })
    // The count is the bundle's total product count, which can differ from the number of avatar
    // URLs passed on the line above.
    mHolder.avatarsView.originalAvatarCount = data.products.totalCount
    mHolder.priceTile.background.paintColor(Community.current().secondaryColor)

    // Only bundles that are not single-plan get the starting-at prefix over the price. Single-plan
    // bundles show the price on its own.
    if (data.isSinglePlan) {
      mHolder.priceTopText.visible(false)
    } else {
      mHolder.priceTopText.visible(true)
      mHolder.priceTopText.text = getString(R.string.starting_at)
    }

    // The price tile always reflects the first plan. first() throws if the bundle has no plans.
    val plan = data.plans.first()
    if (plan.isFree) {
      mHolder.priceView.setAmountFree()
    } else {
      mHolder.priceView.setAmount(plan.buildPriceAmountText(false, false))
      mHolder.priceView.setSymbol(LocaleUtil.getCurrencySymbol(plan.currency))
      // The label is made visible, then filled with the lowercased monthly or annual text. Any
      // other billing period hides it again.
      mHolder.priceBottomText.visible(true)

      when {
        plan.isMonthly -> mHolder.priceBottomText.text = getString(R.string.monthly).toLowerCase()
        plan.isYearly -> mHolder.priceBottomText.text = getString(R.string.annually).toLowerCase()
        else -> mHolder.priceBottomText.visible(false)
      }
    }

    mHolder.titleView.text = data.name
    // The pitch takes precedence. An empty pitch on a single-plan bundle falls back to the first
    // product's space subtitle, and anything else gets an empty subtitle.
    mHolder.subtitleView.text = when {
      (data.pitch.isNotEmpty()) -> data.pitch
      (data.isSinglePlan) -> SpaceInfo(data.firstProduct).getSpaceSubTitle()
      else -> ""
    }

    mHolder.bottomButton.text = getString(R.string.view_plan)

    mHolder.itemView.setOnClickListener {
      PlanAboutLauncher
        .forBundle(data)
        .withDismissHandler(MNConsumer<Intent> { onPaymentResult(it) })
        .withSpinner(true)
        .go()
    }
  }

  private fun onPaymentResult(resultIntent: Intent) {
    // An absent extra reads as false, so only an explicit success triggers the re-render.
    val success = resultIntent.getBooleanExtra("Key::payment_success", false)
    if (success) {
      mAdapter.triggerReRender()
    }
  }

}
