package com.syrino.android.views.ui;

/**
 * Told by HorizontalListView when the view at an adapter index leaves the screen.
 */
public interface IndexChangeListener
{
    void onSomeIndexRemoved(int index);
}
