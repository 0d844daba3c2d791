package com.syrino.android.views.component.generic;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;

import com.syrino.android.R;

/**
 * Assigns the component's bound colours from the view's context. The component binds no views, so
 * unbinding has nothing to clear.
 */
public class ButtonComponent_ViewBinding implements Unbinder
{
    public ButtonComponent_ViewBinding(ButtonComponent target, View source)
    {
        this(target, source.getContext());
    }

    public ButtonComponent_ViewBinding(ButtonComponent target, Context context)
    {
        target.mDisabledButtonColor = ContextCompat.getColor(context, R.color.grey_4);
        target.mWhiteColor = ContextCompat.getColor(context, R.color.white);
    }

    @Override
    public void unbind()
    {
    }
}
