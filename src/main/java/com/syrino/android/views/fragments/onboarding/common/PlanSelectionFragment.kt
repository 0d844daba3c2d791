/*
 * Builds an onboarding screen for choosing a plan: a heading and description chosen by the "mode"
 * argument, then a horizontal row of bundle cards loaded from the network, or a single "not
 * available" card when the load returns nothing or fails. The mode, read once from the fragment
 * arguments, and the reselection flag (currentScreen equal to 1001) are both cached lazily.
 * Together they decide which title-bar and footer buttons appear. Mode 0 offers sign-in, while any
 * other mode makes Back and the title button sign out through logoutAppSession and then relaunch
 * onboarding.
 */
package com.syrino.android.views.fragments.onboarding.common

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.syrino.android.R
import com.syrino.android.extensions.paint
import com.syrino.android.extensions.getDimen
import com.syrino.android.extensions.getString as getResourceString
import com.syrino.android.extensions.getStringTemplate
import com.syrino.android.models.component.generic.RecyclerModel
import com.syrino.android.models.configs.Config
import com.syrino.android.models.data.Community
import com.syrino.android.models.data.DiscoveryEmpty
import com.syrino.android.models.data.SpaceInfo
import com.syrino.android.models.data.User
import com.syrino.android.models.data.query.BundleQueryOptions
import com.syrino.android.models.json.data.finance.BundleThinData
import com.syrino.android.presenters.AppManager
import com.syrino.android.presenters.callbacks.MNCallback
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.NetworkPresenter
import com.syrino.android.presenters.utils.AppConfigHelper
import com.syrino.android.presenters.utils.AppUtil
import com.syrino.android.presenters.utils.HackUtil
import com.syrino.android.views.adapters.DiscoveryCardAdapter
import com.syrino.android.views.component.generic.ButtonComponent
import com.syrino.android.views.component.generic.ContainerComponent
import com.syrino.android.views.component.generic.PlaceholderComponent
import com.syrino.android.views.component.generic.RecyclerComponent
import com.syrino.android.views.component.generic.TextComponent
import com.syrino.android.views.component.generic.ViewComponent
import com.syrino.android.views.dialogs.LoadingDialog
import com.syrino.android.views.fragments.onboarding.BaseOnboardingFragment
import com.syrino.android.views.fragments.onboarding.OnboardingManager
import com.syrino.android.views.ui.CustomTextView
import com.syrino.android.views.utils.DialogHelper
import timber.log.Timber

class PlanSelectionFragment : BaseOnboardingFragment()
{
    /**
     * Each value is computed on first access and cached for the fragment's lifetime, so the
     * argument and currentScreen are each read at most once; both are reached only through
     * onNavFacebookClicked and onNavLinkedInClicked.
     */
    private val modeLazy = lazy { readMode() }
    private val reselectionLazy = lazy { readReselection() }

    companion object
    {
        // Stores the mode under the key "mode", which readMode reads back; for example, create(3)
        // gives the invalid-plan heading and description with sign-out behaviour on Back and the
        // title button.
        @JvmStatic
        fun create(mode: Int): PlanSelectionFragment
        {
            val fragment = PlanSelectionFragment()
            HackUtil.attachFragmentArg(fragment, "mode", mode)
            return fragment
        }
    }

    override fun onSetupComponents()
    {
        toggleTitleBar(true)
        toggleNetworkAvatar(true)

        val network = Community.current()

        setNetworkAvatar(network.avatarUrl)
        // The title button is hidden during reselection; otherwise its label is Sign Out for any
        // nonzero mode and Sign In for mode 0, matching what onTitleBarButtonClicked does.
        toggleTitleButton(!onNavLinkedInClicked())
        setTitleButton(onNavActionClicked())

        // Back leaves the screen only in mode 0; in every other mode it signs the user out
        // instead.
        footerNavBar.setOnBackClickListener {
            when (onNavFacebookClicked())
            {
                0 -> onBackPressed()
                else -> signOut()
            }
        }

        // The heading and description are both chosen by mode; an unknown mode such as 4 still
        // adds two text components, each with an empty string.
        addBodyComponent(TextComponent.create(onNavNextClicked(), 2097184).withDefaultLeftRightMargins())
        addBodyComponent(TextComponent.create(onNavBackClicked(), 2109952).withDefaultLeftRightMargins())
        // The fetch is handed over as a consumer instead of being run here, so buildBundleSection
        // can add its spinner before the request starts; on error the callback gets an empty list,
        // which shows the unavailable card instead of leaving the spinner up.
        buildBundleSection(MNConsumer<MNConsumer<List<BundleThinData>>> { callback ->

            val options = BundleQueryOptions()
                .withExternalBundles()

            NetworkPresenter.getBundles(this, options, { bundleList ->
                callback.accept(bundleList.items)
            }, { error ->
                Timber.w("Could not obtain bundle list: %s", error.message)
                callback.accept(mutableListOf())
            })
        })

        // Applies only in mode 0 outside reselection: the already-a-member button is offered, and
        // Back is hidden unless multiple communities are supported.
        if (onNavFacebookClicked() == 0 && !onNavLinkedInClicked())
        {
            if (!Config.supportMultipleCommunities())
            {
                footerNavBar.showBackButton(false)
            }

            addBodyComponent(ButtonComponent.create(R.string.already_a_member, 125)
                    .setOnClickListener {
                        Timber.d("Already a Member Clicked")
                        startSignIn()
                    }
                    .withDefaultLeftRightMargins()
                    .withBottomMarginRes(R.dimen.pixel_40dp))
        }

        // Applies in any nonzero mode outside reselection: the footer action button opens the help
        // page in a browser.
        if (onNavFacebookClicked() != 0 && !onNavLinkedInClicked())
        {
            footerNavBar.showActionButton(true)
            footerNavBar.setActionButtonText(R.string.contact_support)
            footerNavBar.setOnActionClickListener {
                Timber.d("Contact Support Clicked")
                AppUtil.launchBrowser(AppConfigHelper.getHelpPageLink())
            }
        }

        // Next is hidden in every mode, including reselection.
        footerNavBar.showNextButton(false)
    }

