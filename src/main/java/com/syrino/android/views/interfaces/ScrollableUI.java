package com.syrino.android.views.interfaces;

import android.view.View;

/**
 * A screen that can scroll one of its views into sight, e.g. the first field with an error.
 */
public interface ScrollableUI
{
    void scrollToView(View view);
}
