/*
 * Plays one progressive media file from the source URI with ExoPlayer and keeps the shared
 * VideoStatus current. The constructor builds the pipeline: HTTP data source, extractors, media
 * source and player. initializePlayer prepares the player, registers a state listener, seeks to
 * the resume point, creates the status and attaches a PlayerView. Each move to READY refreshes the
 * status and, while playback is wanted, starts a handler loop that updates the playhead every
 * second. destroyPlayer releases the player and cancels every pending handler task.
 */
package com.syrino.android.presenters.video.players;

import android.net.Uri;
import android.os.Handler;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.syrino.android.R;
import com.syrino.android.models.data.VideoSource;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.callbacks.MNAction;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.presenters.time.TimeKeeper;
import com.syrino.android.presenters.video.PlayerListener;
import com.syrino.android.views.dialogs.LoadingDialog;
import com.syrino.android.views.dialogs.VideoDialog;
import com.syrino.android.views.utils.DialogHelper;

import timber.log.Timber;

public class ExoPlayerProxy extends BasePlayer
{
    private final SimpleExoPlayer mExoPlayer;
    private final MediaSource     mMediaSource;
    /**
     * Created on the constructing thread's looper, so every delayed task, including polls and
     * teardown, runs on that thread.
     */
    private final Handler         mHandler         = new Handler();
    private final Runnable        mPlayheadUpdater = this::runPlayheadUpdate;

    public ExoPlayerProxy(Fragment fragment, VideoSource videoSource, PlayerListener listener)
    {
        super(fragment, videoSource, listener);

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        ExoTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

        // Builds the user agent from the app name and uses the library's default timeouts; the
        // final true allows redirects between http and https.
        HttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSourceFactory(Util.getUserAgent(mContext, StringUtil.getString(R.string.app_name)),
                                                                                        null,
                                                                                        DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS,
                                                                                        DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS,
                                                                                        true);

        // Wraps the HTTP factory so that non-network URIs can be read as well, and reports
        // transfers to the shared bandwidth meter.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(mContext, bandwidthMeter, httpDataSourceFactory);

        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory().setTsExtractorFlags(9);

        mMediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .setExtractorsFactory(extractorsFactory)
                .createMediaSource(Uri.parse(mVideoSource.getVideoUri()));

        mExoPlayer = new SimpleExoPlayer.Builder(mContext).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build();
    }

    private void runPlayheadUpdate()
    {
        updatePlaybackState();
    }

    @Override
    public void initializePlayer(int playhead, @Nullable MNAction onLoaded, @Nullable MNConsumer<String> onError)
    {
        Timber.d(StringUtil.formatTemplate("Initializing Player with {0}", mVideoSource.getVideoUri().toString()));

        mExoPlayer.prepare(mMediaSource);

        mExoPlayer.addListener(new Player.EventListener()
        {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState)
            {
                switch (playbackState)
                {
                    case Player.STATE_BUFFERING:
                        // Each buffering period shows a black loading dialog. Its cancel action
                        // stops playback and asks the listener to exit.
                        LoadingDialog.showBlack(this::stopAndExit);
                        Timber.d("Video Buffering");
                        break;
                    case Player.STATE_ENDED:
                        Timber.d("Video Ended");
                        // The dialog closes only after UI_SETTLE_DELAY, not at once.
                        mHandler.postDelayed(LoadingDialog::close, UI_SETTLE_DELAY);
                        mListener.onVideoEnded();
                        break;
                    case Player.STATE_IDLE:
                        Timber.d("Player Idle");
                        break;
                    case Player.STATE_READY:
                        LoadingDialog.close();
                        // Clears every pending handler task, including a running poll, so that
                        // updatePlaybackState starts at most one new loop. This branch also runs
                        // when play or pause changes playWhenReady while the player is ready,
                        // which is how those requests reach mListener.
                        mHandler.removeCallbacksAndMessages(null);
                        updatePlaybackState();

                        if (mExoPlayer.getPlayWhenReady())
                        {
                            Timber.d("Video Play");
                            mListener.onVideoPlay();
                        }
                        else
                        {
                            Timber.d("Video Pause");
                            mListener.onVideoPause();
                        }
                        break;
                }
            }

            private void stopAndExit()
            {
                mExoPlayer.stop();
                mListener.onRequestExit();
            }

            @Override
            public void onPlayerError(ExoPlaybackException error)
            {
                LoadingDialog.close();
                // Any playback error shows the unsupported-type dialog. Dismissing it casts
                // mFragment to VideoDialog, so the host must be a VideoDialog or the cast throws.
                DialogHelper.showErrorDialog(R.string.error_unsupported_video_type, this::exitVideoFragment);
            }

            private void exitVideoFragment()
            {
                ((VideoDialog)mFragment).onRequestExit();
            }
        });

