/*
 * Runs the onboarding step that sends a confirmation email for the current user registration and
 * then waits for the user to confirm it. onCreateView starts the send request with a spinner in
 * the progress button. On success the button switches to an animated check image, and after 2000
 * ms updateViewNow subscribes a Pusher installation listener and shows VerifyEmailPopup.
 * Confirmation is picked up in three ways: a Pusher event, resuming after the fragment was
 * stopped, or an intent with "Key::confirm_email" set to true. Each of these refetches the
 * existing user and then calls continueOnboarding. Confirm errors show a dialog, and dismissing it
 * runs updateViewNow again, so the subscription and popup repeat until confirmation succeeds.
 */
package com.syrino.android.views.fragments.onboarding.signin;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syrino.android.R;
import com.syrino.android.contexts.MBApplication;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.AppManager;
import com.syrino.android.presenters.network.Analytics;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.network.NetworkPresenter;
import com.syrino.android.presenters.network.PusherHandler;
import com.syrino.android.presenters.utils.AppUtil;
import com.syrino.android.presenters.utils.RxUtil;
import com.syrino.android.views.fragments.onboarding.BaseOnboardingLegacyFragment;
import com.syrino.android.views.fragments.onboarding.common.VerifyEmailPopup;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.populators.GeneralViewPopulator;
import com.syrino.android.views.populators.ProgressButtonViewPopulator;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.utils.DialogHelper;
import com.pusher.client.channel.PrivateChannelEventListener;

import timber.log.Timber;

public class ConfirmEmailFragment extends BaseOnboardingLegacyFragment
{
    //region Fields
    /***********************************************************************************************
     * FIELDS
     **********************************************************************************************/
    @BindView(R.id.confirm_email_textview) CustomTextView mConfirmEmailTextView;
    @BindView(R.id.confirmed_button_layout) RelativeLayout mConfirmedButtonLayout;
    @BindView(R.id.request_sent_textview) CustomTextView mRequestSentTextview;

    /**
     * Assigned in onCreateView, and every start/stop call in the callbacks below uses it.
     */
    private ProgressButtonViewPopulator progressButtonPopulator;
    /**
     * Set in onStop and never reset to false in this class, so every onResume after the first stop
     * refetches the user, not only the next one.
     */
    private boolean wasStopped = false;
    //endregion

