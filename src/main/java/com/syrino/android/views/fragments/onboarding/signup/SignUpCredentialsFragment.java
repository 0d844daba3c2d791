/*
 * Collects email, password and confirmation for account creation, rates the password on the server
 * as it is typed, and continues onboarding once all checks pass. Each text change, click or editor
 * action on the three fields calls onNavFacebookClicked, which enables Next only when all are
 * filled and the passwords match. Password edits go into passwordSubject. While resumed, a 500 ms
 * debounce runs onNavLinkedInClicked to request a rating, which onPasswordRated keeps for the
 * weak-password check. Next checks email, length, strength and match in that order, may pass
 * through the strict privacy screen, then stores the credentials and continues.
 */
package com.syrino.android.views.fragments.onboarding.signup;

import android.content.Intent;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.syrino.android.R;
import com.syrino.android.models.component.generic.EditModel;
import com.syrino.android.models.data.ActionWithTitle;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.json.data.PasswordStrengthData;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.models.view.BadgeModel;
import com.syrino.android.presenters.network.Analytics;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.network.NetworkPresenter;
import com.syrino.android.presenters.utils.AppConfigHelper;
import com.syrino.android.presenters.utils.AppUtil;
import com.syrino.android.views.component.generic.DividerComponent;
import com.syrino.android.views.component.generic.EditComponent;
import com.syrino.android.views.component.generic.TextComponent;
import com.syrino.android.views.dialogs.component.SmallDialog;
import com.syrino.android.views.fragments.onboarding.BaseOnboardingFragment;
import com.syrino.android.views.fragments.settings.StrictPrivacyFragment;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.ui.BottomBarView;
import com.syrino.android.views.utils.ViewHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class SignUpCredentialsFragment
        extends BaseOnboardingFragment
{
    private BottomBarView footerNavBar;
    private EditComponent emailComponent;
    private EditComponent passwordComponent;
    private EditComponent confirmPasswordComponent;
    /**
     * Rating of the current password. It is null before any rating, while a request is pending,
     * after a failure, or when a reply came for older text. Null lets the weak-password check
     * pass.
     */
    private PasswordStrengthData passwordStrength;
    private Disposable strengthDisposable;
    /**
     * Receives every password edit. Only the subscription made in onResume consumes it, so edits
     * made while paused start no rating.
     */
    private PublishSubject<String> passwordSubject = PublishSubject.create();

    @Override
    protected void onNextButtonClicked()
    {
        super.onNextButtonClicked();

        // The confirm field's Done action also calls this method, so this check stops submission
        // whenever onNavFacebookClicked has left Next disabled.
        if (!footerNavBar.isNextButtonEnabled()) return;

        // Errors and the strength-info handler from a previous attempt are cleared first. Each
        // failing check below sets one error, re-renders and disables Next until the next edit
        // re-enables it.
        emailComponent.getModel().clearErrorText().markDirty();
        passwordComponent.getModel().clearErrorText().markDirty();
        passwordComponent.setOnErrorClickListener(null);

        AppUtil.hideKeyboard();

        if (!StringUtil.isValidEmailAddress(emailComponent.getInputText()))
        {
            Timber.d("Invalid Email Address");
            emailComponent.getModel().setErrorText(R.string.error_email_invalid).markDirty();
            renderAndPopulate();
            footerNavBar.enableNextButton(false);
            return;
        }

        // Example: with a minimum of 8, a 7-character password stops here, and 8 is filled into
        // the message template.
        int minLength = AppConfigHelper.getMinimumPasswordLength();
        if (passwordComponent.getInputText().length() < minLength)
        {
            Timber.d("Invalid Password Length");
            passwordComponent.getModel().setErrorText(
                    StringUtil.getStringTemplate(R.string.error_password_short_template,
                            minLength
                    )).markDirty();
            renderAndPopulate();
            footerNavBar.enableNextButton(false);
            return;
        }

        // Only a received rating with reject set blocks submission; a missing rating does not. The
        // error becomes clickable and opens the strength hint dialog.
        if (passwordStrength != null && passwordStrength.reject)
        {
            Timber.d("Password Too Weak");
            passwordComponent.setOnErrorClickListener(comp -> showPasswordStrengthInfo(comp));
            passwordComponent.getModel().setErrorText(R.string.error_password_weak).markDirty();
            renderAndPopulate();
            footerNavBar.enableNextButton(false);
            return;
        }

        // Repeats the match check at submit time. StringUtils.equals does not throw on null, and
        // it treats two nulls as equal.
        if (!StringUtils.equals(passwordComponent.getInputText(),
                confirmPasswordComponent.getInputText()))
        {
            Timber.d("Password Confirm Mismatch");
            passwordComponent.getModel().setErrorText(R.string.error_password_mismatch).markDirty();
            renderAndPopulate();
            footerNavBar.enableNextButton(false);
            return;
        }

        // The loading state ends in onStrictPrivacyResult when the terms are not accepted, or in
        // onContinueFinished after continuing.
        footerNavBar.showLoadingNextButton(true);

        // The strict privacy screen appears only when the config requires it and
        // hasUserCredentials is true. Its result arrives in onStrictPrivacyResult.
        if (AppConfigHelper.hasStrictPrivacy() && hasUserCredentials())
            FragmentNavigator.showFragment(StrictPrivacyFragment.newInstance(1),
                    intent -> onStrictPrivacyResult(intent));
        else onNavActionClicked();
    }

    /**
     * Shows the current community's password strength hint with a single okay action. The
     * component argument is not used.
     */
    private static void showPasswordStrengthInfo(EditComponent ignored)
    {
        new SmallDialog.SmallDialogBuilder()
                .withTitle(R.string.creating_strong_password)
                .withSubtitle(Community.current().getPasswordStrengthHint())
                .withSubtitleAlignment(3)
                .withGutter(new ActionWithTitle(R.string.okay))
                .show();
    }

    private void onStrictPrivacyResult(Intent intent)
    {
        // A missing extra counts as not accepted. It only ends the loading state and leaves the
        // user on this screen.
        if (intent.getBooleanExtra("Key::accepted_tos", false))
        {
            onNavActionClicked();
        }
        else
        {
            footerNavBar.showLoadingNextButton(false);
        }
    }

    @Override
    public void onSetupComponents()
    {
        footerNavBar = getFooterNavBar();
        footerNavBar.setProgress(getCurrentProgress());
        footerNavBar.showBackButton(true);
        footerNavBar.showFacebookButton(false);
        footerNavBar.showLinkedInButton(false);
        footerNavBar.setNextButtonText(R.string.create_account);

        addBodyComponent(DividerComponent.spaceDivider20dp());
        addBodyComponent(TextComponent.create(R.string.add_your_email_and_password,
                2097184));
        addBodyComponent(DividerComponent.spaceDivider20dp());

        // Email and password use the keyboard's Next action, which their handlers turn into moving
        // focus to the following field. The confirm field uses Done, which submits.
        emailComponent = new EditComponent(new EditModel())
                .setStyle(0)
                .setInputStyle(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS |
                        InputType.TYPE_CLASS_TEXT)
                .setImeOptions(EditorInfo.IME_ACTION_NEXT)
                .setEditorActionListener((comp, action, event) -> onEmailEditorAction(comp,
                        action,
                        event))
                .setTextChangedListener((comp, text) -> onEmailTextChanged(comp, text))
                .setOnClickListener(comp -> onEmailClicked(comp));
        // Prefills any stored email and caps input at 254 characters.
        emailComponent.getModel().setHintText(R.string.email_lowercase).setInputLimit(254)
                .setInputText(getUserCredentials().getEmail());
        addBodyComponent(emailComponent);

        passwordComponent = new EditComponent(new EditModel())
                .setStyle(0)
                .setInputStyle(InputType.TYPE_TEXT_VARIATION_PASSWORD |
                        InputType.TYPE_CLASS_TEXT)
                .setImeOptions(EditorInfo.IME_ACTION_NEXT)
                .setAutoTrim(false)
                .setEditorActionListener((comp, action, event) -> onPasswordEditorAction(comp,
                        action,
                        event))
                .setTextChangedListener((comp, text) -> onPasswordTextChanged(comp, text))
                .setOnClickListener(comp -> onPasswordClicked(comp));
        passwordComponent.getModel().setHintText(R.string.password_lowercase);
        addBodyComponent(passwordComponent);

        confirmPasswordComponent = new EditComponent(new EditModel())
                .setStyle(0)
                .setInputStyle(InputType.TYPE_TEXT_VARIATION_PASSWORD |
                        InputType.TYPE_CLASS_TEXT)
                .setImeOptions(EditorInfo.IME_ACTION_DONE)
                .setAutoTrim(false)
                .setEditorActionListener((comp, action, event) -> onConfirmEditorAction(comp,
                        action,
                        event))
                .setTextChangedListener((comp, text) -> onConfirmTextChanged(comp, text))
                .setOnClickListener(comp -> onConfirmClicked(comp));
        confirmPasswordComponent.getModel().setHintText(R.string.confirm_password_lowercase);
        addBodyComponent(confirmPasswordComponent);

        withBodyMargins(ViewHelper.getDimen(R.dimen.pixel_15dp),
                ViewHelper.getDimen(R.dimen.pixel_15dp),
                null,
                null);

        Analytics.sendGAScreen("Email Sign Up");
        // The funnel event is skipped when getCurrentFlow() returns 13. The screen view above is
        // always sent.
        if (getCurrentFlow() != 13)
            Analytics.sendEvent("viewed member_funnel", "view", "member_funnel", "sign_up_email");

        // Focuses the email field and shows the keyboard 500 ms after setup.
        runWithDelay(() -> onNavNextClicked(), 500);
    }

    private Boolean onEmailEditorAction(EditComponent ignored,
            Integer action,
            KeyEvent ignoredKeyEvent)
    {

        // Re-evaluates Next, then moves focus to the password field. Other actions return false
        // and fall through to default handling.
        if (action == EditorInfo.IME_ACTION_NEXT)
        {
            onNavFacebookClicked();
            passwordComponent.requestFocus();
            return true;
        }
        return false;
    }

    private void onEmailTextChanged(EditComponent ignored, String text)
    {
        // The credentials hold the typed email after every change, before any validation.
        getUserCredentials().setEmail(emailComponent.getInputText());
        onNavFacebookClicked();
    }

    private void onEmailClicked(EditComponent ignored)
    {
        onNavFacebookClicked();
    }

    private Boolean onPasswordEditorAction(EditComponent ignored,
            Integer action,
            KeyEvent ignoredKeyEvent)
    {

        if (action == EditorInfo.IME_ACTION_NEXT)
        {
            onNavFacebookClicked();
            confirmPasswordComponent.requestFocus();
            return true;
        }
        return false;
    }

    private void onPasswordTextChanged(EditComponent ignored, String text)
    {
        onNavFacebookClicked();
        // The button state updates at once, while the rating waits for the debounce in onResume.
        passwordSubject.onNext(text);
    }

    private void onPasswordClicked(EditComponent ignored)
    {
        onNavFacebookClicked();
    }

    private Boolean onConfirmEditorAction(EditComponent ignored,
            Integer action,
            KeyEvent ignoredKeyEvent)
    {

        // Done submits through the same path as the Next button, including its enabled check.
        if (action == EditorInfo.IME_ACTION_DONE)
        {
            onNavFacebookClicked();
            onNextButtonClicked();
            return true;
        }
        return false;
    }

    private void onConfirmTextChanged(EditComponent ignored, String text)
    {
        onNavFacebookClicked();
    }

    private void onConfirmClicked(EditComponent ignored)
    {
        onNavFacebookClicked();
    }

    private void onNavNextClicked()
    {
        emailComponent.requestFocus();
        AppUtil.showKeyboard();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Rate the password once typing has paused
        strengthDisposable = passwordSubject.debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(text -> onPasswordDebounced(text));
    }

    /**
     * The debounced text is ignored; onNavLinkedInClicked reads the field's current text instead.
     */
    private void onPasswordDebounced(String text)
    {
        onNavLinkedInClicked();
    }

    @Override
    public void onPause()
    {
        // Disposing on pause pairs with subscribing on each resume, so at most one subscription is
        // live and no debounced rating fires while paused.
        if (strengthDisposable != null && !strengthDisposable.isDisposed()) strengthDisposable.dispose();
        super.onPause();
    }

    private void onNavFacebookClicked()
    {
        // Needs all three fields non-empty and an exact match between the passwords. For example,
        // "abc1" and "abc1 " leave Next disabled.
        footerNavBar.enableNextButton(!emailComponent.isEmpty() &&
                !passwordComponent.isEmpty() &&
                !confirmPasswordComponent.isEmpty() &&
                passwordComponent.getInputText()
                        .equals(confirmPasswordComponent.getInputText()));
    }

    private void onNavLinkedInClicked()
    {
        // The password is captured before the request so onPasswordRated can compare it with the
        // field when the reply arrives. Clearing passwordStrength keeps an older rating from
        // deciding the weak-password check in the meantime.
        String password = passwordComponent.getInputText();
        passwordStrength = null;
        NetworkPresenter.ratePassword(this,
                emailComponent.getInputText(),
                password,
                sub -> onPasswordRated(password, sub),
                err -> onPasswordRateFailed(err));
    }

    private void onPasswordRated(String password, PasswordStrengthData passwordStrength)
    {
        // The rating and badge are updated only if the field still holds the rated password.
        // Replies for older text leave them as they are.
        if (!password.equals(passwordComponent.getInputText())) return;
        this.passwordStrength = passwordStrength;

        passwordComponent.getModel().setBadge(BadgeModel.createFromPasswordStrength(passwordStrength));
        passwordComponent.refreshBadge();
    }

    /**
     * The badge is removed, and passwordStrength stays null from onNavLinkedInClicked, so the
     * weak-password check will not block.
     */
    private void onPasswordRateFailed(CommandError ignored)
    {
        Timber.d("Failed to get password strength rating");
        passwordComponent.getModel().setBadge(null);
        passwordComponent.refreshBadge();
    }

    private void onNavActionClicked()
    {
        // Stores the email together with the password and its confirmation before continuing.
        // onContinueFinished ends the loading state whatever the outcome.
        getUserCredentials().setEmail(emailComponent.getInputText())
                .setPassword(passwordComponent.getInputText(),
                        confirmPasswordComponent.getInputText());
        continueOnboarding(finished -> onContinueFinished(finished));
    }

    private void onContinueFinished(Boolean ignored)
    {
        footerNavBar.showLoadingNextButton(false);
    }
}
