/*
 * Plays a bundled intro video as an onboarding step and hands control back to OnboardingManager
 * once the video ends or the user taps it. onCreateView binds the layout, points the
 * TextureVideoView at the raw resource with center-crop scaling and registers a playback listener.
 * onResume and onPause start and pause playback as the fragment gains and loses the foreground.
 * The end-of-video callback and the tap handler both call deliverPendingResults, which stops the
 * player and continues onboarding.
 */
package com.syrino.android.views.fragments.bootstrap;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.syrino.android.R;
import com.syrino.android.presenters.network.Analytics;
import com.syrino.android.views.fragments.onboarding.BaseOnboardingLegacyFragment;
import com.syrino.android.views.fragments.onboarding.OnboardingManager;
import com.syrino.android.views.ui.TextureVideoView;

import timber.log.Timber;

public class IntroVideoFragment extends BaseOnboardingLegacyFragment
{
    @BindView(R.id.video_view) TextureVideoView mVideoView;

    @Override public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View view = inflater.inflate( R.layout.intro_video_fragment, container, false );
        mUnbinder = ButterKnife.bind( this, view );

        mVideoView.setScaleType( TextureVideoView.ScaleType.CENTER_CROP );
        // The video is addressed by an android.resource URI built from the package name and the
        // numeric id of R.raw.intro.
        mVideoView.setDataSource( getActivity(), Uri.parse( String.format( "android.resource://%s/%s", getActivity().getPackageName(), String.valueOf( R.raw.intro ) ) ) );
        mVideoView.setListener( new TextureVideoView.MediaPlayerListener()
        {
            @Override public void onVideoPrepared()
            {
                Timber.d( "Video Playback Ready" );
            }

            @Override public void onVideoEnd()
            {
                Timber.d( "Video Playback Completed" );
                deliverPendingResults();
            }
        } );

        Analytics.sendGAScreen( "Introduction Video" );

        return view;
    }

    @Override public void onResume()
    {
        super.onResume();

        mVideoView.updateTextureViewSize();
        mVideoView.play();
    }

    @Override public void onPause()
    {
        super.onPause();

        mVideoView.pause();
    }

    @OnClick( R.id.video_view ) protected void onSkipVideo()
    {
        Timber.d( "Video Playback Skipped" );
        deliverPendingResults();
    }

    /**
     * The listener is cleared once the player is stopped, so after a skip onVideoEnd can no longer
     * reach this method through it.
     */
    private void deliverPendingResults()
    {
        mVideoView.stop();
        mVideoView.setListener( null );
        OnboardingManager.getInstance().continueOnboarding();
    }
}
