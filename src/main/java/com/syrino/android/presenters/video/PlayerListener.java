/*
 * Callbacks a player raises on playback changes, exit requests and playhead ticks.
 */
package com.syrino.android.presenters.video;

public interface PlayerListener
{
    void onVideoPlay();
    void onVideoPause();
    void onVideoEnded();

    void onRequestExit();

    void onPlayheadUpdate();
}
