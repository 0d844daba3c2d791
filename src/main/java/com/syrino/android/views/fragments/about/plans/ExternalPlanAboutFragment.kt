/*
 * Builds the plan popup for a bundle shown during onboarding, and handles its buy and secondary
 * buttons. onSetupComponents adds cards in a fixed order: the header media, a what-you-will-get
 * list, hosts, description, about, benefits and, unless lite, a price breakdown. Buying stores the
 * bundle and plan on the onboarding credentials and closes the dialog with a success return
 * intent. The secondary button closes it with a sign-out or alternate-user intent, chosen by
 * whether a user token exists. The factories attach the bundle plus either a lite flag or a
 * scrolled-to-bottom flag as fragment arguments.
 */
package com.syrino.android.views.fragments.about.plans

import android.content.Intent
import com.syrino.android.R
import com.syrino.android.extensions.getString as getResourceString
import com.syrino.android.models.component.BaseComponentModel
import com.syrino.android.models.component.content.ProductListItemModel
import com.syrino.android.models.component.content.ProductListItemPriceModel
import com.syrino.android.models.component.content.ProductListItemSeeMoreModel
import com.syrino.android.models.component.generic.ContainerModel
import com.syrino.android.models.data.SpaceInfo
import com.syrino.android.models.data.query.MemberQueryOptions
import com.syrino.android.models.json.data.MemberData
import com.syrino.android.models.json.data.SearchResultData
import com.syrino.android.models.json.data.finance.BundleData
import com.syrino.android.models.json.data.finance.PlanData
import com.syrino.android.presenters.AppManager
import com.syrino.android.presenters.ContentController
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.NetworkPresenter
import com.syrino.android.presenters.utils.HackUtil
import com.syrino.android.views.component.content.ProductListItemComponent
import com.syrino.android.views.component.content.ProductListItemPriceComponent
import com.syrino.android.views.component.content.ProductListItemSeeMoreComponent
import com.syrino.android.views.component.generic.ContainerComponent
import com.syrino.android.views.component.generic.TextComponent
import com.syrino.android.views.dialogs.component.FullScreenContainerDialog
import com.syrino.android.views.fragments.GeneralMembersListFragment
import com.syrino.android.views.fragments.onboarding.OnboardingManager
import com.syrino.android.views.navigation.FragmentNavigator
import com.syrino.android.views.navigation.PopupNavigation
import timber.log.Timber

@PopupNavigation
class ExternalPlanAboutFragment : BaseAboutPlanFragment<ExternalPlanAboutFragment>()
{
  /*
   * O V E R R I D E   M E T H O D S
   * =============================================================================================
   */
  override fun onSetupComponents()
  {
    super.onSetupComponents()

    if (!AppManager.getInstance().hasUserToken())
      // The "already a member" button appears only when there is no user token; signed-in users
      // get no secondary button from this method.
      setSecondaryButton(getResourceString(R.string.already_a_member), 201)

    // A single-product bundle shows its space's header media; any other bundle shows the bundle's
    // own header image and video.
    if (bundle.isSingleProductBundle)
    {
      val headerImageUrl = space.headerImageUrl
      val headerVideo = space.headerVideo
      addImageBox(headerImageUrl, headerVideo)
    }
    else
    {
      addImageBox(bundle.headerImageUrl, bundle.headerVideo)
    }

    addWhatYouWillGetCard()

    // The hosts list loads lazily: the outer consumer receives a callback, fetches one page of
    // hosts and moderators for the bundle, and passes the items back.
    addPresenceMembersCard(
      getResourceString(R.string.hosts),
      space.hostCount,
      true,
      MNConsumer<MNConsumer<List<MemberData>>> {
        NetworkPresenter.getBundlesMembers(
          this,
          bundle.id,
          FIRST_PAGE,
          MAX_PAGE_COUNT,
          MemberQueryOptions.create("hosts_moderators"),
          { resp -> it.accept(resp.items) }
        ) { err ->
          Timber.w("Could not obtain hosts list: %s", err.message)
          // On a failed request the card still receives a result, an empty list, so it can finish
          // building.
          it.accept(mutableListOf())
        }
      }) {
      // Tapping the card opens the full hosts list for the space id, using the same
      // hosts_moderators filter as the preview.
      FragmentNavigator.showFragment(
        GeneralMembersListFragment.forBundleMembersFiltered(
          getResourceString(R.string.hosts),
          space.spaceId,
          MemberQueryOptions.create("hosts_moderators")))
    }

    addDescriptionCard(getResourceString(R.string.description), space)
    addAboutCard(false, 0, 1, 2, 3)
    addBenefits(bundle.benefits)
    // isLiteVersion is driven by the "lite" argument that createLite sets, so lite popups have no
    // price breakdown.
    if (!isLiteVersion) addPriceBreakdown(bundle, selectedPlan)

    addBottomSpacer()
  }

  override fun onBuyButtonClicked(model: BaseComponentModel<*>, plan: PlanData)
  {
    // Buying only acts while onboarding is active; otherwise it logs a warning and changes
    // nothing.
    if (!OnboardingManager.isActive())
    {
      Timber.w("External Plan About Buy Button was Enabled outside of Onboarding")
      return
    }

    OnboardingManager.getInstance().userCredentials.setBundleAndPlan(bundle, plan)

    // The success flag and canNavigate are both set before the dialog is dismissed.
    containerHost.setReturnIntent(Intent().putExtra("Key::choose_plan_success", true))
    canNavigate = true
    FullScreenContainerDialog.dismissIfShowing()
  }

