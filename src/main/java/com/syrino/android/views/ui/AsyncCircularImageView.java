/*
 * Round avatar view whose load overloads all pass the URL and this view to
 * RemoteAsset.asyncLoadImage. They differ only in the fallback image, cross-fade flag and finish
 * action they pass along.
 */
package com.syrino.android.views.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.syrino.android.R;
import com.syrino.android.presenters.asset.RemoteAsset;
import com.syrino.android.presenters.callbacks.MNAction;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Round image view (avatars) filled from a remote URL through RemoteAsset, like AsyncImageView.
 */
public class AsyncCircularImageView extends CircleImageView
{
    public AsyncCircularImageView(Context context)
    {
        this(context, null);
    }

    public AsyncCircularImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public AsyncCircularImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public void load(String imageUrl)
    {
        // The fallback comes from getDefaultErrorImage, so a subclass overriding it changes the
        // fallback of every overload except the one taking an explicit image.
        RemoteAsset.asyncLoadImage(imageUrl, this, getDefaultErrorImage());
    }

    public void load(String imageUrl, int fallbackImage)
    {
        RemoteAsset.asyncLoadImage(imageUrl, this, fallbackImage);
    }

    public void load(String imageUrl, boolean crossFade)
    {
        RemoteAsset.asyncLoadImage(imageUrl, this, getDefaultErrorImage(), crossFade);
    }

    public void load(String imageUrl, MNAction onLoadFinish)
    {
        // Passes false for cross-fade, onLoadFinish as given and null as the last argument.
        RemoteAsset.asyncLoadImage(imageUrl, this, getDefaultErrorImage(), false, onLoadFinish, null);
    }

    /**
     * Shown while loading, for a blank URL and after a failed load.
     */
    public int getDefaultErrorImage()
    {
        return R.drawable.greyed_default_avatar;
    }
}
