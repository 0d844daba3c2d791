package com.syrino.android.presenters.callbacks;

import java.io.Serializable;

/**
 * Two values held together. Serializable, since FragmentModel keeps its fields in pairs.
 */
public class MNPair<F, S> implements Serializable
{
    public final F first;
    public final S second;

    public MNPair(F first, S second)
    {
        this.first = first;
        this.second = second;
    }

    public static <F, S> MNPair<F, S> create(F first, S second)
    {
        return new MNPair<>(first, second);
    }
}
