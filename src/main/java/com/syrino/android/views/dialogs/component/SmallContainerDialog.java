package com.syrino.android.views.dialogs.component;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.syrino.android.R;

/**
 * Small dialog that slides up from the bottom and hosts a stack of component fragments, starting
 * with the one from onCreateInitialContainer. A tap outside it dismisses it.
 */
public abstract class SmallContainerDialog extends BaseContainerDialog
{
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.container_small_dialog, container, false);
        mUnbinder = ButterKnife.bind(this, view);

        setupDialog();

        return view;
    }
}
