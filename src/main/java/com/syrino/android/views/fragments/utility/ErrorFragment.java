/*
 * Shows an error screen with a message and a retry button, set up from the arguments that
 * newInstance stores and onCreateView reads back. A tap shows the spinner and disables the button.
 * In forced-upgrade mode the screen then restores itself at once and opens the Play Store page. In
 * any other mode it asks AppManager to relaunch the core and restores itself only when the
 * callback arrives. The spinner's visibility serves as the busy flag that blocks repeated taps.
 */
package com.syrino.android.views.fragments.utility;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syrino.android.R;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.AppManager;
import com.syrino.android.presenters.utils.AppUtil;
import com.syrino.android.views.fragments.MBFragment;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.SpinnerView;
import com.syrino.android.views.utils.ViewHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ErrorFragment extends MBFragment
{
    @Retention(RetentionPolicy.SOURCE)
    public @interface Mode
    {
        int FORCED_UPGRADE = 2;
        int MAINTENANCE = 1;
        int NO_CONNECTION = 0;
    }

    @BindView(R.id.try_again_button) CustomTextView mTryAgainButton;
    @BindView(R.id.content_textview) CustomTextView mContentTextView;
    @BindView(com.syrino.techaviv.R.id.spinner) SpinnerView mSpinner;

    /**
     * Stays NO_CONNECTION (0) when the fragment has no arguments, because the argument block in
     * onCreateView is skipped.
     */
    @Mode
    private int mode = 0;

    public static ErrorFragment newInstance(String title, String button, @Mode int mode)
    {
        ErrorFragment fragment = new ErrorFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title_text", title);
        bundle.putString("button_text", button);
        // Stored boxed under "mode"; onCreateView reads it back with getInt under the same key.
        bundle.putSerializable("mode", mode);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.error_fragment, container, false);
        mUnbinder = ButterKnife.bind(this, view);

        if (getArguments() != null)
        {
            mContentTextView.setText(getArguments().getString("title_text", ""));
            // Falls back to the localized try-again text when no button label was passed, or when
            // null was passed.
            mTryAgainButton.setText(getArguments().getString("button_text", StringUtil.getString(R.string.try_again)));
            mode = getArguments().getInt("mode");
        }

        ViewHelper.setOnClickToViews(this::onTryAgainClick, mTryAgainButton);

        return view;
    }

    private void onTryAgainClick(View v)
    {
        // Ignore taps while a retry is already in progress
        if (ViewHelper.isViewVisible(mSpinner))
            return;

        ViewHelper.showViews(mSpinner);
        mTryAgainButton.setClickable(false);
        deliverPendingResults();
    }

    private void deliverPendingResults()
    {
        // Every mode except FORCED_UPGRADE, MAINTENANCE included, retries through a relaunch, and
        // the spinner stays up until onRelaunchResult runs.
        if (mode != Mode.FORCED_UPGRADE)
            AppManager.getInstance().relaunchCore(this::onRelaunchResult);
        else
        {
            runCachedUIActions();
            AppUtil.launchPlayStorePage();
        }
    }

    /**
     * The status is not read, so the button is restored whatever the relaunch outcome.
     */
    private void onRelaunchResult(Boolean status)
    {
        runCachedUIActions();
    }

    private void runCachedUIActions()
    {
        ViewHelper.removeViews(mSpinner);
        mTryAgainButton.setClickable(true);
    }
}