  override fun onSecondaryActionClicked()
  {
    // With a token the user is asked to sign out; without one the caller is told to use a
    // different user.
    if (AppManager.getInstance().hasUserToken())
      FragmentNavigator.setReturnIntent(Intent().putExtra("Key::sign_out_user", true))
    else
      FragmentNavigator.setReturnIntent(Intent().putExtra("Key::alternate_user", true))

    // Dismissal is enabled explicitly before dismissing, so the dialog closes from this button.
    FullScreenContainerDialog.getInstance().enableDismiss(true)
    FullScreenContainerDialog.dismissIfShowing()
  }

/*
 * ===============================================================================================
 * O V E R R I D E   M E T H O D S
 */

  // Lists the community, the bundled products (up to six, with a "see more" entry beyond that) and the bundle price
  private fun addWhatYouWillGetCard(): ContainerComponent
  {
    val itemsContainer = ContainerComponent(ContainerModel())
      .withLeftMarginRes(R.dimen.pixel_20dp)
    // This one flag decides both whether a "see more" entry is added and whether the price row
    // draws a divider.
    var showLineDivider = true
    val card = addCardedComponent(R.string.what_you_will_get, itemsContainer)
    val networkSpace = SpaceInfo.createFromCurrentCommunity()

    itemsContainer.addChild(TextComponent.create(R.string.membership_to, 4260641)
      .withBottomMarginRes(R.dimen.pixel_16dp))

    // The community row draws its line only for single-product bundles.
    val spaceModel = ProductListItemModel.fromSpace(networkSpace).toggleLine(bundle.isSingleProductBundle)
    itemsContainer.addChild(ProductListItemComponent(spaceModel).setOnClickListener(MNConsumer<ProductListItemComponent> {
      // Tapping the community row navigates only for multi-product bundles; for a single-product
      // bundle it does nothing.
      if (bundle.isMultiProductBundle)
      {
        Timber.d("Showing Space About UI (Bundled Product Mode)...")
        ContentController.selectSpaceInfo(networkSpace)
          .withForceSkipPlanAboutPage(true)
          .withBundledProductMode(true)
          .go()
      }
    }))

    if (bundle.isMultiProductBundle)
    {
      val products = bundle.products
      // The threshold uses totalCount rather than the loaded items, e.g. totalCount 6 means no
      // "see more", while totalCount 9 shows six rows plus "see more".
      if (products.totalCount <= 6) showLineDivider = false

      itemsContainer.addChild(TextComponent.create(R.string.access_to, 4260641)
        .withTopMarginRes(R.dimen.pixel_16dp)
        .withBottomMarginRes(R.dimen.pixel_16dp))

      // At most six rows are added; with three loaded items, min(3, 6) keeps all three.
      for (data: SearchResultData in products.items.subList(0, Math.min(products.items.size, 6)))
      {
        val productSpace = SpaceInfo(data)
        val productModel = ProductListItemModel.fromSpace(productSpace)
        itemsContainer.addChild(ProductListItemComponent(productModel).setOnClickListener(MNConsumer<ProductListItemComponent> {
          Timber.d("Showing Space About UI (Bundled Product Mode)...")
          ContentController.selectSpaceInfo(productSpace)
            .withForceSkipPlanAboutPage(true)
            .withBundledProductMode(true)
            .go()
        }))
      }

      if (showLineDivider)
      {
        // "See more" opens a popup listing the bundle's products with the currently selected plan.
        val seeMoreModel = ProductListItemSeeMoreModel().setSpaceInfo(space)
        itemsContainer.addChild(ProductListItemSeeMoreComponent(seeMoreModel).setOnClickListener(MNConsumer<ProductListItemSeeMoreComponent> {
          FragmentNavigator.showFragment(ProductListPopup.forBundle(bundle, selectedPlan))
        }))
      }
    }
    else
    {
      // Single-product bundles never show a "see more" entry or a price divider.
      showLineDivider = false
    }

    // The price row is always added last, with a divider only when a "see more" entry sits above
    // it.
    val priceModel = ProductListItemPriceModel.fromBundle(bundle)
      .updateShowLineDivider(showLineDivider)
    itemsContainer.addChild(ProductListItemPriceComponent(priceModel))
    return card
  }

  /*
   * C O M P A N I O N
   * =============================================================================================
   */
  companion object
  {
    @JvmStatic
    fun createLite(bundle: BundleData): ExternalPlanAboutFragment =
      ExternalPlanAboutFragment().also {
        // Lite popups carry no scrolled_to_bottom argument.
        HackUtil.attachFragmentArgs(it, mapOf(
          "bundle" to bundle,
          "lite" to true
        ))
      }

    @JvmStatic
    fun create(bundle: BundleData, scrolledToBottom: Boolean = false): ExternalPlanAboutFragment =
      ExternalPlanAboutFragment().also {
        HackUtil.attachFragmentArgs(it, mapOf(
          "bundle" to bundle,
          "scrolled_to_bottom" to scrolledToBottom
        ))
      }
  }
/*
 * ===============================================================================================
 * C O M P A N I O N
 */
}
