package com.syrino.android.views.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Vertical scroll view of the app's layouts (the comment and message input boxes).
 */
public class CustomVerticalScrollView extends ScrollView
{
    public CustomVerticalScrollView(Context context)
    {
        super(context);
    }

    public CustomVerticalScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CustomVerticalScrollView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }
}
