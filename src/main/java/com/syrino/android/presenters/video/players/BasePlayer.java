/*
 * Holds what every player proxy shares: the host fragment and its context, the source, the
 * listener, a root view, and a VideoStatus that subclasses create during initializePlayer. A root
 * view must be attached before initialization, because attachPlayerView casts it to ViewGroup and
 * adds the player view to it.
 */
package com.syrino.android.presenters.video.players;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.syrino.android.models.data.VideoSource;
import com.syrino.android.models.data.VideoStatus;
import com.syrino.android.presenters.callbacks.MNAction;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.presenters.video.PlayerListener;

public abstract class BasePlayer
{
    /**
     * Interval of the subclasses' playhead polling loops.
     */
    public static final long PROGRESS_UPDATE_RATE_MS = 1000;
    /**
     * Delay in ms before teardown callbacks run and, in ExoPlayerProxy, before the loading dialog
     * closes at video end.
     */
    public static final long UI_SETTLE_DELAY = 800;

    protected final Fragment mFragment;
    protected final Context mContext;
    protected final VideoSource mVideoSource;
    protected final PlayerListener mListener;
    protected VideoStatus mVideoStatus;
    protected View mRootView;

    BasePlayer(Fragment fragment, VideoSource videoSource, PlayerListener listener)
    {
        mFragment = fragment;
        mContext = mFragment.getContext();
        mVideoSource = videoSource;
        mListener = listener;
    }

    public void attachRootView(View rootView)
    {
        this.mRootView = rootView;
    }

    /**
     * Null until a subclass has called initializeStatus.
     */
    public VideoStatus getStatus()
    {
        return mVideoStatus;
    }

    protected void initializeStatus(int playhead, int duration)
    {
        mVideoStatus = new VideoStatus(mVideoSource, playhead, duration);
    }

    protected void attachPlayerView(View playerView)
    {
        ((ViewGroup) mRootView).addView(playerView);
    }

    public abstract void initializePlayer(int playhead, @Nullable MNAction onLoaded, @Nullable MNConsumer<String> onError);
    public abstract void shutdownPlayer(MNAction onTeardown);
    public abstract void destroyPlayer();
    public abstract void play();
    public abstract void pause();
    public abstract void seek(int seconds);
}
