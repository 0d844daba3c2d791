/*
 * Small numeric helpers for clamping, float comparison, membership tests and aspect-ratio sizing.
 */
package com.syrino.android.presenters.utils;

public class MathUtil
{
    /**
     * Example: clamp(15, 0, 10) gives 10. If min exceeds max, min wins.
     */
    public static float clamp(float val, float min, float max)
    {
        return Math.max(min, Math.min(max, val));
    }

    public static int clamp(int val, int min, int max)
    {
        return Math.max(min, Math.min(max, val));
    }

    public static long clamp(long val, long min, long max)
    {
        return Math.max(min, Math.min(max, val));
    }

    public static boolean areApproxEqual(float val1, float val2)
    {
        // Uses an absolute tolerance of 0.0001, whatever the size of the values.
        return Math.abs(val1 - val2) < 0.0001f;
    }

    public static boolean isEqualToAny(int check, int ... list)
    {
        for (int num : list)
        {
            if (check == num)
            {
                return true;
            }
        }

        return false;
    }

    public static int getHeightFromAspectRatio(int width, float aspectRatio)
    {
        // The cast truncates: width 1080 at ratio 16/9 gives about 607.5, returned as 607.
        return (int) (width / aspectRatio);
    }

    public static float getRatioFromHeight(int width, int height)
    {
        // The float cast avoids integer division: 1920 and 1080 give about 1.778, not 1.
        return width / (float) height;
    }
}
