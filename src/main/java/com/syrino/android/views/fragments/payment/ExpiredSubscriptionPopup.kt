/*
 * Full-screen popup shown for a space whose subscription has expired, built from a SpaceInfo
 * handed to create. On creation it switches off dismissal of the shared full-screen container,
 * removes the header's left button and always returns true from onBackPressed. The footer offers
 * three actions: choose a new plan, go back to the main feed after re-enabling dismissal, or open
 * the help page. Choosing a plan launches a purchase flow, and access to the space is requested
 * only when the returned intent reports payment success.
 */
package com.syrino.android.views.fragments.payment

import android.content.Intent
import android.os.Bundle
import com.syrino.android.R
import com.syrino.android.extensions.getDimen
import com.syrino.android.extensions.getString
import com.syrino.android.extensions.getStringTemplate
import com.syrino.android.models.component.content.shared.AttributionTitleModel
import com.syrino.android.models.component.generic.ButtonModel
import com.syrino.android.models.component.headers.FixedTitleHeaderModel
import com.syrino.android.models.data.SpaceInfo
import com.syrino.android.models.data.User
import com.syrino.android.presenters.AppPresenter
import com.syrino.android.presenters.ContentController
import com.syrino.android.presenters.PlanAboutLauncher
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.utils.AppConfigHelper
import com.syrino.android.presenters.utils.AppUtil
import com.syrino.android.presenters.utils.HackUtil
import com.syrino.android.views.callbacks.OnBackInterceptListener
import com.syrino.android.views.component.content.shared.AttributionTitleComponent
import com.syrino.android.views.component.generic.ButtonComponent
import com.syrino.android.views.component.generic.DividerComponent
import com.syrino.android.views.component.generic.TextComponent
import com.syrino.android.views.component.headers.FixedTitleHeaderComponent
import com.syrino.android.views.dialogs.LoadingDialog
import com.syrino.android.views.dialogs.component.FullScreenContainerDialog
import com.syrino.android.views.fragments.component.FullComponentFragment
import com.syrino.android.views.navigation.FragmentNavigator
import com.syrino.android.views.navigation.PopupNavigation
import com.syrino.android.views.populators.TopBarPopulator
import com.syrino.android.views.utils.DialogHelper

@PopupNavigation
class ExpiredSubscriptionPopup : FullComponentFragment(), OnBackInterceptListener
{
    companion object {
        @JvmStatic
        fun create(spaceInfo: SpaceInfo): ExpiredSubscriptionPopup {
            val fragment = ExpiredSubscriptionPopup()
            // Passes the space as a fragment argument under the key "space"; the space property is
            // never assigned in this class, so it must be filled before onSetupComponents reads
            // it.
            HackUtil.attachFragmentArgs(fragment, mapOf("space" to spaceInfo))
            return fragment
        }
    }

