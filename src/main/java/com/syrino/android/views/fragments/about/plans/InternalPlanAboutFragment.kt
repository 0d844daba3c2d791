/*
 * Builds the about-plan popup for an internal bundle by adding cards in a fixed order in
 * onSetupComponents: header media, optional course material, the included products, hosts,
 * description, benefits, price breakdown, and a closing carousel or spacer. A single-product
 * bundle takes its header media, description and about card from the space, while a multi-product
 * bundle takes them from the bundle. The carousel's network result sets hasMoreBuyingOptions,
 * which onSecondaryActionClicked then reads to decide whether to scroll to the carousel or fall
 * back to the base action.
 */
package com.syrino.android.views.fragments.about.plans

import com.syrino.android.R
import com.syrino.android.extensions.getString
import com.syrino.android.extensions.getStringTemplate
import com.syrino.android.models.component.content.ProductListItemModel
import com.syrino.android.models.component.content.ProductListItemPriceModel
import com.syrino.android.models.component.content.ProductListItemSeeMoreModel
import com.syrino.android.models.component.generic.ContainerModel
import com.syrino.android.models.data.SpaceInfo
import com.syrino.android.models.data.query.BundleQueryOptions
import com.syrino.android.models.data.query.MemberQueryOptions
import com.syrino.android.models.json.data.finance.BundleData
import com.syrino.android.presenters.ContentController
import com.syrino.android.presenters.network.NetworkPresenter
import com.syrino.android.presenters.utils.HackUtil
import com.syrino.android.views.component.content.ProductListItemComponent
import com.syrino.android.views.component.content.ProductListItemPriceComponent
import com.syrino.android.views.component.content.ProductListItemSeeMoreComponent
import com.syrino.android.views.component.generic.ContainerComponent
import com.syrino.android.views.component.generic.TextComponent
import com.syrino.android.views.fragments.GeneralMembersListFragment
import com.syrino.android.views.navigation.FragmentNavigator
import com.syrino.android.views.navigation.PopupNavigation
import timber.log.Timber

@PopupNavigation
class InternalPlanAboutFragment : BaseAboutPlanFragment<InternalPlanAboutFragment>()
{
    /**
     * Starts false and becomes true only in the carousel callback, when other plans came back and
     * the bundle is not already purchased, so clicks before that load finishes use the base
     * action.
     */
    private var hasMoreBuyingOptions: Boolean = false

    companion object
    {
        @JvmStatic
        fun create(bundle: BundleData, scrolledToBottom: Boolean = false): InternalPlanAboutFragment
        {
            val fragment = InternalPlanAboutFragment()

            // Both values go into the fragment's arguments under these string keys before the
            // fragment is ever shown.
            HackUtil.attachFragmentArgs(fragment, mapOf("bundle" to bundle,
                                                        "scrolled_to_bottom" to scrolledToBottom))

            return fragment
        }
    }

