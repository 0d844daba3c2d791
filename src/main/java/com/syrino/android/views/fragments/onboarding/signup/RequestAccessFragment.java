/*
 * Collects the email address for a request for access and continues onboarding once the address is
 * valid. Each change to the email text updates both the stored credentials email and the Next
 * button's enabled state. Next, or the keyboard's Done action, runs onNavFacebookClicked, which
 * either shows an inline error or saves the email and continues. The Next label depends on whether
 * request-access questions follow.
 */
package com.syrino.android.views.fragments.onboarding.signup;

import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.syrino.android.R;
import com.syrino.android.models.component.generic.EditModel;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.utils.AppUtil;
import com.syrino.android.views.component.generic.DividerComponent;
import com.syrino.android.views.component.generic.EditComponent;
import com.syrino.android.views.component.generic.TextComponent;
import com.syrino.android.views.fragments.onboarding.BaseOnboardingFragment;
import com.syrino.android.views.ui.BottomBarView;
import com.syrino.android.views.utils.ViewHelper;

import timber.log.Timber;

public class RequestAccessFragment
        extends BaseOnboardingFragment
{
    private BottomBarView footerNavBar;
    private EditComponent emailComponent;

    @Override
    public void onSetupComponents()
    {
        footerNavBar = getFooterNavBar();
        footerNavBar.setProgress(getCurrentProgress());
        footerNavBar.showBackButton(true);
        // Starts disabled. Only onEmailTextChanged enables it, and only for a valid address.
        footerNavBar.enableNextButton(false);
        // The label is next when request-access questions follow, otherwise finish.
        footerNavBar.setNextButtonText(getUserCredentials().hasRequestAccessQuestions() ? R.string.next : R.string.finish);
        footerNavBar.setOnNextClickListener(() -> onNavActionClicked());
        footerNavBar.showFacebookButton(false);
        footerNavBar.showLinkedInButton(false);

        addBodyComponent(DividerComponent.spaceDivider20dp());
        addBodyComponent(TextComponent.create(R.string.request_access, 2097184));
        addBodyComponent(DividerComponent.spaceDivider20dp());
        emailComponent = new EditComponent(new EditModel())
                .setStyle(0)
                .setInputStyle(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS|InputType.TYPE_CLASS_TEXT)
                .setImeOptions(EditorInfo.IME_ACTION_DONE)
                .setEditorActionListener((comp, action, event) -> onEmailEditorAction(comp, action, event))
                .setTextChangedListener((comp, text) -> onEmailTextChanged(comp, text));
        // Prefills any email already stored in the credentials and caps input at 254 characters.
        emailComponent.getModel()
                .setInputText(getUserCredentials().getEmail())
                .setHintText(R.string.email_lowercase)
                .setInputLimit(254);
        addBodyComponent(emailComponent);

        withBodyMargins(ViewHelper.getDimen(R.dimen.pixel_15dp),
                        ViewHelper.getDimen(R.dimen.pixel_15dp),
                        null,
                        null);

        // Focuses the email field and shows the keyboard 500 ms after setup.
        runWithDelay(() -> onNavLinkedInClicked(), 500);
    }

    private void onNavActionClicked()
    {
        onNavFacebookClicked();
    }

    private Boolean onEmailEditorAction(EditComponent ignored, Integer action, KeyEvent ignoredKeyEvent)
    {

        // Done runs the same validation as Next, even while Next is disabled.
        if (action == EditorInfo.IME_ACTION_DONE)
        {
            Timber.d("Email Field Done");
            onNavFacebookClicked();
            return true;
        }
        return false;
    }

    private void onEmailTextChanged(EditComponent ignored, String text)
    {
        // Both the stored email and the button state follow every change. So the credentials can
        // hold an invalid address until onNavFacebookClicked checks it.
        footerNavBar.enableNextButton(StringUtil.isValidEmailAddress(emailComponent.getInputText()));
        getUserCredentials().setEmail(emailComponent.getInputText());
    }

    private void onNavLinkedInClicked()
    {
        emailComponent.requestFocus();
        AppUtil.showKeyboard();
    }

    private void onNavFacebookClicked()
    {
        // Any earlier error is cleared first, so a valid address removes an error shown by a
        // previous attempt.
        emailComponent.getModel()
                      .clearErrorText()
                      .markDirty();

        if (!StringUtil.isValidEmailAddress(emailComponent.getInputText()))
        {
            Timber.d("Invalid Email Address");
            emailComponent.getModel()
                          .setErrorText(R.string.error_email_invalid)
                          .markDirty();
            // Re-renders so the error text appears. The flow stops here and the keyboard is not
            // hidden.
            renderAndPopulate();
            return;
        }

        // The keyboard is hidden and the validated address stored again only after the check
        // passes, right before continuing.
        AppUtil.hideKeyboard();
        getUserCredentials().setEmail(emailComponent.getInputText());
        continueOnboarding();
    }
}
