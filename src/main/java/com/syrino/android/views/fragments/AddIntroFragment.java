/*
 * Lets the user type a profile introduction and save it from the header's right button.
 * onCreateView inflates and binds the layout, sets up the header with a disabled save button,
 * reports the screen to analytics and opens the keyboard. After each edit, onTextChanged enables
 * the button only while the field is not blank. save either commits the trimmed text to the server
 * behind a loading dialog or, when mSaveOnServer is false, only sets it on the current user and
 * closes. The saving flag blocks repeat saves until a server reply arrives.
 */
package com.syrino.android.views.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTextChanged;

import com.syrino.android.R;
import com.syrino.android.models.component.headers.FixedTitleHeaderModel;
import com.syrino.android.models.data.User;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.network.Analytics;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.utils.AppUtil;
import com.syrino.android.views.component.headers.FixedTitleHeaderComponent;
import com.syrino.android.views.dialogs.LoadingDialog;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.populators.TopBarPopulator;
import com.syrino.android.views.ui.CustomEditText;
import com.syrino.android.views.utils.DialogHelper;

import timber.log.Timber;

public class AddIntroFragment extends PromptFragment
{
    private View rootView;
    /**
     * Set at the start of save and cleared only by onSaveSuccess and onSaveFailed, so it guards
     * against double taps while a commit is in flight.
     */
    private boolean saving = false;

    /**
     * The component is built around this model, and onCreateView and onTextChanged change the
     * model to set the save button's text and enabled state.
     */
    private final FixedTitleHeaderModel headerModel = FixedTitleHeaderModel.newInstance(this);
    private final FixedTitleHeaderComponent headerComponent = new FixedTitleHeaderComponent(headerModel);

    @BindView(R.id.top_bar_layout)
    RelativeLayout mTopBarLayout;
    @BindView(R.id.intro_edittext)
    CustomEditText mEditText;

    @OnTextChanged(value = R.id.intro_edittext, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    protected void onTextChanged(Editable editable)
    {
        // Runs after every edit. Whenever isBlank reports the field blank, the save button is
        // disabled, so an empty field cannot be saved. markDirty is called on the model after each
        // change.
        headerModel.enableRightButton(!mEditText.isBlank()).markDirty();
    }

    protected void close()
    {
        // Closing goes through the navigator's back handling, the same path as the back button.
        FragmentNavigator.handleBackPressed();
    }

    protected void save()
    {
        // A second tap while a server save is pending returns here, so commitChanges is not sent
        // twice.
        if(saving)
            return;

        saving = true;

        // Only this branch commits the trimmed text to the server. Otherwise the text is set on
        // the user and the screen closes.
        if(mSaveOnServer)
        {
            // The loading dialog stays up until onSaveSuccess or onSaveFailed closes it.
            LoadingDialog.showDark();
            // The text is set on the user before commitChanges, so the commit includes it.
            User.current().setIntroductionText(mEditText.getTrimmedText());
            // The method references route the reply to onSaveSuccess, or to onSaveFailed with a
            // CommandError.
            User.current().commitChanges(this, this::onSaveSuccess, this::onSaveFailed);
        }
        else
        {
            User.current().setIntroductionText(mEditText.getTrimmedText());
            close();
        }
    }

    private void onSaveSuccess()
    {
        // Reset before closing, matching the failure path.
        saving = false;
        LoadingDialog.close();
        close();
    }

    private void onSaveFailed(CommandError error)
    {
        // Reset first so the user can tap save again and retry.
        saving = false;
        LoadingDialog.close();
        Timber.d("post intro failed");
        // The screen stays open on failure, so the typed text is kept for another attempt.
        DialogHelper.showErrorDialog(error);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The container only supplies layout params; the view is returned from here and not
        // attached.
        rootView = inflater.inflate(R.layout.add_intro_fragment, container, false);
        // Binding fills mTopBarLayout and mEditText and hooks onTextChanged. The returned unbinder
        // is kept in mUnbinder.
        mUnbinder = ButterKnife.bind(this, rootView);

        // Starts disabled; onTextChanged enables it once the field holds non-blank text.
        headerModel.setRightButtonText(StringUtil.getString(R.string.save)).enableRightButton(false);
        headerComponent.setStyle(403)
                       .setRightButtonOnClickListener(this::onRightButtonClicked);

        // Runs after the header is styled and has its click listener.
        TopBarPopulator.populate(headerComponent, this, mTopBarLayout);

        Analytics.sendGAScreen("Profile Introduction");

        // Focus comes first so the keyboard opened next types into the intro field.
        mEditText.requestFocus();
        AppUtil.showKeyboard();

        return rootView;
    }

    private void onRightButtonClicked(FixedTitleHeaderComponent headerComponent)
    {
        save();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Hides the keyboard that onCreateView opened once the fragment stops.
        AppUtil.hideKeyboard();
    }

    @Override
    public View getView()
    {
        // Returns the view kept from onCreateView.
        return this.rootView;
    }
}
