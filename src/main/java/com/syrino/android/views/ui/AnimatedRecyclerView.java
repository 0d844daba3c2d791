/*
 * Sets up, at construction, a layout animation that fades each child from transparent to opaque.
 * RecyclerView plays it when it lays out its children, starting each item a fraction of the fade
 * later than the one before.
 */
package com.syrino.android.views.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Recycler view whose items fade in one after another when it first lays them out.
 */
public class AnimatedRecyclerView extends RecyclerView
{
    private static final long FADE_DURATION = 300;
    /**
     * LayoutAnimationController reads the delay as a fraction of the animation's duration: 0.15 of
     * 300 ms starts each item 45 ms after the previous one.
     */
    private static final float ITEM_DELAY = 0.15f;

    public AnimatedRecyclerView(@NonNull Context context)
    {
        this(context, null);
    }

    public AnimatedRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public AnimatedRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        Animation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(FADE_DURATION);
        setLayoutAnimation(new LayoutAnimationController(fadeIn, ITEM_DELAY));
    }
}
