/*
 * Runs the onboarding step that asks for an email address, prefilled from the registration, and
 * submits it through the continueOnboarding overload that takes a single Boolean callback. Next
 * and the keyboard Done action both reach deliverPendingResults. That method stores the trimmed
 * email and shows loading until onEmailSubmitResult runs, which shows error_email_invalid when the
 * result is false. updateViewNow is the Next handler, and runCachedUIActions is the delayed step
 * that takes focus and shows the keyboard.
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

import com.syrino.android.R;
import com.syrino.android.contexts.MBApplication;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.utils.AppUtil;
import com.syrino.android.views.fragments.onboarding.BaseOnboardingLegacyFragment;
import com.syrino.android.views.ui.BottomBarView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.FieldEditText;
import com.syrino.android.views.utils.ViewHelper;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class ForgotPasswordFragment extends BaseOnboardingLegacyFragment
{
    //region Fields
    /***********************************************************************************************
     * FIELDS
     **********************************************************************************************/
    @BindView(R.id.email_edittext) FieldEditText mEmailEditText;
    @BindView(R.id.error_textview) CustomTextView mErrorTextView;
    @BindView(R.id.bottom_bar) BottomBarView mNavBar;
    //endregion

    //region Creation
    /***********************************************************************************************
     * CREATION
     **********************************************************************************************/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.forgot_password_fragment, container, false);
        mUnbinder = ButterKnife.bind(this, view);

        mNavBar.setOnBackClickListener(ForgotPasswordFragment::onBackClicked);
        mNavBar.setOnNextClickListener(this::updateViewNow);

        // The prefill enables Next only when the stored email is not blank (not null, empty or
        // whitespace, per StringUtils.isNotBlank). The text watcher is attached afterwards, so
        // this setText does not run onEmailTextChanged.
        String email = getUserRegistration().getEmail();
        if (StringUtils.isNotBlank(email)) {
            mEmailEditText.setText(email);
            mNavBar.enableNextButton(true);
        }

        mEmailEditText.getEditText().addAfterTextChangedWatcher(this::onEmailTextChanged);
        mEmailEditText.getEditText().setOnEditorActionListener(this::onEditorAction);

        // Focus and the keyboard are requested 500 ms after the view is created.
        runWithDelay(this::runCachedUIActions, 500L);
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
    //endregion

    //region Update
    /***********************************************************************************************
     * UPDATE
     **********************************************************************************************/
    private void updateViewNow()
    {
        Timber.d("Next Button Clicked");
        deliverPendingResults();
    }

    private void onEmailTextChanged(Editable s)
    {
        // Any edit hides the previous invalid-email error and re-enables Next whenever the field
        // is not blank.
        mNavBar.enableNextButton(!mEmailEditText.isBlank());
        ViewHelper.removeViews(mErrorTextView);
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        // Done submits only while Next is enabled; returning true consumes the action.
        if (actionId == EditorInfo.IME_ACTION_DONE && mNavBar.isNextButtonEnabled())
        {
            Timber.d("Editor Done Clicked");
            deliverPendingResults();
            return true;
        }
        return false;
    }

    private void runCachedUIActions()
    {
        mEmailEditText.acquireFocus();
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
        mEmailEditText.setOnEditorActionListener(null);
        super.onDestroyView();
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
        getUserRegistration().setEmail(mEmailEditText.getTrimmedText());
        continueOnboarding(this::onEmailSubmitResult);
    }

    private void onEmailSubmitResult(Boolean adminApproved)
    {
        mNavBar.showLoadingNextButton(false);
        // Only false shows the invalid-email error, and Next is left enabled, so the same address
        // can be resubmitted. True leaves the screen unchanged apart from stopping the loading
        // state.
        if (!adminApproved)
        {
            mErrorTextView.setText(StringUtil.getString(R.string.error_email_invalid));
            ViewHelper.showViews(mErrorTextView);
        }
    }
    //endregion
}
