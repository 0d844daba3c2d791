/*
 * Tracks playback of one VideoSource: the current playhead, a duration that stays unknown until a
 * positive value arrives, and a completion mark. Playhead and duration are volatile, so updates
 * written on one thread are seen by readers on another; getPercentWatched and isValid both depend
 * on the duration having been set.
 */
package com.syrino.android.models.data;

import java.io.Serializable;

public class VideoStatus implements Serializable
{
    public static final int UNKNOWN_VALUE = -1;
    private static final int PERCENT_MULTIPLIER = 100;

    private VideoSource mSource;
    private volatile int     mPlayhead;
    private volatile Integer mDuration;
    private boolean mComplete = false;

    public VideoStatus(VideoSource source, int playhead, int duration)
    {
        mSource = source;
        mPlayhead = playhead;
        // A duration of 0 or below is treated as unknown, so mDuration stays null until
        // updateDuration gets a positive value.
        if (duration > 0)
        {
            mDuration = duration;
        }
    }

    public VideoSource getSource()
    {
        return mSource;
    }

    public int getPlayhead()
    {
        return mPlayhead;
    }

    public void updatePlayhead(int playhead)
    {
        mPlayhead = playhead;
    }

    public int getDuration()
    {
        // An unknown duration is reported as -1 rather than null.
        return mDuration == null ? UNKNOWN_VALUE : mDuration;
    }

    public void updateDuration(int duration)
    {
        // Only the first positive duration is kept; later calls, including ones with different
        // values, are ignored.
        if (mDuration == null && duration > 0)
            mDuration = duration;
    }

    public boolean durationKnown()
    {
        return mDuration != null;
    }

    public int getPercentWatched()
    {
        // Integer division truncates, e.g. playhead 45 of duration 120 gives 4500 / 120 = 37;
        // mDuration is never zero because only positive values are stored.
        return mDuration == null ?
               UNKNOWN_VALUE :
               mPlayhead * PERCENT_MULTIPLIER / mDuration;
    }

    public boolean isValid()
    {
        return mPlayhead >= 0 && mDuration != null && mDuration > 0;
    }

    public boolean isComplete()
    {
        return mComplete;
    }

    public void markComplete()
    {
        // Once marked, completion cannot be reset on this instance.
        mComplete = true;
    }

    @Override
    public String toString()
    {
        return "VideoStatus{"
               + '\n' +
               "mSource=" + mSource +
               ",\n mPlayhead=" + mPlayhead +
               ",\n mDuration=" + mDuration +
               ",\n mComplete=" + mComplete +
               '}';
    }
}