    override fun onSetupComponents()
    {
        super.onSetupComponents()

        if (bundle.isSingleProductBundle) {
            addImageBox(space.headerImageUrl, space.headerVideo)
        } else {
            addImageBox(bundle.headerImageUrl, bundle.headerVideo)
        }

        // Course material appears only for a course space sold as a single-product bundle, since a
        // multi-product bundle has no one course to summarize.
        if (space.isCourse && bundle.isSingleProductBundle) {
            addCardedComponent(R.string.course_material.getStringTemplate(),
                               TextComponent.create(space.getCourse().summaryDescription, 3211536)
                                            .withDefaultLeftRightMargins()
            )
        }

        createWhatYouGetCard()

        val hostLabel = getPluralHostLabel()

        // The loader asks for the first page, up to MAX_PAGE_COUNT members, filtered by
        // presenceFilterID. On failure it logs and still calls back with an empty list, so the
        // card is never left waiting.
        addPresenceMembersCard(hostLabel, space.hostCount, true, { callback ->
            NetworkPresenter.getBundlesMembers(this, bundle.id, FIRST_PAGE, MAX_PAGE_COUNT, MemberQueryOptions.create(presenceFilterID), {
                callback.accept(it.items)
            }, { e ->
                Timber.w("Could not obtain bundle members list: %s", e.message)
                callback.accept(ArrayList())
            })
        }, {
            // The full list opens with the same presence filter as the preview card, so both show
            // the same kind of member.
            FragmentNavigator.showFragment(GeneralMembersListFragment.forBundleMembersFiltered(hostLabel,
                                                                                               space.spaceId,
                                                                                               MemberQueryOptions.create(presenceFilterID)))
        })

        if (bundle.isSingleProductBundle) {
            addDescriptionCard(R.string.description.getString(), space)
        } else {
            addDescriptionCard(R.string.description.getString(), bundle)
        }

        if (bundle.isSingleProductBundle) addAboutCard(false, 0, 1, 2, 3)

        addBenefits(bundle.benefits)
        addPriceBreakdown(bundle, selectedPlan)

        if (bundle.isSingleProductBundle) {
            // The carousel lists other internal Circle or Course bundles for this space, excluding
            // the current bundle. Its last lambda adds the bottom spacer, which the else branch
            // adds directly when there is no carousel.
            addBottomBundleCarouselCard(R.string.or_buy_following_plans.getString(), { callback ->
                val options = BundleQueryOptions().withExcludedBundleIds(longArrayOf(bundle.id))
                                                  .withSpaceIds(longArrayOf(space.spaceId))
                                                  .withSpaceTypes(arrayOf("Circle", "Course"))
                                                  .withInternalBundles()

                NetworkPresenter.getBundles(this, options, {
                    callback.accept(it.items)

                    // The secondary button appears only when alternatives exist. A purchased
                    // bundle gets the already-purchased label and leaves hasMoreBuyingOptions
                    // false.
                    if (it.items.isNotEmpty()) {
                        if (isAlreadyPurchased) {
                            setSecondaryButton(R.string.already_purchased.getString(), 600)
                        } else {
                            setSecondaryButton(R.string.more_buying_options.getString(), 600)
                            hasMoreBuyingOptions = true
                        }
                    }
                }, { e ->
                    Timber.w("Could not obtain bundle list: %s", e.message)
                    callback.accept(ArrayList())
                })
            }, { this.addBottomSpacer() })
        } else {
            addBottomSpacer()
        }
    }

    override fun onSecondaryActionClicked()
    {
        // A purchased bundle ignores the click entirely, even though the button was shown.
        if (isAlreadyPurchased) return

        if (hasMoreBuyingOptions) {
            scrollToBottom()
        } else {
            super.onSecondaryActionClicked()
        }
    }

    private fun createWhatYouGetCard(): ContainerComponent
    {
        val accessContainer = ContainerComponent(ContainerModel()).withLeftMarginRes(R.dimen.pixel_20dp)
        val card = addCardedComponent(R.string.what_you_will_get, accessContainer)
        val products = bundle.products
        // This uses the reported totalCount rather than the loaded items. For example, totalCount
        // 9 with 6 items loaded shows six rows plus See More, while totalCount 6 shows no See
        // More.
        val hasViewAll = products.totalCount > 6

        // Bundle access item list
        accessContainer.addChild(TextComponent.create(R.string.access_to, 4260641).withBottomMarginRes(R.dimen.pixel_16dp))

        // Math.min keeps subList in range when fewer than six items are loaded. For example, 4
        // items gives subList(0, 4).
        for (data in products.items.subList(0, Math.min(products.items.size, 6))) {
            val info = SpaceInfo(data)

            accessContainer.addChild(ProductListItemComponent(ProductListItemModel.fromSpace(info)).setOnClickListener {
                // Tapping a product opens it directly in bundled-product mode, skipping that
                // product's own plan about page.
                ContentController.selectSpaceInfo(info).withForceSkipPlanAboutPage(true).withBundledProductMode(true).go()
            })
        }

        // See More button
        if (hasViewAll) {
            accessContainer.addChild(ProductListItemSeeMoreComponent(ProductListItemSeeMoreModel().setSpaceInfo(space))
                                         .setOnClickListener { FragmentNavigator.showFragment(ProductListPopup.forBundle(bundle, selectedPlan)) })
        }

        // Bundle price item
        val itemPrice = ProductListItemPriceComponent(ProductListItemPriceModel.fromBundle(bundle).updateShowLineDivider(hasViewAll))

        accessContainer.addChild(itemPrice)

        // The method returns the card that addCardedComponent produced rather than the inner
        // container, and onSetupComponents ignores that value.
        return card
    }

    /**
     * A course uses its instructor silo's plural name as the label. Any other space uses the
     * generic hosts string.
     */
    private fun getPluralHostLabel(): String = if (space.isCourse) space.getCourse().instructorSilo.pluralName else R.string.hosts.getString()
}
