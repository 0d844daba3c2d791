/*
 * Runs the sign-in step that collects the password for the current user registration and submits
 * it through continueOnboarding. Typing enables Next whenever the field is not blank and clears
 * any previous error. Next and the keyboard Done action both lead to deliverPendingResults. A
 * failed submit with status 401 counts wrong attempts, and from the third one on the error text
 * becomes a forgot-password hint with a send-link button; status 420 shows the server's message.
 * Both the forgot button and the send-link button clear the stored password and branch the
 * onboarding flow to 210.
 */
package com.syrino.android.views.fragments.onboarding.signin;

import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.syrino.android.R;
import com.syrino.android.contexts.MBApplication;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.network.Analytics;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.utils.AppUtil;
import com.syrino.android.views.fragments.onboarding.BaseOnboardingLegacyFragment;
import com.syrino.android.views.ui.BottomBarView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.FieldEditText;
import com.syrino.android.views.utils.ViewHelper;

import timber.log.Timber;

public class EnterPasswordFragment extends BaseOnboardingLegacyFragment
{
    //region Fields
    /***********************************************************************************************
     * FIELDS
     **********************************************************************************************/
    @BindView(R.id.pw_edittext) FieldEditText mPwEditText;
    @BindView(R.id.error_textview) CustomTextView mErrorTextView;
    @BindView(R.id.forgot_button) CustomTextView mForgotButton;
    @BindView(R.id.send_email_link) CustomTextView mSendEmailLinkButton;
    @BindView(R.id.bottom_bar) BottomBarView mNavBar;

    /**
     * Counts 401 responses for this fragment instance and is never reset here, not even by
     * editing. Once it reaches 3, every later 401 keeps showing the forgot-password hint.
     */
    private int wrongPasswordCount = 0;
    //endregion

    //region Creation
    /***********************************************************************************************
     * CREATION
     **********************************************************************************************/
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.enter_password_fragment, container, false);
        mUnbinder = ButterKnife.bind(this, view);

        // The back handler is static because it touches no fragment state.
        mNavBar.setOnBackClickListener(EnterPasswordFragment::onBackClicked);
        mNavBar.setOnNextClickListener(this::onNextClicked);

        mPwEditText.getEditText().addAfterTextChangedWatcher(this::onPasswordTextChanged);
        mPwEditText.getEditText().setOnEditorActionListener(this::onEditorAction);

        Analytics.sendGAScreen("User Password");
        // Focus and the keyboard are requested 500 ms after the view is created rather than
        // immediately.
        runWithDelay(this::updateViewNow, 500L);
        return view;
    }

    /***********************************************************************************************
     * NAVIGATION
     **********************************************************************************************/
    private static void onBackClicked()
    {
        Timber.d("Back Button Clicked");
        MBApplication.getMainActivity().onBackPressed();
    }

    private void onNextClicked()
    {
        Timber.d("Next Button Clicked");
        deliverPendingResults();
    }
    //endregion

    //region Update
    /***********************************************************************************************
     * UPDATE
     **********************************************************************************************/
    private void onPasswordTextChanged(Editable s)
    {
        // Editing undoes whatever onPasswordSubmitFailure showed: the error and send-link views
        // are removed and the forgot button comes back, even after three wrong attempts.
        mNavBar.enableNextButton(!mPwEditText.isBlank());
        ViewHelper.removeViews(mErrorTextView, mSendEmailLinkButton);
        ViewHelper.showViews(mForgotButton);
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        // Done submits only while Next is enabled, so a blank password, or one just rejected (a
        // failure disables Next), is not resent until the text changes. Returning true consumes
        // the action.
        if (actionId == EditorInfo.IME_ACTION_DONE && mNavBar.isNextButtonEnabled())
        {
            Timber.d("Editor Done Clicked");
            deliverPendingResults();
            return true;
        }
        return false;
    }

    private void updateViewNow()
    {
        mPwEditText.acquireFocus();
        AppUtil.showKeyboard();
    }
    //endregion

    //region Destruction
    /***********************************************************************************************
     * DESTRUCTION
     **********************************************************************************************/
    @Override
    public void onStop()
    {
        super.onStop();
        AppUtil.hideKeyboard();
    }

    @Override
    public void onDestroyView()
    {
        mPwEditText.setOnEditorActionListener(null);
        super.onDestroyView();
    }
    //endregion

    //region Actions
    /***********************************************************************************************
     * ACTIONS
     **********************************************************************************************/
    @OnClick({R.id.forgot_button, R.id.send_email_link})
    protected void sendEmailConfirm ()
    {
        // Clears any stored password on the registration before branching to 210.
        getUserRegistration().setPassword(null, null);
        branchOnboarding(210);
    }
    //endregion

    //region Submit
    /***********************************************************************************************
     * SUBMIT
     **********************************************************************************************/
    private void deliverPendingResults()
    {
        AppUtil.hideKeyboard();
        mNavBar.showLoadingNextButton(true);
        // Stores the raw, untrimmed password text; the second argument is passed as null.
        getUserRegistration().setPassword(mPwEditText.getText(), null);
        continueOnboarding(this::runCachedUIActions, this::onPasswordSubmitFailure);
    }

    private void runCachedUIActions()
    {
        // On success, only the loading indicator on Next is turned off here.
        mNavBar.showLoadingNextButton(false);
    }

    private void onPasswordSubmitFailure(CommandError error)
    {
        mNavBar.showLoadingNextButton(false);

        // Only 401 and 420 change the screen; any other status just stops loading and shows no
        // error. For example, three 401s in a row show error_password_wrong twice, then
        // forgot_password_hint with the send-link button in place of the forgot button. In both
        // handled cases Next stays disabled until the text is edited.
        int status = error.getStatus();
        switch (status)
        {
            case 401:
                wrongPasswordCount++;
                if (wrongPasswordCount < 3)
                {
                    mErrorTextView.setText(StringUtil.getString(R.string.error_password_wrong));
                }
                else
                {
                    mErrorTextView.setText(StringUtil.getString(R.string.forgot_password_hint));
                    ViewHelper.removeViews(mForgotButton);
                    ViewHelper.showViews(mSendEmailLinkButton);
                }
                ViewHelper.showViews(mErrorTextView);
                mNavBar.enableNextButton(false);
                break;
            case 420:
                mErrorTextView.setText(error.getMessage());
                ViewHelper.showViews(mErrorTextView);
                mNavBar.enableNextButton(false);
                break;
            default:
                break;
        }
    }
    //endregion
}
