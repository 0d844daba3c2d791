/*
 * Image view whose `load` overloads pass a URL, this view and a fallback drawable resource to
 * `RemoteAsset.asyncLoadImage`. Overloads that omit a fallback take it from
 * `getDefaultErrorImage`. Those that take an `MNAction` use the six-argument form, with `false`
 * and `null` for the two extra arguments.
 */
package com.syrino.android.views.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.syrino.android.R;
import com.syrino.android.presenters.asset.RemoteAsset;
import com.syrino.android.presenters.callbacks.MNAction;

public class AsyncImageView extends AppCompatImageView
{
    public AsyncImageView(Context context)
    {
        this(context, null);
    }

    public AsyncImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public void load(String imageUrl)
    {
        RemoteAsset.asyncLoadImage(imageUrl, this, getDefaultErrorImage());
    }

    public void load(String imageUrl, int fallbackImage)
    {
        RemoteAsset.asyncLoadImage(imageUrl, this, fallbackImage);
    }

    public void load(String imageUrl, MNAction onLoadFinish)
    {
        RemoteAsset.asyncLoadImage(imageUrl, this, getDefaultErrorImage(), false, onLoadFinish, null);
    }

    public void load(String imageUrl, int fallbackImage, MNAction onLoadFinish)
    {
        RemoteAsset.asyncLoadImage(imageUrl, this, fallbackImage, false, onLoadFinish, null);
    }

    /**
     * Public and non-final, so a subclass can override it to change the fallback that the `load`
     * overloads without a fallback argument use.
     */
    public int getDefaultErrorImage()
    {
        return R.drawable.white_rectangle;
    }
}
