package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API's initialization result (see
 * YouTubePlayerSupportFragment): the only result here is that the player service is missing.
 */
public enum YouTubeInitializationResult
{
    SERVICE_MISSING
}
