/*
 * Plays a YouTube video through the YouTube Android Player API, hosted as a child fragment inside
 * a FrameLayout that the constructor creates. initializePlayer attaches that container to the root
 * view and starts asynchronous initialization. On success it extracts the video ID, registers
 * playback and state listeners, creates the VideoStatus with an unknown duration, and loads or
 * cues the video. Playback events drive a one-second polling loop that updates the status and
 * calls onPlayheadUpdate while the video plays. Until initialization succeeds, mYouTubePlayer is
 * null and play, pause, seek and destroyPlayer leave it untouched.
 */
package com.syrino.android.presenters.video.players;

import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.syrino.android.R;
import com.syrino.android.models.data.VideoSource;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.models.utils.UrlUtil;
import com.syrino.android.presenters.callbacks.MNAction;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.presenters.time.TimeKeeper;
import com.syrino.android.presenters.utils.AppUtil;
import com.syrino.android.presenters.utils.OsUtil;
import com.syrino.android.presenters.video.PlayerListener;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class YouTubePlayerProxy extends BasePlayer
{
    private final FrameLayout    mPlayerContainer;
    private final Handler        mHandler         = new Handler();
    private final Runnable       mPlayheadUpdater = this::runPlayheadUpdate;

    private YouTubePlayer                  mYouTubePlayer;
    private YouTubePlayerSupportFragment   mPlayerFragment;

    public YouTubePlayerProxy(Fragment fragment, VideoSource videoSource, PlayerListener listener)
    {
        super(fragment, videoSource, listener);

        mPlayerContainer = new FrameLayout(mContext);
        // A generated unique ID lets the fragment transaction target this container. commit
        // schedules the add rather than running it at once.
        mPlayerContainer.setId(View.generateViewId());
        mPlayerFragment = YouTubePlayerSupportFragment.newInstance();
        // getChildFragmentManager requires the host fragment to be attached when the proxy is
        // constructed.
        mFragment.getChildFragmentManager().beginTransaction().add(mPlayerContainer.getId(), mPlayerFragment).commit();
    }

    /**
     * Static helpers a caller can use before choosing this player: one checks whether the YouTube
     * app is installed, the other opens its store page.
     */
    public static boolean isYouTubeInstalled()
    {
        return OsUtil.isAppInstalled("com.google.android.youtube");
    }

    public static void openYouTubeInPlayStore()
    {
        AppUtil.launchPlayStorePage("com.google.android.youtube");
    }

    private void runPlayheadUpdate()
    {
        updatePlaybackState();
    }

    @Override
    public void initializePlayer(int playhead, @Nullable MNAction onLoaded, @Nullable MNConsumer<String> onError)
    {
        Timber.d(StringUtil.formatTemplate("Initializing Player with {0}", mVideoSource.getVideoUri()));

        // Attach the view
        attachPlayerView(mPlayerContainer);

        YouTubePlayer.OnInitializedListener listener = new YouTubePlayer.OnInitializedListener()
        {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored)
            {
                // A restored player keeps its previous state. mYouTubePlayer stays unset here, so
                // this instance's controls do nothing.
                if (wasRestored)
                {
                    return;
                }

                // Assigned only here, so the null checks in the control methods mean that
                // initialization has succeeded.
                mYouTubePlayer = youTubePlayer;
                mYouTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
                mYouTubePlayer.setShowFullscreenButton(false);

                // The API takes int milliseconds, so a playhead of 90 s becomes 90000.
                int playheadMs = (int) TimeKeeper.secondsToMillis(playhead);

                Timber.d(StringUtil.formatTemplate("Cue video playhead to {0} ms", playheadMs));

                String videoId  = UrlUtil.extractYouTubeVideoId(mVideoSource.getVideoUri());

                // A null, empty or whitespace-only ID counts as an extraction failure.
                if (StringUtils.isBlank(videoId))
                {
                    Timber.d("Invalid Video ID (Regex Failure)");

                    // Only when TimeKeeper.isAprilFirst() is true does a fixed substitute ID play
                    // from the start, with progress tracking and completion triggers turned off on
                    // the source.
                    if (TimeKeeper.isAprilFirst())
                    {
                        Timber.d("April First: Don't give the user up, or let them down.");

                        mVideoSource.disableTrackingAndTriggers();
                        playheadMs = 0;

                        videoId = "dQw4w9WgXcQ";
                    }
                    else
                    {
                        // Otherwise onError gets the general failure message and setup stops. No
                        // listeners are registered, no status is created (getStatus stays null),
                        // and onLoaded never runs.
                        if (onError != null)
                        {
                            onError.accept(StringUtil.getString(R.string.error_youtube_general_failure));
                        }
                        return;
                    }
                }
                else
                {
                    Timber.d(StringUtil.formatTemplate("Extracted Video ID: '{0}'", videoId));
                }

                mYouTubePlayer.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener()
                {
                    @Override
                    public void onPlaying()
                    {
                        Timber.d("Video Play");

                        // Each play cancels a pending poll, then starts one new poll loop.
                        mHandler.removeCallbacks(mPlayheadUpdater);
                        updatePlaybackState();

                        mListener.onVideoPlay();
                    }

                    @Override
                    public void onPaused()
                    {
                        Timber.d("Video Pause");

                        // Pause and stop are both reported as a pause. The poll loop ends on its
                        // own because isPlaying turns false.
                        mListener.onVideoPause();
                    }

                    @Override
                    public void onStopped()
                    {
                        Timber.d("Video Stop");

                        mListener.onVideoPause();
                    }

                    @Override
                    public void onBuffering(boolean b)
                    {
                        Timber.d("Video Buffering: " + b);
                    }

                    @Override
                    public void onSeekTo(int duck)
                    {
                        Timber.d("Video Seek: " + duck);
                    }
                });

                mYouTubePlayer.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener()
                {
                    @Override
                    public void onLoading()
                    {
                        Timber.d("Video Loading");
                    }

                    @Override
                    public void onLoaded(String videoId)
                    {
                        Timber.d("Video Loaded: " + videoId);
                    }

                    @Override
                    public void onAdStarted()
                    {
                        Timber.d("Video Advertisement Started");
                    }

                    @Override
                    public void onVideoStarted()
                    {
                        Timber.d("Video Started");
                    }

                    @Override
                    public void onVideoEnded()
                    {
                        Timber.d("Video Ended");

                        mListener.onVideoEnded();
                    }

                    @Override
                    public void onError(YouTubePlayer.ErrorReason error)
                    {
                        Timber.d("Video Error: " + error.name());

                        if (onError != null)
                        {
                            // Every error reason gets the same general message; the reason itself
                            // is only logged.
                            onError.accept(StringUtil.getString(R.string.error_youtube_general_failure));
                        }
                    }
                });

                // Start the status with an unknown duration (0); it is updated later, once the
                // player reports one.
                initializeStatus(TimeKeeper.millisToSeconds(playheadMs), 0);

                Timber.d(StringUtil.formatTemplate("Video player initialized. Auto Play: {0}", mVideoSource.isAutoPlay()));

                // loadVideo starts playback at the offset, while cueVideo only prepares the video
                // and waits for play().
                if (mVideoSource.isAutoPlay())
                {
                    mYouTubePlayer.loadVideo(videoId, playheadMs);
                }
                else
                {
                    mYouTubePlayer.cueVideo(videoId, playheadMs);
                }

                if(onLoaded != null)
                {
                    // Runs once the load or cue has been requested, before any playback event.
                    onLoaded.run();
                }
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult)
            {
                Timber.d("Video player initialization failure");

                if (onError != null)
                {
                    // The result object is not inspected; callers get the initialization failure
                    // message for every failure.
                    onError.accept(StringUtil.getString(R.string.error_youtube_initialization_failure));
                }
            }
        };
        
        try
        {
            // The API key comes from string resources. An IllegalArgumentException thrown by
            // initialize is reported the same way as an asynchronous initialization failure.
            mPlayerFragment.initialize(StringUtil.getString(R.string.youtube_api_key), listener);
        }
        catch ( IllegalArgumentException ignored )
        {
            if (onError != null)
            {
                onError.accept(StringUtil.getString(R.string.error_youtube_initialization_failure));
            }
        }
    }

    @Override
    public void shutdownPlayer(MNAction onTeardown)
    {
        // Unlike ExoPlayerProxy, this does not stop the player. It only runs onTeardown
        // UI_SETTLE_DELAY ms later, and a destroyPlayer call inside that window cancels it.
        Timber.d("Shutting Down Player");

        // Give the player some time to crank down before kicking the containers.
        mHandler.postDelayed(() -> runAction(onTeardown),UI_SETTLE_DELAY);
    }

    private static void runAction(MNAction action)
    {
        action.run();
    }

    @Override
    public void destroyPlayer()
    {
        Timber.d("Destroying Player");
        // Pending polls and teardown callbacks are dropped before the player is released, if one
        // was ever created.
        mHandler.removeCallbacksAndMessages(null);

        if (mYouTubePlayer != null)
        {
            mYouTubePlayer.release();
        }
    }

    @Override
    public void play()
    {
        Timber.d("Play requested");

        if (mYouTubePlayer != null)
        {
            mYouTubePlayer.play();
        }
    }

    @Override
    public void pause()
    {
        Timber.d("Pause requested");

        if (mYouTubePlayer != null)
        {
            mYouTubePlayer.pause();
        }
    }

    @Override
    public void seek(int seconds)
    {
        Timber.d(StringUtil.formatTemplate("Seek to {0} seconds requested", seconds));

        if (mYouTubePlayer != null)
        {
            // Seconds are converted to int milliseconds for the API. The status updates on the
            // next poll.
            mYouTubePlayer.seekToMillis((int) TimeKeeper.secondsToMillis(seconds));
        }
    }

    /**
     * Reached only from onPlaying and from its own reposts, so mYouTubePlayer and mVideoStatus
     * already exist. The duration is set once the player reports a positive value.
     */
    private void updatePlaybackState()
    {
        if(!mVideoStatus.durationKnown() && mYouTubePlayer.getDurationMillis() > 0)
        {
            mVideoStatus.updateDuration(TimeKeeper.millisToSeconds(mYouTubePlayer.getDurationMillis()));
        }

        mVideoStatus.updatePlayhead(TimeKeeper.millisToSeconds(mYouTubePlayer.getCurrentTimeMillis()));

        // The loop reposts every PROGRESS_UPDATE_RATE_MS only while the player reports playing.
        if(mYouTubePlayer.isPlaying())
        {
            mListener.onPlayheadUpdate();
            mHandler.postDelayed(mPlayheadUpdater, PROGRESS_UPDATE_RATE_MS);
        }
    }
}