    //region Creation
    /***********************************************************************************************
     * CREATION
     **********************************************************************************************/
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.confirm_email_fragment, container, false);
        mUnbinder = ButterKnife.bind(this, view);

        // Send verification email
        NetworkPresenter.sendConfirmationEmail(this, getUserRegistration(),
            this::onEmailSendSuccess, this::onEmailSendFailure);

        // Placeholder text while the send request started above is pending.
        mConfirmEmailTextView.setText(StringUtil.getString(R.string.sending_email_link));
        // The check image starts hidden so only the spinner shows; runCachedUIActions later
        // reveals the image and hides the progress bar.
        progressButtonPopulator = new ProgressButtonViewPopulator(mConfirmedButtonLayout)
                .setImageDrawable(R.drawable.checked_circle_animation)
                .setImageSize(R.dimen.pixel_78dp)
                .setProgressBarSize(R.dimen.pixel_49dp)
                .showImage(false)
                .populate();

        // Tints the button's spinner white.
        GeneralViewPopulator.populateSpinner(progressButtonPopulator.getProgressBar(), R.color.white);
        Analytics.sendGAScreen("Email Verification");
        return view;
    }

    /***********************************************************************************************
     * SEND
     **********************************************************************************************/
    private void onEmailSendSuccess(Object o)
    {
        // On a successful send, moves to the "sent" state, which later opens the popup.
        runCachedUIActions();
    }

    private void onEmailSendFailure(CommandError error)
    {
        // A send failure shows a dialog with no dismiss callback, so this path never reaches
        // updateViewNow, the Pusher subscription or the popup.
        showSendError(error);
    }
    //endregion

    //region Resume
    /***********************************************************************************************
     * RESUME
     **********************************************************************************************/
    @Override
    public void onResume()
    {
        super.onResume();

        // The first onResume after creation skips this because wasStopped is still false. After
        // any stop, resuming refetches the user to see whether the email was confirmed while the
        // fragment was away.
        if (wasStopped) {
            progressButtonPopulator.start();
            AppManager.getInstance().fetchExistingUser(this, getUserRegistration(),
                this::onResumeUserVerified, this::onResumeUserFailure);
        }
    }

    private void onResumeUserVerified()
    {
        deliverPendingResults();
    }

    private void onResumeUserFailure(CommandError error)
    {
        showConfirmError(error);
    }
    //endregion

    //region Stop
    /***********************************************************************************************
     * STOP
     **********************************************************************************************/
    @Override
    public void onStop ()
    {
        super.onStop();
        // Arms the refetch that onResume performs the next time the fragment returns.
        wasStopped = true;
        AppUtil.hideKeyboard();
    }

    @Override
    public void onDestroyView ()
    {
        // Drops the installation channel listener so it no longer holds this fragment.
        PusherHandler.unSubscribe(1);
        super.onDestroyView();
    }
    //endregion

    //region Update
    /***********************************************************************************************
     * UPDATE
     **********************************************************************************************/
    @Override
    protected void onUpdateFragmentView (Intent intent)
    {
        super.onUpdateFragmentView(intent);

        // A null intent is ignored. A missing extra defaults to false and is handled the same as a
        // request to enter a different email.
        if (intent == null) {return;}

        boolean confirm = intent.getBooleanExtra("Key::confirm_email", false);

        if (confirm) {
            confirmedEmail();
        } else {
            enterDifferentEmail();
        }
    }

    /**
     * Same refetch as the resume path, but triggered explicitly by an intent.
     */
    protected void confirmedEmail()
    {
        progressButtonPopulator.start();
        AppManager.getInstance().fetchExistingUser(this, getUserRegistration(),
            this::onResumeUserFetched, this::onConfirmedUserFailure);
    }

    private void onResumeUserFetched()
    {
        deliverPendingResults();
    }

    private void onConfirmedUserFailure(CommandError error)
    {
        showConfirmError(error);
    }

    protected void enterDifferentEmail ()
    {
        // Drops the listener created in updateViewNow before leaving, so a later event does not
        // refetch for a fragment that has been popped.
        PusherHandler.unSubscribe(1);
        MBApplication.getMainActivity().onBackPressed();
    }

    /**
     * This is the shared end point of all three confirmation paths. It stops the spinner and asks
     * the base class to continue onboarding with an empty success action; failures go through
     * showConfirmError.
     */
    private void deliverPendingResults()
    {
        progressButtonPopulator.stop();
        this.continueOnboarding(RxUtil.getEmptyAction(), this::onContinueFailure);
    }

    private void onContinueFailure(CommandError error)
    {
        showConfirmError(error);
    }
    //endregion

    //region Error
    /***********************************************************************************************
     * ERROR
     **********************************************************************************************/
    private void showConfirmError(CommandError error)
    {
        progressButtonPopulator.stop();
        // Status 412 or 401 is treated as an unconfirmed email and gets a fixed localized message;
        // any other status shows the error's own message. For example, a 412 from
        // fetchExistingUser displays error_email_unconfirmed.
        boolean verificationFailure = error.isStatus(412)
            || error.isStatus(401);
        String errorMessage = verificationFailure ? StringUtil.getString(R.string.error_email_unconfirmed)
            : error.getMessage();
        // Dismissing the dialog runs updateViewNow again, which subscribes once more and reopens
        // VerifyEmailPopup so the user can retry.
        DialogHelper.showErrorDialog(errorMessage, this::onErrorDialogDismissed);
    }

    private void onErrorDialogDismissed()
    {
        updateViewNow();
    }

    /***********************************************************************************************
     * UI
     **********************************************************************************************/
    private void runCachedUIActions()
    {
        progressButtonPopulator.stop();
        mRequestSentTextview.setText(StringUtil.getString(R.string.sent));

        // The spinner is stopped first, then the check image is shown and animated, and after 2000
        // ms the popup flow starts.
        progressButtonPopulator.showImage(true).showProgressBar(false).startImageAnimation();
        runWithDelay(this::onSentDelayElapsed , 2000L);
    }

    private void onSentDelayElapsed()
    {
        updateViewNow();
    }
    //endregion

    //region Email Confirmation
    /***********************************************************************************************
     * EMAIL CONFIRMATION
     **********************************************************************************************/
    private void showSendError(CommandError error)
    {
        progressButtonPopulator.stop();
        DialogHelper.showErrorDialog(error.getMessage());
    }
    //endregion

    /***********************************************************************************************
     * UI
     **********************************************************************************************/
    private void updateViewNow()
    {
        // This listener is built fresh on every call. onEvent hands work to the UI thread through
        // runOnUiThread, and drops the event if the fragment is no longer attached (getActivity
        // returns null).
        final PrivateChannelEventListener handler = new PrivateChannelEventListener()
        {
            @Override
            public void onSubscriptionSucceeded(String channelName)
            {
                Timber.d("INSTALLATION onSubscriptionSucceeded");
            }

            @Override
            public void onAuthenticationFailure(String message, Exception e)
            {
                Timber.d("INSTALLATION onAuthenticationFailure  message = " + message);
            }

            @Override
            public void onEvent(String channelName, String eventName, String data)
            {
                Timber.d("INSTALLATION   channelName=" + " " + channelName + "  eventName= " + eventName + "   data= " + data);

                android.app.Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(this::refreshUser);
                }
            }

            private void refreshUser()
            {
                // Unsubscribes before fetching so a further event cannot start a second fetch. A
                // new subscription is made only if updateViewNow runs again, for example after
                // dismissing an error dialog.
                PusherHandler.unSubscribe(1);
                AppManager.getInstance().fetchExistingUser(ConfirmEmailFragment.this,
                    getUserRegistration(), this::deliverPending, this::showError);
            }

            private void deliverPending()
            {
                ConfirmEmailFragment.this.deliverPendingResults();
            }

            private void showError(CommandError error)
            {
                ConfirmEmailFragment.this.showConfirmError(error);
            }
        };

        // Subscribes before showing the popup, so events that arrive while the popup is open are
        // handled.
        PusherHandler.subscribeInstallation(handler);
        FragmentNavigator.showFragment(new VerifyEmailPopup());
    }
}
