/*
 * Asks for the network's name during network creation, enabling the next button only while the
 * name field is not blank. For English locales, an action button appears two seconds after the
 * view is created and requests a name suggestion from the server. The reply is shown no sooner
 * than 1.5 seconds after the request by the server clock, and the button then switches to
 * try-another. Next saves the trimmed name on the network registration and continues onboarding
 * behind a loading indicator.
 */
package com.syrino.android.views.fragments.onboarding.network;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnFocusChange;
import butterknife.OnTextChanged;

import com.syrino.android.R;
import com.syrino.android.models.data.User;
import com.syrino.android.models.json.data.NameSuggestionData;
import com.syrino.android.models.utils.LocaleUtil;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.location.LocationTracker;
import com.syrino.android.presenters.network.Analytics;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.network.NetworkPresenter;
import com.syrino.android.presenters.time.TimeKeeper;
import com.syrino.android.presenters.utils.AppUtil;
import com.syrino.android.views.fragments.onboarding.BaseOnboardingLegacyFragment;
import com.syrino.android.views.ui.BottomBarView;
import com.syrino.android.views.ui.CustomEditText;

import timber.log.Timber;

public class NetworkNameFragment extends BaseOnboardingLegacyFragment
{
    @BindView(R.id.name_edittext) CustomEditText      mNameEditText;
    @BindView(R.id.bottom_bar)      BottomBarView         mNavBar;

    //region Lifecycle
    //*********************************************************************************************
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View result = inflater.inflate(R.layout.network_name_fragment, container, false);
        mUnbinder = ButterKnife.bind(this, result);

        mNavBar.setProgress(this.getCurrentProgress());
        mNavBar.setActionButtonText(R.string.need_a_suggestion);
        // Starts disabled; onTextChanged enables it once the field is not blank.
        mNavBar.enableNextButton(false);
        mNavBar.setOnNextClickListener(this::updateViewNow);
        // The next button reads Next when the user has no real location and the tracker has none
        // available, and Finish otherwise.
        if (!User.current().hasRealLocation() && !LocationTracker.getInstance().isLocationAvailable())
            mNavBar.setNextButtonText(R.string.next);
        else
            mNavBar.setNextButtonText(R.string.finish);

        mNameEditText.setMaxLength(40);

        // Suggestions are offered only in English; otherwise this class never shows the action
        // button or sets its listener.
        if (LocaleUtil.isEnglish())
        {
            runWithDelay(this::runCachedUIActions, 2000L);
            mNavBar.setOnActionClickListener(this::deliverPendingResults);
        }

        Analytics.sendEvent("visited network_create_funnel",
                "visit",
                "network_create_funnel",
                "network_create_name");

        return result;
    }

    private void updateViewNow()
    {
        Timber.d("Next Button Clicked");
        AppUtil.hideKeyboard();
        mNavBar.showLoadingNextButton(true);
        // The trimmed name is stored before continuing, and the callback clears the loading state.
        getNetworkRegistration().setName(mNameEditText.getTrimmedText());

        continueOnboarding(this::hideNextLoading);
    }

    private void hideNextLoading(Boolean success)
    {
        // The success flag is ignored, so loading is cleared either way.
        mNavBar.showLoadingNextButton(false);
    }

    private void runCachedUIActions()
    {
        Timber.d("Toggling Action Button On");
        mNavBar.showActionButton(true);
    }

    private void deliverPendingResults()
    {
        Timber.d("Requested Name Suggestion");
        onSuggestionClick();
    }
    //endregion Lifecycle

    //region Data/Listeners
    //*********************************************************************************************
    @OnTextChanged(value = R.id.name_edittext,
            callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    protected void onTextChanged(Editable editable)
    {
        // Also fires when a suggestion is filled in, so a suggested name enables the button.
        mNavBar.enableNextButton(!mNameEditText.isBlank());
    }

    @OnFocusChange(R.id.name_edittext)
    protected void onFocusChanged(View v, boolean hasFocus)
    {
        // The hint is cleared while the field has focus and restored when it loses focus.
        mNameEditText.setHint(hasFocus ? "" : StringUtil.getString(R.string.name_network_hint));
    }

    //endregion Data/Listeners

    //region Actions
    //*********************************************************************************************
    protected void onSuggestionClick()
    {
        mNavBar.showActionButtonLoading(true);

        // The start time comes from the server clock so deliverSuggestion can measure the wait on
        // the same clock.
        long requestTime = TimeKeeper.getInstance().getServerTimeMillis();
        NetworkPresenter.getCommunityName(this,
                (nameSuggestionData) -> deliverSuggestion(requestTime, nameSuggestionData),
                e -> onSuggestionError(e));
    }

    private void deliverSuggestion(long requestTime, NameSuggestionData nameSuggestionData)
    {
        long waitTime = TimeKeeper.getInstance().getServerTimeMillis() - requestTime;

        // Keep the action button animation visible for at least 1.5 seconds
        if (waitTime < 1500L)
        {
            // The delay is recomputed from the clock. With 400ms already elapsed, the suggestion
            // appears after about 1100ms more, 1.5 seconds in total.
            runWithDelay(() -> showDelayedSuggestion(nameSuggestionData),
                    (int) (1500L - (TimeKeeper.getInstance().getServerTimeMillis() - requestTime)));
        }
        else
        {
            fillNameSuggestion(nameSuggestionData);
        }
    }

    private void showDelayedSuggestion(NameSuggestionData nameSuggestionData)
    {
        fillNameSuggestion(nameSuggestionData);
    }

    private void onSuggestionError(CommandError e)
    {
        // A failed request still switches the action button to the retry style and the try-another
        // text, and the error is only logged.
        mNavBar.showActionRetryButton(true);
        mNavBar.setActionButtonText(R.string.try_another);
        Timber.w(e);
    }

    private void fillNameSuggestion(NameSuggestionData nameSuggestionData)
    {
        mNameEditText.setText(nameSuggestionData.name);
        // Puts the caret after the suggested name.
        mNameEditText.setSelection(mNameEditText.length());
        mNavBar.showActionRetryButton(true);
        mNavBar.setActionButtonText(R.string.try_another);
    }
    //endregion Actions
}
