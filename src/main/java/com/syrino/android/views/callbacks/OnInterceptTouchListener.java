package com.syrino.android.views.callbacks;

import android.view.MotionEvent;

/**
 * Decides for a layout whether it takes a touch from its children. Returning true intercepts it.
 */
public interface OnInterceptTouchListener
{
    boolean onInterceptTouchEvent(MotionEvent event);
}
