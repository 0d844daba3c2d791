package com.google.android.youtube.player;

import androidx.fragment.app.Fragment;

import timber.log.Timber;

/**
 * Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment: that API needs the
 * YouTube app's player service, which can't be had here. The fragment is a plain androidx Fragment,
 * and initialize reports through the given listener that the player can't play here.
 */
public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider
{
    public static YouTubePlayerSupportFragment newInstance()
    {
        return new YouTubePlayerSupportFragment();
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener)
    {
        Timber.d("No YouTube player service here");
        listener.onInitializationFailure(this, YouTubeInitializationResult.SERVICE_MISSING);
    }
}
