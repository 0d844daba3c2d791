/*
 * Holds the point to cue a video to and a complete trigger value; the cue point can be read with a
 * five-unit step back, and a trigger of -1 means no trigger is set.
 */
package com.syrino.android.models.data;

import com.syrino.android.presenters.utils.MathUtil;

import java.io.Serializable;

public class VideoConfig implements Serializable
{
    private static final int CUE_ADJUST = -5;

    private int     mCueTo;
    private Integer mCompleteTrigger;

    public boolean hasCueTo()
    {
        return mCueTo > 0;
    }

    public int getCueTo(boolean useAdjustment)
    {
        // With adjustment, 20 gives 15 and 3 gives 0, since the result is floored at zero.
        return useAdjustment ? Math.max(0, mCueTo + CUE_ADJUST) : mCueTo;
    }

    public VideoConfig setCueTo(int cueTo)
    {
        mCueTo = cueTo; return this;
    }

 // Complete Trigger
//////////////////////////////////////////

    public boolean hasCompleteTrigger() { return mCompleteTrigger != null && mCompleteTrigger >= 0; }
    public int getCompleteTrigger() { return mCompleteTrigger; }
    public VideoConfig setCompleteTrigger(int trigger)
    {
        // Clamped to -1 through 100, so 150 becomes 100 and -7 becomes -1, which
        // hasCompleteTrigger treats as no trigger.
        mCompleteTrigger = MathUtil.clamp(trigger, -1, 100);
        return this;
    }
}
