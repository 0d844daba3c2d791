/*
 * Chooses a player implementation from the source's type string.
 */
package com.syrino.android.presenters.video;

import androidx.fragment.app.Fragment;

import com.syrino.android.models.data.VideoSource;
import com.syrino.android.presenters.video.players.BasePlayer;
import com.syrino.android.presenters.video.players.ExoPlayerProxy;
import com.syrino.android.presenters.video.players.YouTubePlayerProxy;

public class PlayerFactory
{
    public static BasePlayer createPlayer(Fragment fragment, VideoSource videoSource, PlayerListener listener)
    {
        // A null type makes the string switch throw NullPointerException. "video/youtube" gets the
        // YouTube proxy, and "video/mp4" and "video/webm" get the ExoPlayer proxy. Every other
        // type throws IllegalArgumentException, which callers must handle.
        switch (videoSource.getType())
        {
            case "video/youtube":
                return new YouTubePlayerProxy(fragment, videoSource, listener);
            case "video/mp4":
            case "video/webm":
                return new ExoPlayerProxy(fragment, videoSource, listener);
            default:
                throw new IllegalArgumentException("Unsupported Video Format and/or Provider");
        }
    }
}
