/*
 * Plays one video full screen as a MainActivity subclass with its own layout, lifecycle hooks and
 * default back handling. openVideo is the entry point: it falls back to the browser or an install
 * prompt, or launches this activity through startActivityForFragmentResult with source and config
 * extras and returns the request id. Each resume opens a VideoDialog, and each pause dismisses it;
 * on dismissal the playhead is kept in the config and the video status is posted back under the
 * request id before the activity backs out.
 */
package com.syrino.android.contexts;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.syrino.android.R;
import com.syrino.android.models.data.ActionWithTitle;
import com.syrino.android.models.data.VideoConfig;
import com.syrino.android.models.data.VideoSource;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.utils.AppUtil;
import com.syrino.android.presenters.utils.RxUtil;
import com.syrino.android.presenters.video.players.YouTubePlayerProxy;
import com.syrino.android.views.dialogs.VideoDialog;
import com.syrino.android.views.dialogs.component.SmallDialog;
import com.syrino.android.views.fragments.BlankFragment;
import com.syrino.android.views.fragments.MBFragment;
import com.syrino.android.views.utils.ViewHelper;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

public class MediaActivity extends MainActivity
{
    //****************************************************************
    // UI Elements
    //****************************************************************
    private VideoDialog videoDialog;

    //****************************************************************
    // Intent Extras
    //****************************************************************
    private VideoSource videoSource;
    private VideoConfig videoConfig;
    /**
     * Read from the intent in loadIntentExtras; when blank, nothing is posted back on dismissal.
     */
    private String resultRequestId;

    public static String openVideo (VideoSource videoSource, VideoConfig videoConfig)
    {
        // An empty return means no activity was started and no result will arrive: unsupported
        // types open in the browser instead.
        if (!videoSource.isSupportedType())
        {
            AppUtil.launchBrowser(videoSource.getVideoUri());
            return "";
        }

        // YouTube videos need the YouTube app; without it a dialog offers cancel or the Play
        // Store, and no activity starts.
        if (videoSource.getType().equals("video/youtube") && !YouTubePlayerProxy.isYouTubeInstalled())
        {
            new SmallDialog().show(
                StringUtil.getString(R.string.error_youtube_not_installed),
                null,
                null,
                Arrays.asList(
                    new ActionWithTitle(R.string.cancel, RxUtil.getEmptyAction()),
                    new ActionWithTitle(R.string.go_to_app_store, MediaActivity::openPlayStore)
                )
            );
            return "";
        }

        Intent intent = new Intent(MBApplication.getMainActivity(), MediaActivity.class);
        intent.putExtra("video_source", videoSource);
        intent.putExtra("video_config", videoConfig);
        // Launched from the registered main activity so the current fragment there is prepared for
        // the result; the generated id is returned to the caller.
        return MBApplication.getMainActivity().startActivityForFragmentResult(intent);
    }

    private static void openPlayStore ()
    {
        YouTubePlayerProxy.openYouTubeInPlayStore();
    }

    @Override
    protected void onCreateImplementation (Bundle savedInstanceState)
    {
        // Replaces the parent setup completely: no drawer, no singleton initialization, no splash,
        // and no review rule engine.
        setContentView(R.layout.activity_media);
        MBApplication.setMainActivity(this);
        initializeGoogleApiClient();

        // Extras are loaded here so the fields are set before onResumeImplementation opens the
        // dialog.
        loadIntentExtras();
        Fragment nothingFragment = BlankFragment.createBlack();
        getSupportFragmentManager().beginTransaction().add(
            R.id.activity_fragment_container,
            nothingFragment
        ).commit();
    }

    @Override
    public void onResumeImplementation ()
    {
        MBApplication.setMainActivity(this);
        //showVideoDialog
        videoDialog = VideoDialog.openVideo(videoSource, videoConfig);
        videoDialog.addOnDismissListener(this::onVideoDismissed);
    }

    private void onVideoDismissed(Intent intent)
    {
        if (videoDialog.hasVideoStatus())
        {
            // The playhead is saved into videoConfig, so the next resume's openVideo call gets it
            // as the cue point.
            videoConfig.setCueTo(videoDialog.getVideoStatus().getPlayhead());
        }

        if (StringUtils.isNotBlank(resultRequestId))
        {
            MBFragment.postOrUpdateResult(resultRequestId,
                    videoDialog != null && videoDialog.hasVideoStatus() ? videoDialog.getVideoStatus() : null);
        }

        // MainActivity.onPause clears sIsForeground before the pause hook dismisses the dialog, so
        // if the listener runs during that dismiss the activity is not backed out.
        if (MBApplication.sIsForeground)
        {
            onBackPressed();
        }
    }

    @Override
    public void onPauseImplementation ()
    {
        if (videoDialog != null)
        {
            videoDialog.dismiss();
        }
    }

    @Override
    protected boolean isOverriddenBackPress ()
    {
        // False sends back presses to the platform, which finishes this activity.
        return false;
    }

    @Override
    public boolean isViewAvailable ()
    {
        return true;
    }

    @Override
    public void onStartImplementation ()
    {
        //DO nothing
    }

    /**
     * Unlike the parent, the deferred link is left as it is on stop.
     */
    @Override
    protected void onStopImplementation ()
    {
        //DO nothing
    }

//------------------------------------------------------------------//
//region Life Cycle
//------------------------------------------------------------------//

    @Override
    public void onEnterAnimationComplete ()
    {
        super.onEnterAnimationComplete();
        // Landscape is entered only once the enter animation has finished.
        ViewHelper.enterLandscapeMode();
    }

//endregion
//------------------------------------------------------------------//
// region Private Methods
//------------------------------------------------------------------//

    private void loadIntentExtras ()
    {
        // Expects the extras set by openVideo; "result_request_id" comes from
        // startActivityForFragmentResult.
        Bundle args = getIntent().getExtras();
        videoSource = (VideoSource) args.getSerializable("video_source");
        videoConfig = (VideoConfig) args.getSerializable("video_config");
        resultRequestId = args.getString("result_request_id");
    }

//endregion
}
