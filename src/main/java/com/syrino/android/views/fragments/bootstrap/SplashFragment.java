/*
 * Splash screen that starts the app's core launch and shows a loading indicator while it runs.
 * onCreateView picks the layout and spinner style by whether multiple communities are supported,
 * then hides the build info, the keyboard and the navigation drawer. onResume calls
 * AppManager.launchCore and passes deliverPendingResults as the completion action. In the
 * multi-community case, completion fades out the loading layout and then crossfades the splash
 * background.
 */
package com.syrino.android.views.fragments.bootstrap;

import android.graphics.BitmapFactory;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syrino.android.R;
import com.syrino.android.contexts.MBApplication;
import com.syrino.android.models.configs.Config;
import com.syrino.android.presenters.AppManager;
import com.syrino.android.presenters.utils.AppUtil;
import com.syrino.android.views.dialogs.component.FullScreenContainerDialog;
import com.syrino.android.views.fragments.onboarding.BaseOnboardingLegacyFragment;
import com.syrino.android.views.populators.GeneralViewPopulator;
import com.syrino.android.views.populators.ProgressButtonViewPopulator;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.utils.AnimationHelper;
import com.syrino.android.views.utils.ViewHelper;

import timber.log.Timber;

public class SplashFragment extends BaseOnboardingLegacyFragment
{
    @BindView( R.id.splash_background ) ImageView mSplashImageView;
    @BindView( R.id.loading_layout ) RelativeLayout mLoadingLayout;
    @BindView( R.id.build_info ) CustomTextView mBuildInfo;

    /**
     * Bound as optional, so this stays null when the inflated layout has no splash_progress_bar.
     */
    @Nullable @BindView( R.id.splash_progress_bar ) ProgressBar mProgressBar;

    @Override public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View view;

        if( Config.supportMultipleCommunities() )
        {
            view = inflater.inflate( R.layout.splash_fragment_mighty, container, false );
        }
        else
        {
            view = inflater.inflate( R.layout.splash_fragment, container, false );
        }

        mUnbinder = ButterKnife.bind( this, view );
        ProgressButtonViewPopulator viewPopulator = new ProgressButtonViewPopulator( mLoadingLayout ).setClickable( false ).populate();
        if( !Config.supportMultipleCommunities() )
        {
            viewPopulator.setCircularImageBitmap( BitmapFactory.decodeResource( getResources(), R.drawable.logo ) )
                         .setCircularImageSize( R.dimen.pixel_85dp )
                         .showProgressBar( false );
            // When mProgressBar is null, the color goes to a new ProgressBar that is never
            // attached, so the call needs no null case.
            GeneralViewPopulator.populateSpinnerColor((mProgressBar == null)
                                                      ? new ProgressBar( getContext() )
                                                      : mProgressBar, Config.getMainColor() );
        }
        else
        {
            GeneralViewPopulator.populateSpinner( viewPopulator.getProgressBar(), R.color.white );
        }
        viewPopulator.start();
        ViewHelper.removeViews( mBuildInfo );
        AppUtil.hideKeyboard();
        MBApplication.getMainActivity().disableDrawer();

        // Clearing the window background leaves only the splash views as the screen's background.
        MBApplication.getMainActivity().getWindow().setBackgroundDrawable(null);

        return view;
    }

    @Override public void onResume()
    {
        super.onResume();

        // The launch is skipped while a FullScreenContainerDialog is showing and is tried again on
        // a later resume. The delay is 2000 ms when mIsForeground is set and 0 otherwise.
        if ( !FullScreenContainerDialog.isShowing() )
        {
            AppManager.getInstance().launchCore( this, () -> deliverPendingResults(), mIsForeground ? 2000L : 0L );
        }
    }

    private void deliverPendingResults()
    {
        Timber.d( "Initial Network Requests Complete" );
        // Only the multi-community layout animates on completion, and only while the fragment is
        // in the foreground.
        if ( mIsForeground && Config.supportMultipleCommunities() )
        {
            AnimationHelper.fadeOut(300, null, animation -> startSplashTransition(animation), null, mLoadingLayout );
        }
    }

    private void startSplashTransition(Animation animation)
    {

        // The fade-out finishes 300 ms after it starts, and by then the view may be gone; without
        // this check, mSplashImageView could be null after unbinding.
        if(!isViewAvailable()) {
            return;
        }

        // The cast requires splash_background to hold a TransitionDrawable; startTransition(300)
        // crossfades from its first layer to its second over 300 ms.
        TransitionDrawable drawable = (TransitionDrawable) mSplashImageView.getDrawable();
        drawable.startTransition(300);
    }
}