    /**
     * Follows the same mode check as the title label, so a nonzero mode signs out and mode 0
     * branches to sign-in.
     */
    override fun onTitleBarButtonClicked()
    {
        if (onNavFacebookClicked() != 0)
        {
            signOut()
            return
        }

        startSignIn()
    }

    override fun onResume()
    {
        super.onResume()
        AppUtil.hideKeyboard()
    }

    /**
     * The 0 passed as default means a fragment built without create behaves as mode 0.
     */
    private fun readMode(): Int
    {
        return getArgumentSafe("mode", 0) as Int
    }

    private fun readReselection(): Boolean
    {
        // Reselection is true only when currentScreen equals 1001; it hides the title button and
        // both mode-specific footer options.
        return currentScreen == 1001
    }

    private fun onNavFacebookClicked(): Int
    {
        return modeLazy.value
    }

    private fun onNavLinkedInClicked(): Boolean
    {
        return reselectionLazy.value
    }

    private fun onNavActionClicked(): String
    {
        return getResourceString(if (onNavFacebookClicked() != 0) R.string.sign_out else R.string.sign_in)
    }

    /**
     * Modes 1 and 2 share the welcome-back heading with the user's first name, and mode 3 uses the
     * invalid-plan heading with it; the first name is read even for mode 0, where it is unused.
     */
    private fun onNavNextClicked(): String
    {
        val firstName = User.current().firstName
        return when (onNavFacebookClicked())
        {
            0 -> getResourceString(R.string.choose_a_plan)

            1, 2 -> getStringTemplate(R.string.welcome_back_template, firstName)

            3 -> getStringTemplate(R.string.hi_invalid_plan_template, firstName)
            else -> ""
        }
    }

    private fun onNavBackClicked(): String
    {
        return when (onNavFacebookClicked())
        {
            // In mode 0 the purpose-based description is used only if the current community has a
            // purpose, and the fallback text is used otherwise.
            0 -> if (Community.current().hasPurpose())
            {
                getStringTemplate(R.string.choose_a_plan_description_template)
            }
            else
            {
                getStringTemplate(R.string.choose_a_plan_description_fallback_template)
            }

            1 -> getStringTemplate(R.string.welcome_back_description_template)
            2 -> getStringTemplate(R.string.removed_pick_a_plan_description_template)
            3 -> getStringTemplate(R.string.hi_invalid_plan_description_template)
            else -> ""
        }
    }

