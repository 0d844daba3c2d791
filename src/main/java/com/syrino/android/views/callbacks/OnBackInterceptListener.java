package com.syrino.android.views.callbacks;

/**
 * A fragment that sees the back press first. Returning true consumes it.
 */
public interface OnBackInterceptListener
{
    boolean onBackPressed();
}
