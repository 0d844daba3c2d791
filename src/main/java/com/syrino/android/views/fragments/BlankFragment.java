/*
 * Shows an empty screen from the fragment_blank layout, optionally painted in one colour passed
 * through the fragment arguments.
 */
package com.syrino.android.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrino.android.R;
import com.syrino.android.views.utils.ViewHelper;

public class BlankFragment extends MBFragment
{
    public static BlankFragment createDefault() {
        return new BlankFragment();
    }

    public static BlankFragment createBlack() {
        return createCustom(
                ViewHelper.getColor(R.color.black));
    }

    public static BlankFragment createDark() {
        return createCustom(
                ViewHelper.getColor(R.color.grey_1));
    }

    public static BlankFragment createLight() {
        return createCustom(
                ViewHelper.getColor(R.color.grey_7));
    }

    public static BlankFragment createWhite() {
        return createCustom(
                ViewHelper.getColor(R.color.white));
    }

    /**
     * Stores the colour under background_color in the arguments bundle, which the platform keeps
     * when the fragment is re-created.
     */
    public static BlankFragment createCustom(int color)
    {
        BlankFragment fragment = new BlankFragment();
        Bundle args = new Bundle();
        args.putInt("background_color", color);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_blank, container, false);

        // createDefault sets no arguments, so its view keeps the layout's own background.
        if (getArguments() != null && getArguments().containsKey("background_color")) {
            view.setBackgroundColor(getArguments().getInt("background_color"));
        }

        return view;
    }
}
