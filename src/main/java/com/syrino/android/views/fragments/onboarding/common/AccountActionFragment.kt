/*
 * Shows a blocking onboarding screen that explains an account problem and offers one action, with
 * the problem code passed in through create(). onSetupComponents reads the code once and passes it
 * to buildGreeting, buildMessage, buildButtonLabel and handleButtonClick, which each branch on the
 * same Problem values, so each label must stay paired with its action. Removed users are further
 * split by whether the current Community is public, private or neither. Several paths sign the
 * user out through AppManager, then either relaunch onboarding or start a request-access flow.
 */
package com.syrino.android.views.fragments.onboarding.common

import com.syrino.android.R
import com.syrino.android.extensions.getString as getStringResource
import com.syrino.android.extensions.getStringTemplate
import com.syrino.android.models.component.generic.ButtonModel
import com.syrino.android.models.data.Community
import com.syrino.android.models.data.SpaceInfo
import com.syrino.android.models.data.User
import com.syrino.android.presenters.AppManager
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.utils.AppConfigHelper
import com.syrino.android.presenters.utils.AppUtil
import com.syrino.android.presenters.utils.HackUtil
import com.syrino.android.views.component.generic.ButtonComponent
import com.syrino.android.views.component.generic.TextComponent
import com.syrino.android.views.dialogs.LoadingDialog
import com.syrino.android.views.fragments.onboarding.BaseOnboardingFragment
import com.syrino.android.views.fragments.onboarding.OnboardingManager

import timber.log.Timber

class AccountActionFragment : BaseOnboardingFragment()
{
    override fun onSetupComponents()
    {
        // A missing argument yields 0 (GENERIC), and any code outside the Problem constants also
        // lands in every else branch, giving the contact-support variant.
        val problem: Int = getArgumentSafe(ARGUMENT_PROBLEM, 0)
        Timber.d("Building Account Action for Code $problem")

        this.toggleTitleBar(true)
        this.toggleNetworkAvatar(true)
        this.setNetworkAvatar(Community.current().avatarUrl)
        // The title-bar button reads Sign out and leads through onTitleBarButtonClicked to the
        // same sign-out-and-relaunch path.
        this.toggleTitleButton(true)
        this.setTitleButton(R.string.sign_out)

        addBodyComponent(TextComponent.create(buildGreeting(problem), 2097184)
            .withTopMarginRes(R.dimen.pixel_130dp)
            .withDefaultLeftRightMargins()
        )

        addBodyComponent(TextComponent.create(buildMessage(problem), 2109952)
            .withDefaultLeftRightMargins()
        )

        addBodyComponent(ButtonComponent(ButtonModel().setTitle(buildButtonLabel(problem)))
            .setStyle(101)
            .setSpaceColor(SpaceInfo.createFromCurrentCommunity())
            .setOnClickListener { b -> handleButtonClick(problem, b) }
            .withTopMarginRes(R.dimen.pixel_64dp)
            .withDefaultLeftRightMargins()
        )

        // Both footer buttons are hidden, so the body button and the title-bar sign-out are the
        // only on-screen actions.
        this.footerNavBar.showBackButton(false)
        this.footerNavBar.showNextButton(false)
    }

    override fun onTitleBarButtonClicked()
    {
        this.onNavFacebookClicked()
    }

    /** Interface Methods  */
    private fun buildGreeting(problem: Int): String
    {
        return when (problem)
        {
            // Half-account and removed users get a welcome-back greeting, while banned and generic
            // cases get a plain hi; both use the current user's first name.
            Problem.HALF_ACCOUNT, Problem.REMOVED -> getStringTemplate(R.string.welcome_back_template, User.current().firstName)
            else -> getStringTemplate(R.string.hi_template, User.current().firstName)
        }
    }

    private fun buildMessage(problem: Int): String
    {
        return when (problem)
        {
            Problem.HALF_ACCOUNT -> getStringTemplate(R.string.account_action_half_account_template)
            Problem.REMOVED -> when
            {
                Community.current().isPublic -> getStringTemplate(R.string.account_action_removed_from_public_template)
                Community.current().isPrivate -> getStringTemplate(R.string.account_action_removed_from_private_template)
                else -> getStringTemplate(R.string.account_action_removed_from_secret_template)
            }
            Problem.BANNED -> getStringTemplate(R.string.account_action_banned_template)
            else -> getStringTemplate(R.string.account_action_generic_problem_template)
        }
    }