    // Read by onSetupComponents and by the click handlers; as a lateinit it throws
    // UninitializedPropertyAccessException if read before it is assigned.
    lateinit var space: SpaceInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Blocks dismissal of the shared container dialog; in this class only the back-to-network
        // button turns it back on.
        FullScreenContainerDialog.getInstance().enableDismiss(false)
    }

    override fun onSetupComponents() {
        // Removing the left button leaves the header with no back control, matching onBackPressed.
        val header = FixedTitleHeaderModel
            .newInstance(this)
            .removeLeftButton()
            .setTitle(getString(R.string.expired_subscription))
        TopBarPopulator.populate(
            FixedTitleHeaderComponent(header)
                .setCornerStyle(1)
                .setStyle(401),
            this
        )

        addBodyComponent(AttributionTitleComponent(
            AttributionTitleModel().setImageUrl(space.avatarUrl).setTitleText(space.spaceTitle))
            .setStyle(5)
        )

        addBodyComponent(DividerComponent.spaceDivider20dp())
        // Greets the current user by first name, so User.current() must return a user when the
        // body is built.
        addBodyComponent(TextComponent.create(getStringTemplate(R.string.trouble_with_subscription_template, User.current().firstName), 3211552))
        addBodyComponent(DividerComponent.spaceDivider10dp())
        addBodyComponent(TextComponent.create(getStringTemplate(R.string.choose_plan_for_access_template, space.spaceTitle), 3211520))

        addFooterComponent(
            ButtonComponent.create(R.string.choose_new_plan, 101)
                .setSpaceColor(space)
                .setOnClickListener { fragment ->
                    var button = (fragment as ButtonComponent)
                    (button.model as ButtonModel).markBusy()

                    // The button was marked busy just above. In both branches the error handler
                    // shows the error and returns it to idle, and the success handler returns it
                    // to idle. A suggested plan launches its bundle's plan page directly;
                    // otherwise the space is selected through ContentController with the
                    // plan-about page skipped.
                    if (space.hasSuggestedPlan()) {
                        PlanAboutLauncher.forBundle(space.suggestedPlan.bundleId)
                            .withDismissHandler { intent ->
                                var success = (intent as Intent).getBooleanExtra("Key::payment_success", false)
                                // A missing Key::payment_success extra reads as false, so a closed
                                // or cancelled flow requests no access.
                                if (success) {
                                    // Both callbacks close the loading dialog; on failure the
                                    // error is shown first and then the dialog is closed.
                                    AppPresenter.accessGroup(
                                        this@ExpiredSubscriptionPopup,
                                        space.spaceId,
                                        MNAction {
                                            LoadingDialog.close()
                                        },
                                        MNConsumer<CommandError> { error ->
                                            DialogHelper.showErrorDialog(error)
                                            LoadingDialog.close()
                                        }
                                    )
                                }

                            }
                            .withErrorHandler { error -> DialogHelper.showErrorDialog(error)
                                (button.model as ButtonModel).markIdle() }
                            .withSuccessHandler {
                                (button.model as ButtonModel).markIdle()
                            }
                            .go()
                    } else {
                        // Same dismiss, error and success handling as the suggested-plan branch,
                        // reached by selecting the space instead of naming a bundle.
                        ContentController
                            .selectSpaceInfo(space)
                            .withForceSkipPlanAboutPage(true)
                            .withDismissListener { intent ->
                                var success = (intent as Intent).getBooleanExtra("Key::payment_success", false)
                                // As in the other branch, access is requested only on a true
                                // payment_success extra.
                                if (success) {
                                    AppPresenter.accessGroup(
                                        this@ExpiredSubscriptionPopup,
                                        space.spaceId,
                                        MNAction {
                                            LoadingDialog.close()
                                        },
                                        MNConsumer<CommandError> { error ->
                                            DialogHelper.showErrorDialog(error)
                                            LoadingDialog.close()
                                        }
                                    )
                                }

                            }
                            .withErrorHandler { error -> DialogHelper.showErrorDialog(error)
                                (button.model as ButtonModel).markIdle() }
                            .withSuccessHandler {
                                (button.model as ButtonModel).markIdle()
                            }
                            .go()
                    }
                }
        )

        addFooterComponent(
            ButtonComponent.create(R.string.back_to_network, 201)
                .setSpaceColor(space)
                .setOnClickListener {
                    // Dismissal is re-enabled before navigating, reversing the lock set in
                    // onCreate, so the container can close once the main feed is shown.
                    FullScreenContainerDialog.getInstance().enableDismiss(true)
                    FragmentNavigator.popToMainFeedFragment()
                }
        )

        addFooterComponent(
            ButtonComponent.create(R.string.need_help_contact_support, 140)
                .setOnClickListener {
                    // The help link comes from app configuration; unlike the other two buttons
                    // this one gets no space colour.
                    AppUtil.launchBrowser(AppConfigHelper.getHelpPageLink())
                }
        )
        // Body and footer each use 16dp on three sides and 0 on one, with the zero in a different
        // argument position for each.
        withBodyMargins(
            getDimen(R.dimen.pixel_16dp),
            getDimen(R.dimen.pixel_16dp),
            getDimen(R.dimen.pixel_16dp),
            0
        )
        withFooterMargins(getDimen(R.dimen.pixel_16dp), getDimen(R.dimen.pixel_16dp), 0, getDimen(R.dimen.pixel_16dp))
    }

    // Returns true in every state, so the ways out that this class provides are the footer
    // buttons.
    override fun onBackPressed(): Boolean {
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
