/*
 * Asks the user during onboarding to share their location, with a different prompt in flow 13, and
 * lets them either grant it or skip. Skipping turns location tracking off and continues. Granting
 * asks for the device permission, enables tracking, reads coordinates, saves them on the current
 * user and continues once the save succeeds. The bottom bar's next button is labelled skip and
 * goes through the same path as the maybe-later button. Every path that shows the loading state
 * hides it again in a callback.
 */
package com.syrino.android.views.fragments.onboarding.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.syrino.android.R;
import com.syrino.android.contexts.MBApplication;
import com.syrino.android.models.data.User;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.location.LocationTracker;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.permission.DevicePermissionHandler;
import com.syrino.android.presenters.utils.AppUtil;
import com.syrino.android.views.fragments.onboarding.BaseOnboardingLegacyFragment;
import com.syrino.android.views.ui.BottomBarView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.utils.DialogHelper;

import timber.log.Timber;

public class LocationFragment extends BaseOnboardingLegacyFragment
{
    @BindView(R.id.bottom_bar) BottomBarView mNavBar;
    @BindView(R.id.location_prompt_textview) CustomTextView mLocationPromptTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.location_fragment, container, false);
        mUnbinder = ButterKnife.bind(this, rootView);

        if (getCurrentFlow() == 13)
            mLocationPromptTextView.setText(StringUtil.getString(R.string.location_permission_host));
        else
            mLocationPromptTextView.setText(StringUtil.getString(R.string.location_permission));

        mNavBar.setProgress(getCurrentProgress());
        // Back is hidden here; the back listener below forwards to the main activity's
        // onBackPressed.
        mNavBar.showBackButton(false);
        mNavBar.setNextButtonText(R.string.skip);
        mNavBar.setOnBackClickListener(() -> updateViewNow());
        // Next reaches onLaterClicked, so it skips location sharing exactly like the maybe-later
        // button.
        mNavBar.setOnNextClickListener(() -> runCachedUIActions());

        return rootView;
    }

    private static void updateViewNow()
    {
        Timber.d("Back Button Clicked");
        MBApplication.getMainActivity().onBackPressed();
    }

    private void runCachedUIActions()
    {
        Timber.d("Next Button Clicked");
        onLaterClicked();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        AppUtil.hideKeyboard();
    }

    @OnClick(R.id.maybe_later_button)
    protected void onLaterClicked()
    {
        Timber.d("Skip Location Sharing");
        mNavBar.showLoadingNextButton(true);
        LocationTracker.getInstance().enableLocation(false);
        // The loading state is cleared in the callback whatever its result, since stopNextLoading
        // ignores the Boolean.
        continueOnboarding(this::stopNextLoading);
    }

    private void stopNextLoading(Boolean result)
    {
        mNavBar.showLoadingNextButton(false);
    }

    @OnClick(R.id.okay_button)
    protected void onTurnOnLocationClicked()
    {
        Timber.d("Requesting Location Permission");
        DevicePermissionHandler.Permission[] permissions = new DevicePermissionHandler.Permission[]{DevicePermissionHandler.Permission.LOCATION};

        DevicePermissionHandler.handlePermission(this::onLocationPermissionResult, permissions);
    }

    private void onLocationPermissionResult(Boolean permissionGranted)
    {
        // On denial nothing else changes: the loading state has not been shown yet, so there is
        // nothing to undo.
        if (!permissionGranted)
        {
            Timber.d("Location Permission Denied");
            return;
        }

        mNavBar.showLoadingNextButton(true);
        LocationTracker locationTracker = LocationTracker.getInstance();
        locationTracker.enableLocation(true);
        locationTracker.requestRawLocation();
        // Coordinates are read right after requestRawLocation, and areValidCoordinates decides
        // whether they are saved or the GPS error dialog is shown.
        Double latitude = locationTracker.getLocationLatitude(true);
        Double longitude = locationTracker.getLocationLongitude(true);

        if (!LocationTracker.getInstance().areValidCoordinates(latitude, longitude))
        {
            mNavBar.showLoadingNextButton(false);
            DialogHelper.showErrorDialog(StringUtil.getString(R.string.error_gps_unavailable));
        }
        else
        {
            User.current().setLatitude(latitude);
            User.current().setLongitude(longitude);

            // The loading state stays on until commitChanges reports back: success continues
            // onboarding, and failure hides it and shows the error message.
            User.current().commitChanges(
                    this,
                    this::deliverPendingResults,
                    this::onLocationUpdateFailed);
        }
    }

    private void deliverPendingResults()
    {
        Timber.d("Updated User Location. Continuing Onboarding.");
        continueOnboarding(this::stopLoadingAfterUpdate);
    }

    /**
     * Hides loading whether or not continueOnboarding reported success.
     */
    private void stopLoadingAfterUpdate(Boolean result)
    {
        mNavBar.showLoadingNextButton(false);
    }

    private void onLocationUpdateFailed(CommandError commandError)
    {
        Timber.e("Update User Location Error: %s", commandError.getMessage());
        mNavBar.showLoadingNextButton(false);
        DialogHelper.showErrorDialog(commandError.getMessage());
    }
}