    private fun buildButtonLabel(problem: Int): String
    {
        return when (problem)
        {
            Problem.HALF_ACCOUNT -> getStringResource(R.string.finish_signing_up)
            // A removed user in a community that is neither public nor private sees Sign out,
            // which matches handleButtonClick signing out in that case. For example, REMOVED in a
            // public community shows Rejoin and starts the rejoin flow.
            Problem.REMOVED -> when
            {
                Community.current().isPublic -> getStringResource(R.string.rejoin)
                Community.current().isPrivate -> getStringResource(R.string.request_to_join)
                else -> getStringResource(R.string.sign_out)
            }
            Problem.BANNED -> getStringResource(R.string.sign_out)
            else -> getStringResource(R.string.contact_support)
        }
    }

    private fun handleButtonClick(problem: Int, b: ButtonComponent)
    {
        when (problem)
        {
            // The join and rejoin paths mark the button busy and give continueOnboarding a
            // consumer that sets it back to idle when the flow reports its Boolean result.
            Problem.HALF_ACCOUNT ->
            {
                // Join Community
                Timber.d("Beginning Join Network Flow...")
                (b.model as ButtonModel).markBusy()
                continueOnboarding(JoinIdleConsumer(b))
            }
            Problem.REMOVED -> when
            {
                Community.current().isPublic ->
                {
                    // Re-Join Community
                    Timber.d("Beginning (Re)Join Network Flow...")
                    (b.model as ButtonModel).markBusy()
                    continueOnboarding(RejoinIdleConsumer(b))
                }
                Community.current().isPrivate ->
                {
                    // Logout and Start Request Access
                    Timber.d("Beginning Request Network Access Flow...")
                    (b.model as ButtonModel).markBusy()
                    // For a private community the user is first signed out of the current
                    // community. Request access begins only after that succeeds, and the button
                    // returns to idle when that flow reports back. Sign-out errors go to
                    // SignOutErrorHandler.
                    AppManager.getInstance().logoutAppSession(this, Community.current().id, MNAction {
                        Timber.d("Sign Out Success")
                        onboarding.beginRequestAccess(true, object : MNConsumer<Boolean>
                        {
                            override fun acceptThrows(o: Boolean)
                            {
                                (b.model as ButtonModel).markIdle()
                            }
                        })
                    }, SignOutErrorHandler)
                }
                else -> onNavFacebookClicked()
            }
            Problem.BANNED -> onNavFacebookClicked()
            else ->
            {
                Timber.d("Launching Help Page Link...")
                // Generic and unknown codes open the configured help page in a browser, and no
                // sign-out happens.
                AppUtil.launchBrowser(AppConfigHelper.getHelpPageLink())
            }
        }
    }

    /** Navigation Bar  */
    private fun onNavFacebookClicked()
    {
        // The dark loading dialog stays up until logout finishes: on success it is closed before
        // the relaunch, and on failure LogoutErrorHandler closes it and shows the error.
        LoadingDialog.showDark()

        Timber.d("Signing Out...")
        AppManager.getInstance().logoutAppSession(this, Community.current().id, MNAction {
            Timber.d("Sign Out Success")
            LoadingDialog.close()
            // Navigation is re-enabled before beginRelaunch is called.
            canNavigate = true
            OnboardingManager.getInstance().beginRelaunch()
        }, LogoutErrorHandler)
    }

    override fun onDestroyView()
    {
        super.onDestroyView()
    }

    /**
     * Int constants used as the problem code. With SOURCE retention the annotation only documents
     * create()'s parameter and does not restrict values at runtime.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class Problem
    {
        companion object
        {
            const val GENERIC = 0
            const val HALF_ACCOUNT = 1
            const val REMOVED = 2
            const val BANNED = 3
        }
    }

    companion object
    {
        private const val ARGUMENT_PROBLEM = "problem"

        @JvmStatic
        fun create(@Problem problem: Int): AccountActionFragment
        {
            val f = AccountActionFragment()
            // The code is stored as a fragment argument so that onSetupComponents can read it back
            // under ARGUMENT_PROBLEM.
            HackUtil.attachFragmentArg(f, ARGUMENT_PROBLEM, problem)
            return f
        }
    }
}
