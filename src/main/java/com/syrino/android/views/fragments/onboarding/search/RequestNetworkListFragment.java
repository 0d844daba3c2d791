/*
 * Collects an email address as an onboarding step. onSetupComponents builds the footer bar, the
 * label and the email field, and prefills the email from stored credentials. Text changes enable
 * the next button only while the field is non-empty. Pressing next, or the keyboard's Done action,
 * validates the address. An invalid address shows an error; a valid one is saved to the user
 * credentials and onboarding continues.
 */
package com.syrino.android.views.fragments.onboarding.search;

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

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class RequestNetworkListFragment extends BaseOnboardingFragment
{
    private EditComponent          emailComponent;
    private BottomBarView bottomBar;

    @Override
    protected void onNextButtonClicked()
    {
        super.onNextButtonClicked();

        // Returns when the button is disabled, so the Done key cannot get past an empty or invalid
        // field.
        if (!this.bottomBar.isNextButtonEnabled())
            return;

        // Clears any earlier error first, so a corrected address no longer shows it.
        this.emailComponent.getModel().clearErrorText()
                           .markDirty();

        // Validate Email
        if (!StringUtil.isValidEmailAddress(this.emailComponent.getInputText()))
        {
            Timber.d("Invalid Email Address");
            this.emailComponent.getModel().setErrorText(R.string.error_email_invalid)
                               .markDirty();

            this.renderAndPopulate();
            // After an invalid entry, next stays disabled until the text changes again and
            // onEmailTextChanged runs.
            this.bottomBar.enableNextButton(false);
            return;
        }

        // Set data
        AppUtil.hideKeyboard();

        // The credentials are updated only after validation passes.
        this.getUserCredentials().setEmail(this.emailComponent.getInputText());

        this.continueOnboarding();
    }

    @Override
    public void onSetupComponents()
    {
        this.bottomBar = this.getFooterNavBar();
        this.bottomBar.setProgress(this.getCurrentProgress());
        this.bottomBar.showBackButton(true);
        // Starts disabled. It is enabled below if an email is prefilled, or later once text is
        // typed.
        this.bottomBar.enableNextButton(false);
        this.bottomBar.setNextButtonText(R.string.finish);
        this.bottomBar.showFacebookButton(false);
        this.bottomBar.showLinkedInButton(false);

        // --------------------------------
        // LABEL
        // --------------------------------

        this.addBodyComponent(DividerComponent.spaceDivider20dp());

        this.addBodyComponent(TextComponent.create(R.string.enter_email_to_get_networks, 2112512));
        this.addBodyComponent(DividerComponent.spaceDivider20dp());

        // --------------------------------
        // EMAIL
        // --------------------------------

        this.emailComponent = new EditComponent(new EditModel())
                .setStyle(0)
                .setInputStyle(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                .setImeOptions(EditorInfo.IME_ACTION_DONE)
                .setEditorActionListener(this::onEditorAction)
                .setTextChangedListener(this::onEmailTextChanged);

        this.emailComponent.getModel().setHintText(R.string.email_lowercase)
                           .setInputLimit(254);

        // Prefills only when credentials exist and hold a non-blank email, in which case next can
        // be pressed without typing.
        if (this.hasUserCredentials() && StringUtils.isNotBlank(this.getUserCredentials().getEmail()))
        {
            this.emailComponent.getModel().setInputText(this.getUserCredentials().getEmail());
            this.bottomBar.enableNextButton(true);
        }

        this.addBodyComponent(this.emailComponent);

        // --------------------------------
        // PAD MESSAGE AND BUTTONS
        // --------------------------------

        this.withBodyMargins(ViewHelper.getDimen(R.dimen.pixel_15dp),
                             ViewHelper.getDimen(R.dimen.pixel_15dp),
                             null,
                             null);
    }

    /**
     * Done runs the same path as the next button and returns true to consume the action. Other
     * actions return false so that default handling proceeds.
     */
    private Boolean onEditorAction(EditComponent view, Integer action, KeyEvent event)
    {
        if (action == EditorInfo.IME_ACTION_DONE)
        {
            Timber.d("Email Field Done");
            this.onNextButtonClicked();
            return true;
        }

        return false;
    }

    /**
     * Reads emptiness from the component, not from the text argument. Any content enables next,
     * even before the address is valid.
     */
    private void onEmailTextChanged(EditComponent view, String text)
    {
        this.bottomBar.enableNextButton(!this.emailComponent.isEmpty());
    }
}
