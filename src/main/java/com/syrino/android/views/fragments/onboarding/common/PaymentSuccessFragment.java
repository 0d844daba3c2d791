/*
 * Shows a spinner, replaces it with an animated check mark, then continues onboarding
 * automatically, going back one step if continuing fails. onResume schedules both steps at once,
 * with delays 2000 and 4000, so the check mark appears first.
 */
package com.syrino.android.views.fragments.onboarding.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syrino.android.R;
import com.syrino.android.views.fragments.onboarding.BaseOnboardingLegacyFragment;
import com.syrino.android.views.fragments.onboarding.OnboardingManager;
import com.syrino.android.views.populators.GeneralViewPopulator;
import com.syrino.android.views.populators.ProgressButtonViewPopulator;

import timber.log.Timber;

public class PaymentSuccessFragment extends BaseOnboardingLegacyFragment
{
    @BindView(R.id.loading_button_layout) RelativeLayout mLoadingButtonLayout;

    private ProgressButtonViewPopulator progressPopulator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.payment_success_fragment, container, false);
        mUnbinder = ButterKnife.bind(this, rootView);
        progressPopulator = new ProgressButtonViewPopulator(mLoadingButtonLayout)
                .setImageDrawable(R.drawable.checked_circle_animation)
                .setImageSize(R.dimen.pixel_78dp)
                .setProgressBarSize(R.dimen.pixel_49dp)
                .showImage(false)
                .populate();
        GeneralViewPopulator.populateSpinner(progressPopulator.getProgressBar(), R.color.white);

        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Runs on each resume, so coming back to this screen schedules both steps again.
        runWithDelay(this::runCachedUIActions, 2000);
        runWithDelay(this::deliverPendingResults, 4000);
    }

    private void runCachedUIActions()
    {
        // Same swap as on the feed loading screen: the spinner is stopped and hidden, then the
        // check mark is shown and animated.
        progressPopulator.stop();
        progressPopulator.showImage(true)
                .showProgressBar(false)
                .startImageAnimation();
    }

    private void deliverPendingResults()
    {
        Timber.d("Automatically Continuing...");
        continueOnboarding(PaymentSuccessFragment::onContinueFailed);
    }

    private static void onContinueFailed(final Boolean success)
    {
        // Only false triggers popOnboarding and true does nothing. The Boolean must be non-null,
        // since negating it unboxes it.
        if (!success)
        {
            Timber.d("Continue Failed. Navigating Back");
            OnboardingManager.getInstance().popOnboarding();
        }
    }
}