        long playheadMs = TimeKeeper.secondsToMillis(playhead);
        // An unknown duration (C.TIME_UNSET) becomes 0, which skips the end-of-video check below.
        long duration = (mExoPlayer.getDuration() != C.TIME_UNSET) ? mExoPlayer.getDuration() : 0;

        // With a known duration of 120000 ms, a saved playhead of 120 s gives 120000 ms. That
        // meets the duration, so playback restarts from 0 instead of seeking to the end.
        if(duration == 0)
        {
            Timber.d("Duration could not be determined following media preparation.");
        }
        else if (playheadMs >= duration)
        {
            Timber.d("Video cue position reset to zero. Position met or exceeded duration.");
            playheadMs = 0;
        }

        if (playheadMs > 0)
        {
            Timber.d(StringUtil.formatTemplate("Cue video playhead to {0} ms", playheadMs));

            mExoPlayer.seekTo(playheadMs);
        }

        // Built from the position actually reached after any seek, in seconds. A duration of 0 is
        // filled in later by updatePlaybackState.
        initializeStatus(TimeKeeper.millisToSeconds(mExoPlayer.getCurrentPosition()),
                         TimeKeeper.millisToSeconds(duration));

        Timber.d(StringUtil.formatTemplate("Video player initialized. Auto Play: {0}", mVideoSource.isAutoPlay()));

        // Playback starts once the media is ready only when the source asks for autoplay;
        // otherwise it waits for play().
        mExoPlayer.setPlayWhenReady(mVideoSource.isAutoPlay());

        PlayerView playerView = new PlayerView(mContext);
        playerView.setPlayer(mExoPlayer);

        attachPlayerView(playerView);

        if (onLoaded != null)
        {
            // Runs synchronously once setup has been issued, which can be before the media reaches
            // READY.
            onLoaded.run();
        }
    }

    @Override
    public void shutdownPlayer(MNAction onTeardown)
    {
        Timber.d("Shutting Down Player");
        // Stop takes effect at once, and onTeardown follows UI_SETTLE_DELAY ms later on the
        // handler. A destroyPlayer call inside that window removes it, so it never runs.
        mExoPlayer.stop();

        // Give the player some time to crank down before applying changes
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
        // After release the player cannot be used again. Clearing the handler drops any pending
        // poll, dialog close or teardown callback.
        mExoPlayer.release();
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void play()
    {
        Timber.d("Play requested");
        // Only sets the flag. The change comes back through onPlayerStateChanged, which reports
        // play or pause to mListener and starts or ends polling.
        mExoPlayer.setPlayWhenReady(true);
    }

    @Override
    public void pause()
    {
        Timber.d("Pause requested");
        mExoPlayer.setPlayWhenReady(false);
    }

    @Override
    public void seek(int seconds)
    {
        Timber.d(StringUtil.formatTemplate("Seek to {0} seconds requested", seconds));
        // Seconds are converted to ms. The status catches up on the next poll or READY event.
        mExoPlayer.seekTo(TimeKeeper.secondsToMillis(seconds));
    }

    private void updatePlaybackState()
    {
        // Fills the duration once, the first time the player knows it.
        if(!mVideoStatus.durationKnown() && mExoPlayer.getDuration() != C.TIME_UNSET)
        {
            mVideoStatus.updateDuration(TimeKeeper.millisToSeconds(mExoPlayer.getDuration()));
        }

        mVideoStatus.updatePlayhead(TimeKeeper.millisToSeconds(mExoPlayer.getCurrentPosition()));

        // The loop reposts itself only while the player is ready and playing, so pausing,
        // buffering or ending stops it without an explicit removal.
        if(mExoPlayer.getPlaybackState() == Player.STATE_READY && mExoPlayer.getPlayWhenReady())
        {
            mListener.onPlayheadUpdate();
            mHandler.postDelayed(mPlayheadUpdater, PROGRESS_UPDATE_RATE_MS);
        }
    }
}
