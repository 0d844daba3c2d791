/*
 * Shows the onboarding chooser screen, whose three text buttons each start a different onboarding
 * branch by passing their own value to branchOnboarding. newInstance stores whether the screen was
 * opened from the navigation drawer as a fragment argument. onCreateView copies that argument into
 * a field, and onBack reads the field to reopen the drawer before running the caller's back
 * action. The field is only filled in onCreateView, so onBack sees the stored flag only once the
 * view has been created.
 */
package com.syrino.android.views.fragments.onboarding.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syrino.android.R;
import com.syrino.android.contexts.MBApplication;
import com.syrino.android.presenters.callbacks.MNAction;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.utils.AppUtil;
import com.syrino.android.presenters.utils.HackUtil;
import com.syrino.android.views.callbacks.OnFragmentBackListener;
import com.syrino.android.views.fragments.onboarding.BaseOnboardingLegacyFragment;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.utils.ViewHelper;

import timber.log.Timber;

public class ChooserFragment extends BaseOnboardingLegacyFragment implements OnFragmentBackListener
{
    @BindView(R.id.title_button) CustomTextView mTitleButton;
    @BindView(R.id.create_network_button) CustomTextView mCreateButton;
    @BindView(R.id.find_network_button) CustomTextView mFindButton;

    /**
     * Stays false when the fragment has no arguments, so a fragment built without newInstance acts
     * as if it was not opened from the drawer.
     */
    private boolean fromDrawer = false;

    public static ChooserFragment newInstance(boolean fromDrawer)
    {
        ChooserFragment fragment = new ChooserFragment();

        // Stored under the key "from_drawer", the same key onCreateView reads back, so the two
        // strings must stay equal.
        HackUtil.attachFragmentArg(fragment, "from_drawer", fromDrawer);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.chooser_fragment, container, false);
        mUnbinder = ButterKnife.bind(this, rootView);
        if (getArguments() != null)
        {
            fromDrawer = getArguments().getBoolean("from_drawer");
        }

        ViewHelper.setOnClickToViews(this::onTitleButtonClicked, mTitleButton);
        ViewHelper.setOnClickToViews(this::onCreateButtonClicked, mCreateButton);
        ViewHelper.setOnClickToViews(this::onFindButtonClicked, mFindButton);

        AppUtil.hideKeyboard();

        return rootView;
    }

    private void onTitleButtonClicked(View view)
    {
        Timber.d("Title Button (Find Yours) Clicked");
        branchOnboarding(310);
    }

    private void onCreateButtonClicked(View view)
    {
        Timber.d("Create Network Clicked");
        // 13 is also the value that FeedLoadingFragment and LocationFragment compare
        // getCurrentFlow against to pick their create-network texts.
        branchOnboarding(13);
    }

    private void onFindButtonClicked(View view)
    {
        Timber.d("Find Network Clicked");
        branchOnboarding(300);
    }

    @Override
    public void onBack(Intent callingIntent,
                       MNAction onBackAction,
                       MNConsumer<CommandError> commandErrorMNConsumer)
    {
        // The drawer is opened before onBackAction runs, and onBackAction runs in both cases.
        if (fromDrawer)
        {
            MBApplication.getMainActivity().openDrawer(true);
        }
        onBackAction.run();
    }
}
