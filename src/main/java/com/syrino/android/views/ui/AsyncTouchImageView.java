/*
 * `TouchImageView` subclass that forwards a URL, this view and a fallback drawable resource to
 * `RemoteAsset.asyncLoadImage`, the same way `AsyncImageView` does.
 */
package com.syrino.android.views.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.syrino.android.R;
import com.syrino.android.presenters.asset.RemoteAsset;
import com.syrino.android.presenters.callbacks.MNAction;

public class AsyncTouchImageView extends TouchImageView
{
    public AsyncTouchImageView(Context context)
    {
        this(context, null);
    }

    public AsyncTouchImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public AsyncTouchImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public void load(String imageUrl)
    {
        // Unlike `AsyncImageView`, the white rectangle fallback is written inline here, so
        // subclasses cannot change it by overriding a method.
        RemoteAsset.asyncLoadImage(imageUrl, this, R.drawable.white_rectangle);
    }

    public void load(String imageUrl, int fallbackImage)
    {
        RemoteAsset.asyncLoadImage(imageUrl, this, fallbackImage);
    }

    public void load(String imageUrl, int fallbackImage, MNAction onLoadFinish)
    {
        RemoteAsset.asyncLoadImage(imageUrl, this, fallbackImage, false, onLoadFinish, null);
    }
}
