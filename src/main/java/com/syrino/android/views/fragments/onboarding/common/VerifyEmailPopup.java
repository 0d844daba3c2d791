/*
 * Shows a white full-screen popup headed by the look-for-email title, with a community-branded
 * header, a message and two buttons. Both buttons go through dismissWithResult. It hands a boolean
 * back to the hosting FullScreenContainerDialog as an Intent extra and then closes the popup with
 * a back press on the main activity. The header values and the message are read from
 * Community.current() and OnboardingManager when components are set up. Removing the top bar and
 * handing back the result both happen only when the fragment is popup navigation inside a dialog
 * that is showing.
 */
package com.syrino.android.views.fragments.onboarding.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrino.android.R;
import com.syrino.android.contexts.MBApplication;
import com.syrino.android.contexts.MediaActivity;
import com.syrino.android.models.FragmentModel;
import com.syrino.android.models.component.headers.DynamicTitleHeaderModel;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.data.VideoConfig;
import com.syrino.android.models.data.VideoSource;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.models.view.BadgeModel;
import com.syrino.android.views.component.generic.ButtonComponent;
import com.syrino.android.views.component.generic.DividerComponent;
import com.syrino.android.views.component.generic.TextComponent;
import com.syrino.android.views.component.headers.DynamicTitleHeaderComponent;
import com.syrino.android.views.dialogs.component.FullScreenContainerDialog;
import com.syrino.android.views.fragments.component.DynamicComponentFragment;
import com.syrino.android.views.fragments.onboarding.OnboardingManager;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.navigation.PopupNavigation;
import com.syrino.android.views.utils.ViewHelper;

import timber.log.Timber;

@PopupNavigation
public class VerifyEmailPopup extends DynamicComponentFragment
{
    //region Lifecycle
    //*********************************************************************************************

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The base class builds the view first, and the background and dialog changes below act on
        // that result.
        View result = super.onCreateView(inflater, container, savedInstanceState);


        setBackgroundColor(ViewHelper.getColor(R.color.white));

        // The dialog's top bar is removed only when this fragment is navigated as a popup and the
        // shared dialog is showing; otherwise the view is returned as built.
        if (FragmentNavigator.isPopupNavigation(this) && FullScreenContainerDialog.isShowing())
        {
            FullScreenContainerDialog.getInstance().removeTopBarComponent();
        }

        return result;
    }

    @Override
    public void onSetupComponents()
    {
        // The play icon is shown only when the current community has a header video, and the
        // privacy badge is built with false.
        DynamicTitleHeaderModel headerModel = DynamicTitleHeaderModel.newInstance(this)
                .setTitle(StringUtil.getString(R.string.look_for_email))
                .setBarColor(Community.current().getSecondaryColor())
                .setImageUrl(Community.current().getHeaderImageUrl())
                .showPlayIcon(Community.current().hasHeaderVideo())
                .setAvatarUrl(Community.current().getAvatarUrl())
                .setBadge(BadgeModel.createPrivacyBadge(false));

        DynamicTitleHeaderComponent headerComponent = new DynamicTitleHeaderComponent(headerModel);
        // The image click listener is attached only when the play icon is shown, so
        // playHeaderVideo is reached only for a community that reported a header video at setup.
        if (headerModel.hasPlayIcon()) headerComponent.setImageClickListener(VerifyEmailPopup::playHeaderVideo);
        setSpecialHeaderComponent(headerComponent);

        addBodyComponent(DividerComponent.spaceDivider(ViewHelper.getDimen(R.dimen.pixel_30dp)));

        // The message depends on whether onboarding already holds user credentials: the
        // already-have-account text if so, the not-signed-in text otherwise.
        addBodyComponent(TextComponent.create(OnboardingManager.getInstance().hasUserCredentials() ?
                R.string.already_have_account : R.string.not_signed_in_tap_button,
                23));

        addBodyComponent(DividerComponent.spaceDivider(ViewHelper.getDimen(R.dimen.pixel_55dp)));

        addBodyComponent(ButtonComponent.create(R.string.verify, 100)
                .setOnClickListener(this::onVerifyClicked));

        addBodyComponent(ButtonComponent.create(R.string.use_a_different_email, 301)
                .setOnClickListener(this::onDifferentEmailClicked));

        addBodyComponent(DividerComponent.spaceDivider20dp());

        // Passes 20dp for the first two margin values and null for the last two.
        withBodyMargins(ViewHelper.getDimen(R.dimen.pixel_20dp),
                ViewHelper.getDimen(R.dimen.pixel_20dp),
                null,
                null);
    }

    //endregion Lifecycle

    private static void playHeaderVideo(DynamicTitleHeaderComponent component)
    {
        // Reads the current community's header video again at click time, for the log line and for
        // the VideoSource, and opens it with a default VideoConfig.
        Timber.d("Video Link Clicked: " + Community.current().getHeaderVideo().url);
        MediaActivity.openVideo(VideoSource.createFromHeader(Community.current().getHeaderVideo()), new VideoConfig());
    }

    //region Button Click Handlers
    //*********************************************************************************************
    private void onVerifyClicked(ButtonComponent component)
    {
        // Verify reports true under the confirm-email key.
        dismissWithResult(true);
    }

    private void onDifferentEmailClicked(ButtonComponent component)
    {
        // Using a different email reports false under the same key.
        dismissWithResult(false);
    }
    //endregion Button Click Handlers

    //region Overrides
    //*********************************************************************************************
    @Override
    protected FragmentModel onCreateFragmentModel()
    {
        // Sets the disable-drawer flag on this fragment's model.
        return new FragmentModel(this)
                .setFlag("flag:disable_drawer", true);
    }
    //endregion Overrides

    //region Internal
    //*********************************************************************************************
    private void dismissWithResult(boolean confirmEmail)
    {
        // Outside a showing popup dialog this does nothing, so neither button leaves the screen.
        if (FragmentNavigator.isPopupNavigation(this) && FullScreenContainerDialog.isShowing())
        {
            Intent returnData = new Intent();
            // The caller reads the choice back under the Key::confirm_email extra.
            returnData.putExtra("Key::confirm_email", confirmEmail);

            // The return intent is stored on the dialog before the back press is sent to the main
            // activity, so it is already in place when that back press is handled.
            FullScreenContainerDialog.getInstance().setReturnIntent(returnData);
            MBApplication.getMainActivity().onBackPressed();
        }
    }
    //endregion Internal

    //region Events
    //*********************************************************************************************
    @Override
    public boolean canScrollDown()
    {
        // Reports that the content can always scroll, down here and up below, whatever its size.
        return true;
    }

    @Override
    public boolean canScrollUp()
    {
        return true;
    }
    //endregion Events
}
