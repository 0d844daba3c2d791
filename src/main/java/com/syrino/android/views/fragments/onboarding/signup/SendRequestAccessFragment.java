/*
 * Sends the user registration as a request for access to the current community. It then swaps the
 * spinner for an animated checkmark and shows an info dialog whose dismissal continues onboarding.
 * On success, deliverPendingResults marks the request done and schedules the checkmark at 2 s and
 * the dialog at 4 s. Two flags stop a resume after success from sending again or showing the
 * dialog twice. On failure an error dialog is shown and the main activity's back action runs.
 */
package com.syrino.android.views.fragments.onboarding.signup;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syrino.android.R;
import com.syrino.android.contexts.MBApplication;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.AppManager;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.views.fragments.onboarding.BaseOnboardingLegacyFragment;
import com.syrino.android.views.populators.GeneralViewPopulator;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.utils.DialogHelper;
import com.syrino.android.views.utils.ViewHelper;

import timber.log.Timber;

public class SendRequestAccessFragment
        extends BaseOnboardingLegacyFragment
{
    @BindView(R.id.progress_bar) ProgressBar    mSendingSpinner;
    @BindView(R.id.sent_textview) CustomTextView mSentTextView;
    @BindView(R.id.checkmark_imageview) ImageView     mCheckmarkImageView;

    /**
     * Set on the first success and never cleared, so later resumes skip sending.
     */
    private boolean mRequestSucceeded;
    /**
     * Set when the approval dialog is shown. Once true, a resume neither schedules the delayed
     * steps nor shows the dialog again.
     */
    private boolean mDialogShown;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.sent_request_access_fragment, container, false);
        mUnbinder = ButterKnife.bind(this, view);
        GeneralViewPopulator.populateSpinner(mSendingSpinner, R.color.white);
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The request is bound to this resume, so a pause before its answer drops it and the next
        // resume sends it again; once it has succeeded it is not sent again. Stopping drops the
        // delayed steps below, so a later resume after success starts them again.
        if (mRequestSucceeded)
        {
            if (!mDialogShown) deliverPendingResults();
            return;
        }
        AppManager.getInstance().sendRequestForAccess(
                Community.current().getId(),
                getUserRegistration(),
                () -> deliverPendingResults(),
                err -> onRequestFailed(err));
    }

    private void deliverPendingResults()
    {
        Timber.d("Request Access Sent");
        mRequestSucceeded = true;
        // Both delays count from the same call. The checkmark appears after 2000 ms and the dialog
        // after 4000 ms, so the sent state shows for about two seconds before the dialog.
        runWithDelay(() -> showSentState(), 2000);
        runWithDelay(() -> runCachedUIActions(), 4000);
    }

    private void showSentState()
    {
        ViewHelper.removeViews(mSendingSpinner);
        ViewHelper.showViews(mCheckmarkImageView, mSentTextView);
        // The checkmark view's background must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        AnimationDrawable frameAnimation = (AnimationDrawable) mCheckmarkImageView.getBackground();
        frameAnimation.start();
    }

    private void runCachedUIActions()
    {
        mDialogShown = true;
        // Onboarding continues only when the dialog's callback runs.
        DialogHelper.showInfoDialog(
                StringUtil.getString(R.string.request_access_approval_instruction),
                () -> updateViewNow());
    }

    private void updateViewNow()
    {
        Timber.d("Dismissing Approval Dialog");
        continueOnboarding();
    }

    private static void onRequestFailed(CommandError error)
    {
        DialogHelper.showErrorDialog(error.getMessage());
        MBApplication.getMainActivity().onBackPressed();
    }
}