    /**
     * Adds the container to the body with a spinner at once, then lets the consumer deliver the
     * bundles and swaps the spinner for either the card list or the unavailable card. The
     * container is both added to the body and returned.
     */
    private fun buildBundleSection(consumer: MNConsumer<MNConsumer<List<BundleThinData>>>): ContainerComponent
    {
        val container = ContainerComponent.create()
            .withTopMarginRes(R.dimen.pixel_32dp)
            .withBottomPaddingRes(R.dimen.pixel_32dp)

        val recycler = RecyclerComponent(RecyclerModel())
        val placeholder = PlaceholderComponent.whiteSpinnerPlaceholder()

        container.addChild(placeholder)

        addBodyComponent(container)
        MNCallback.safeInvoke(consumer, MNConsumer<List<BundleThinData>> { bundles ->
            if (bundles.isNotEmpty())
            {
                // The recycler replaces the spinner first and is configured and rendered
                // afterwards.
                container.replaceChild(placeholder, recycler)

                val adapter = DiscoveryCardAdapter(SpaceInfo.createFromCurrentCommunity())
                adapter.updateFragment(this)
                // Bundles are converted into the adapter's search-result model and passed
                // alongside an empty discovery entry.
                adapter.updateModels(DiscoveryEmpty(), BundleThinData.toHackSearchResult(bundles))
                adapter.setSideMargins(getDimen(R.dimen.pixel_20dp))

                // The final false keeps the normal left-to-right order for the horizontal list.
                val manager = LinearLayoutManager(viewContext,
                                                  LinearLayoutManager.HORIZONTAL,
                                                  false)

                recycler.withTopMarginRes(R.dimen.pixel_8dp)
                        .withBottomMarginRes(R.dimen.pixel_8dp)
                        .setAdapter(adapter)
                        .setLayoutManager(manager)
                recycler.renderAndPopulate()

                // applySunkEdges targets R.id.inner_layout and runs 500 ms after renderAndPopulate
                // instead of at once.
                runWithDelay(Runnable {
                    recycler.applySunkEdges(R.id.inner_layout, true, true)
                }, 500L)
            }
            else
            {
                Timber.w("There aren't any external bundles available for this paid network.")
                // An empty list from either the success or the error path ends here, so the
                // spinner is always replaced.
                container.replaceChild(placeholder, ViewComponent(createUnavailablePlaceholder()))
            }
        })

        return container
    }

    /**
     * Builds a horizontal strip with its scroll bars hidden. It holds two 240dp-square cards in
     * the same translucent white style: the first has a 20dp left margin and holds the centred
     * not-available message, and the second is blank with a 20dp right margin.
     */
    private fun createUnavailablePlaceholder(): HorizontalScrollView
    {
        val root = HorizontalScrollView(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            isHorizontalScrollBarEnabled = false
            isVerticalScrollBarEnabled = false
        }

        val inner = LinearLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            orientation = LinearLayout.HORIZONTAL
        }

        root.addView(inner)

        // The card's 8dp right margin is the gap between the two cards.
        val card = FrameLayout(context!!).apply {
            val width = getDimen(R.dimen.pixel_240dp)
            val height = getDimen(R.dimen.pixel_240dp)
            layoutParams = FrameLayout.LayoutParams(width, height).apply {
                leftMargin = getDimen(R.dimen.pixel_20dp)
                rightMargin = getDimen(R.dimen.pixel_8dp)
                gravity = Gravity.CENTER
            }

            setBackgroundResource(R.drawable.rounded_rectangle_6dp_fill)
            background.paint(R.color.white_alpha10)
        }

        // The 42dp side margins keep the message away from the card edges, so longer text wraps
        // inside the 240dp width.
        val text = CustomTextView(context!!).apply {
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                leftMargin = getDimen(R.dimen.pixel_42dp)
                rightMargin = getDimen(R.dimen.pixel_42dp)
                gravity = Gravity.CENTER
            }

            textAlignment = View.TEXT_ALIGNMENT_CENTER
            setText(getResourceString(R.string.not_available_for_purchase))
            setTextAppearance(R.style.TextStyle3_White_Alpha50_Regular)
        }

        card.addView(text)

        // This blank second card gives the strip the look of a row that holds more than one card.
        val margin = View(context).apply {
            val width = getDimen(R.dimen.pixel_240dp)
            val height = getDimen(R.dimen.pixel_240dp)
            layoutParams = ViewGroup.MarginLayoutParams(width, height).apply {
                rightMargin = getDimen(R.dimen.pixel_20dp)
            }

            setBackgroundResource(R.drawable.rounded_rectangle_6dp_fill)
            background.paint(R.color.white_alpha10)
        }

        inner.addView(card)
        inner.addView(margin)

        return root
    }

    /**
     * Reached only in mode 0, from the title button or the already-a-member button.
     */
    private fun startSignIn()
    {
        Timber.d("Branching to Sign In...")
        branchOnboarding(200)
    }

    /**
     * Shows a dark loading dialog until logoutAppSession reports back, and both outcomes close it.
     * On success, navigation is re-enabled before the onboarding relaunch begins. On failure, the
     * user stays on this screen and sees the error message in a dialog.
     */
    private fun signOut()
    {
        LoadingDialog.showDark()

        Timber.d("Signing Out...")
        AppManager.getInstance().logoutAppSession(this, Community.current().id,
                {
                    Timber.d("Sign Out Success")
                    LoadingDialog.close()
                    setCanNavigate(true)
                    OnboardingManager.getInstance().beginRelaunch()
                }, {
            Timber.e("Sign Out Error: %s", it.message)
            LoadingDialog.close()
            DialogHelper.showErrorDialog(it.message)
        })
    }
}
