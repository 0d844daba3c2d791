/*
 * Shows a spinner while the initial content fetch runs, then swaps the spinner for an animated
 * check mark and moves on in onboarding. onCreateView builds the progress widget and fills the
 * name and subtitle texts. onResume starts the fetch only when a user token exists. On success two
 * delayed steps are scheduled, with the check mark first and the continue step after it. On
 * failure an error dialog is shown, and onboarding is torn down and relaunched.
 */
package com.syrino.android.views.fragments.onboarding.common;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syrino.android.R;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.data.User;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.AppManager;
import com.syrino.android.presenters.network.Analytics;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.network.PusherHandler;
import com.syrino.android.views.fragments.onboarding.BaseOnboardingLegacyFragment;
import com.syrino.android.views.fragments.onboarding.OnboardingManager;
import com.syrino.android.views.populators.GeneralViewPopulator;
import com.syrino.android.views.populators.ProgressButtonViewPopulator;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.utils.DialogHelper;
import com.syrino.android.views.utils.ViewHelper;

import timber.log.Timber;

public class FeedLoadingFragment extends BaseOnboardingLegacyFragment
{
    /**
     * This id comes from com.syrino.techaviv.R, while the other fields use
     * com.syrino.android.R. The binding class must look each one up in the same R class.
     */
    @BindView(com.syrino.techaviv.R.id.title_textview) CustomTextView mTitleTextView;
    @BindView(R.id.name_textview) CustomTextView mNameTextView;
    @BindView(R.id.loading_button_layout) RelativeLayout mLoadingButtonLayout;
    @BindView(R.id.subtitle_textview) CustomTextView mSubtitleTextView;
    @BindView(R.id.new_network_name) CustomTextView mNewNetworkName;

    private ProgressButtonViewPopulator progressPopulator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.feed_loading_fragment, container, false);
        mUnbinder = ButterKnife.bind(this, rootView);
        // The check-mark image starts hidden so that only the spinner shows; updateViewNow later
        // reverses this.
        progressPopulator = new ProgressButtonViewPopulator(mLoadingButtonLayout)
                .setImageDrawable(R.drawable.checked_circle_animation)
                .setImageSize(R.dimen.pixel_78dp)
                .setProgressBarSize(R.dimen.pixel_49dp)
                .showImage(false)
                .populate();
        GeneralViewPopulator.populateSpinner(progressPopulator.getProgressBar(), R.color.white);

        if (User.hasCurrent()) mNameTextView.setText(User.current().getFirstName());

        // This is the same value ChooserFragment passes for its create button. In that flow the
        // community name goes into its own view, which is made visible here. Otherwise the name is
        // passed with the loading template, a bold span and white color.
        if (getCurrentFlow() == 13)
        {
            mSubtitleTextView.setText(StringUtil.getString(R.string.setting_up_network));
            ViewHelper.showViews(mNewNetworkName);
            mNewNetworkName.setText(Community.current().getName());
        }
        else
        {
            ViewHelper.setTextAndStyle(mSubtitleTextView,
                    StringUtil.getStringTemplate(R.string.loading_feed_template),
                    Community.current().getName(),
                    new StyleSpan(Typeface.BOLD), ViewHelper.getColor(R.color.white));
        }

        Analytics.sendGAScreen("Welcome");

        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Runs on every resume, so returning to this screen starts the fetch and the feed
        // subscription again. Without a token nothing is started and the screen stays on the
        // spinner.
        if (AppManager.getInstance().hasUserToken())
        {
            Timber.d("Kicking off initial content fetch...");
            AppManager.getInstance().initialContentFetch(
                    this,
                    this::onFeedFetched,
                    this::onFeedFetchFailed, 10, null);
            // Subscribes right after starting the fetch, without waiting for its result.
            PusherHandler.subscribeUserForFeed();
        }
        else
        {
            Timber.e("Could not kick off initial content fetch because we don't have the user token!");
        }
    }

    private void onFeedFetched()
    {
        deliverPendingResults();
    }

    private void onFeedFetchFailed(final CommandError error)
    {
        restartOnboarding(error);
    }

    private void deliverPendingResults()
    {
        // Both steps are scheduled at once, with delays 2000 and 4000, so the check mark step
        // comes first and continueOnboarding follows after the longer delay.
        runWithDelay(this::updateViewNow, 2000);
        runWithDelay(this::runCachedUIActions, 4000);
    }

    private void updateViewNow()
    {
        Timber.d("Showing Feed Success Check Mark");
        // The spinner is stopped and hidden before the image is shown and its animation started,
        // so the two never show together.
        progressPopulator.stop();
        progressPopulator.showImage(true)
                .showProgressBar(false)
                .startImageAnimation();
    }

    private void runCachedUIActions()
    {
        Timber.d("Continue Onboarding...");
        continueOnboarding();
    }

    private void restartOnboarding(final CommandError commandError)
    {
        Timber.e("Initial Feed Fetch Failure. Restarting Onboarding! Error: %s", commandError.getMessage());

        DialogHelper.showErrorDialog(commandError);
        // destroy runs before getInstance, so beginRelaunch is called on the instance obtained
        // after the old manager has been torn down.
        OnboardingManager.destroy();
        OnboardingManager.getInstance().beginRelaunch();
    }
}
