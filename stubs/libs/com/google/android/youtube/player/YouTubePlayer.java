package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API's player interface (see YouTubePlayerSupportFragment),
 * with the members the app calls. Nothing here implements it, since no player is ever handed out.
 */
public interface YouTubePlayer
{
    void setPlayerStyle(PlayerStyle style);

    void setShowFullscreenButton(boolean show);

    void setPlaybackEventListener(PlaybackEventListener listener);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    void loadVideo(String videoId, int timeMillis);

    void cueVideo(String videoId, int timeMillis);

    void play();

    void pause();

    void seekToMillis(int millis);

    int getDurationMillis();

    int getCurrentTimeMillis();

    boolean isPlaying();

    void release();

    /**
     * Only DEFAULT exists here, whereas the real API's PlayerStyle also offers MINIMAL and
     * CHROMELESS.
     */
    enum PlayerStyle
    {
        DEFAULT
    }

    /**
     * Only UNKNOWN exists here, whereas the real API's ErrorReason also names specific causes such
     * as NETWORK_ERROR.
     */
    enum ErrorReason
    {
        UNKNOWN
    }

    interface Provider
    {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener
    {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlaybackEventListener
    {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }

    interface PlayerStateChangeListener
    {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }
}
