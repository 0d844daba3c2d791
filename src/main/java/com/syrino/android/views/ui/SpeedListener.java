package com.syrino.android.views.ui;

/**
 * Told by HorizontalListView when its scroll turns fast and when it turns slow again.
 */
public interface SpeedListener
{
    void onFast();

    void onSlow();
}
