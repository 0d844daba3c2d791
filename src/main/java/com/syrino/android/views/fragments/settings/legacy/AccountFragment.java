/*
 * Builds the account settings screen. It inflates the layout and binds views through Butter Knife.
 * It then shows or removes rows based on the current user and community: network leave, billing
 * info, the SSO email and sync rows, and an unsubscribed-email notice for blacklisted users. Email
 * editing is a two-tap cycle driven by changingEmail and savingEmail: the first tap opens the
 * editor, and the second validates the address, closes the editor and, if the address changed,
 * writes it to User.current() and commits. SSO sync swaps the row icon for a spinner, then shows a
 * synced state that a delayed call resets, or resets at once on failure.
 */
package com.syrino.android.views.fragments.settings.legacy;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.syrino.android.R;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.models.component.generic.ButtonModel;
import com.syrino.android.models.component.headers.FixedTitleHeaderModel;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.data.User;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.models.utils.ToastUtil;
import com.syrino.android.presenters.AppManager;
import com.syrino.android.presenters.PaymentController;
import com.syrino.android.presenters.network.Analytics;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.utils.AppConfigHelper;
import com.syrino.android.presenters.utils.AppUtil;
import com.syrino.android.views.component.ComponentHelper;
import com.syrino.android.views.component.generic.ButtonComponent;
import com.syrino.android.views.component.generic.DividerComponent;
import com.syrino.android.views.component.headers.FixedTitleHeaderComponent;
import com.syrino.android.views.dialogs.LoadingDialog;
import com.syrino.android.views.dialogs.SSOProfileDialog;
import com.syrino.android.views.fragments.MBFragment;
import com.syrino.android.views.fragments.settings.SettingsLeaveFragment;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.navigation.PopupNavigation;
import com.syrino.android.views.populators.GeneralViewPopulator;
import com.syrino.android.views.populators.TopBarPopulator;
import com.syrino.android.views.ui.CustomEditText;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.utils.DialogHelper;
import com.syrino.android.views.utils.ViewHelper;

import timber.log.Timber;

@PopupNavigation
public class AccountFragment extends MBFragment
{
    @BindView(R.id.top_bar_layout) RelativeLayout mTopBarLayout;
    @BindView(R.id.scroll_view) ScrollView mScrollview;
    @BindView(R.id.email_layout) FrameLayout mEmailLayout;
    @BindView(R.id.change_email_layout) RelativeLayout mChangeEmailLayout;
    @BindView(R.id.email_edittext) CustomEditText mEmailEditText;
    @BindView(R.id.email_progress_bar) ProgressBar mEmailProgressBar;
    @BindView(R.id.billing_info_layout) RelativeLayout mBillingInfoLayout;
    @BindView(R.id.leave_network_layout) RelativeLayout mLeaveNetworkLayout;
    @BindView(R.id.sso_email_layout) RelativeLayout mSSOEmailLayout;
    @BindView(R.id.sync_sso_layout) RelativeLayout mSyncSSOLayout;
    @BindView(R.id.email_textview) CustomTextView mEmailTextView;
    @BindView(R.id.sync_sso_textview) CustomTextView mSyncSSOTextView;
    @BindView(R.id.sync_sso_imageview) ImageView mSyncSSOImageView;
    @BindView(R.id.sync_sso_spinner) ProgressBar mSyncSSOSpinner;
    @BindView(R.id.unsubscribed_email_layout) LinearLayout mUnsubscribedEmailLayout;

    private View rootView;

    private LayoutInflater inflater;

    /**
     * True from the first tap until a valid address is submitted; it decides whether a tap opens
     * the editor or validates it.
     */
    private boolean changingEmail = false;
    /**
     * True while a commit started by save() is in flight; only the two save callbacks clear it.
     */
    private boolean savingEmail = false;

    private FixedTitleHeaderComponent titleHeader;
    private final FixedTitleHeaderModel titleHeaderModel = FixedTitleHeaderModel.newInstance(this);

    /**
     * Stores the given type in the arguments bundle under the key "type".
     */
    public static AccountFragment newInstance (Type type)
    {
        AccountFragment fragment = new AccountFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("type", type);
        fragment.setArguments(bundle);

        return fragment;
    }

    @OnEditorAction(R.id.email_edittext)
    protected boolean onEditorAction (TextView view, int actionId, KeyEvent event)
    {
        // Treats the keyboard Done action like a second tap on the change-email row. Returning
        // false leaves the event unconsumed, so the editor's default handling still runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) changeEmailOnClick();
        return false;
    }

    @OnClick(R.id.change_email_layout)
    protected void changeEmailOnClick ()
    {
        // Taps are ignored while a commit is in flight, so a second save cannot start until
        // onEmailSaved or onEmailSaveFailed clears savingEmail.
        if (savingEmail) return;

        // First tap: open the editor prefilled with the current email, tint it and its container
        // grey, focus it with the cursor at the end, and raise the keyboard.
        if (!changingEmail)
        {
            if (User.current().hasEmail()) mEmailEditText.setText(User.current().getEmail());
            ViewHelper.showViews(mEmailEditText);

            mEmailEditText.setBackgroundColor(ViewHelper.getColor(R.color.grey_7));
            mEmailLayout.setBackgroundColor(ViewHelper.getColor(R.color.grey_7));
            changingEmail = true;

            mEmailEditText.requestFocus();
            mEmailEditText.setCursorToEnd();
            AppUtil.showKeyboard(mEmailEditText);
        }
        else if (!StringUtil.isValidEmailAddress(mEmailEditText.getTrimmedText()))
        {
            // An invalid address leaves changingEmail true, so the editor stays open with an error
            // and the next tap or Done validates again.
            mEmailEditText.setError(StringUtil.getString(R.string.error_email_invalid));
        }
        else
        {
            // Leave edit mode before deciding whether to save, so the editor closes even when the
            // address is unchanged.
            changingEmail = false;
            AppUtil.hideKeyboard();
            ViewHelper.removeViews(mEmailEditText);
            mEmailLayout.setBackgroundColor(ViewHelper.getColor(R.color.white));

            String email = mEmailEditText.getTrimmedText();
            // Only a changed address is saved; typing the current email back just closes the
            // editor without a request. A null current email never equals the text, so that case
            // always saves.
            if (!email.equals(User.current().getEmail()))
            {
                // Set before save() so that taps during the commit return early at the top of this
                // method.
                savingEmail = true;
                ViewHelper.showViews(mEmailProgressBar);
                save();
            }
        }
    }

    @OnClick(R.id.sso_email_layout)
    protected void ssoChangeEmail()
    {
        FragmentNavigator.showDialog(SSOProfileDialog.newInstance(false));
    }

    @OnClick(R.id.sync_sso_layout)
    protected void syncCurrentUser()
    {
        // Show the in-progress look, with the spinner in place of the icon, before starting the
        // request. Either callback ends in updateSyncState, which swaps them back.
        runCachedUIActions();
        AppManager.getInstance().syncSSOUser(this,
                this::onSyncSucceeded,
                this::onSyncFailed);
    }

    private void onSyncSucceeded()
    {
        // Show the synced look, then schedule resetSyncState through runWithDelay with 5000, so
        // the row returns to its default text and icon.
        updateSyncState(true);
        runWithDelay(this::resetSyncState, 5000);
    }

    private void resetSyncState()
    {
        updateSyncState(false);
    }

    private void onSyncFailed(CommandError error)
    {
        // Failure only restores the default look; the error itself is not shown.
        updateSyncState(false);
    }

    @OnClick(R.id.leave_network_layout)
    protected void leaveNetworkOnClick ()
    {
        FragmentNavigator.showFragment(SettingsLeaveFragment.create());
    }

    protected void save ()
    {
        // The edited address is written into User.current() before commitChanges, so the pending
        // change is what gets committed. On failure, onEmailSaveFailed discards it with
        // clearChanges.
        User.current().setEmail(mEmailEditText.getTrimmedText());
        User.current().commitChanges(this,
                this::onEmailSaved,
                this::onEmailSaveFailed);
    }

    private void onEmailSaved ()
    {
        savingEmail = false;
        ViewHelper.removeViews(mEmailProgressBar);
        ToastUtil.showShort(R.string.email_updated_successfully);
    }

    private void onEmailSaveFailed (CommandError err)
    {
        savingEmail = false;
        ViewHelper.removeViews(mEmailProgressBar);
        // Reset the field from User.current() and clear the user's uncommitted changes before
        // showing the error dialog.
        mEmailEditText.setText(User.current().getEmail());
        User.current().clearChanges();

        DialogHelper.showErrorDialog(err);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflater is kept for building components later in this method and in updateViewNow.
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.account_fragment, container, false);
        // Binding must come before deliverPendingResults and every view access below, because they
        // all use the bound fields.
        mUnbinder = ButterKnife.bind(this, rootView);

        deliverPendingResults();

        GeneralViewPopulator.populateSettingItem(mChangeEmailLayout, R.string.change_email);
        GeneralViewPopulator.populateSpinner(mEmailProgressBar, R.color.grey_1);

        // The leave-network row is populated only when leaving is allowed; otherwise it is removed
        // from the layout.
        if (User.current().shouldBeAllowedNetworkLeave())
        {
            GeneralViewPopulator.populateSettingItem(mLeaveNetworkLayout, R.string.leave_this_network);
        }
        else
        {
            ViewHelper.removeViews(mLeaveNetworkLayout);
        }

        if (Community.current().hasBundles())
        {
            // Billing info is shown only for communities with bundles, and only in that case gets
            // its click handler.
            ViewHelper.showViews(mBillingInfoLayout);
            GeneralViewPopulator.populateSettingItem(mBillingInfoLayout, R.string.billing_information, R.drawable.chevron_forward_16);

            ViewHelper.setOnClickToViews(AccountFragment::openBillingInfo, mBillingInfoLayout);
        }

        if (Community.current().isSSO())
        {
            // SSO communities replace the editable email row with the SSO email and sync rows. The
            // sync row starts in the same default look that updateSyncState(false) restores.
            ViewHelper.removeViews(mChangeEmailLayout, mEmailEditText);
            ViewHelper.showViews(mSSOEmailLayout, mSyncSSOLayout);

            mSyncSSOTextView.setText(StringUtil.getStringTemplate(R.string.sync_with_template, Community.current().getSSOName()));
            mSyncSSOImageView.setImageResource(R.drawable.refresh_24);
            ColorPainter.paint(mSyncSSOImageView, R.color.grey_5);
            ColorPainter.paintLoadingProgressBar(mSyncSSOSpinner, R.color.grey_2);
        }

        Analytics.sendGAScreen("Settings Account");

        if (User.current().isBlacklisted())
        {
            // Blacklisted users get the unsubscribed notice, with a spacer and a contact-support
            // button appended.
            updateViewNow();
        }

        // A 40dp spacer is appended to the end of the settings item list. Because the layout is
        // freshly inflated on each call, each view gets exactly one.
        LinearLayout items_layout = (LinearLayout)rootView.findViewById(R.id.setting_items_layout);

        DividerComponent divider = DividerComponent.spaceDivider40dp();
        View v = divider.createView(this.inflater, items_layout, null);
        divider.renderAndPopulate();
        items_layout.addView(v);

        return rootView;
    }

    /**
     * Needs no fragment state, so it is static. It shows a dark loading dialog and leaves closing
     * it to onBillingInfoLaunched, which PaymentController calls back.
     */
    private static void openBillingInfo (View v)
    {
        LoadingDialog.showDark();
        PaymentController.launchBillingInfo(AccountFragment::onBillingInfoLaunched);
    }

    private static void onBillingInfoLaunched ()
    {
        Timber.d("Launching Billing Info...");

        LoadingDialog.close();
    }

    @Override
    public void onResume ()
    {
        super.onResume();
        // Passes an empty Intent to onUpdateFragmentView on every resume.
        onUpdateFragmentView(new Intent());
    }

    @Override
    public void onStop ()
    {
        super.onStop();
        // Hides the keyboard in case the email editor was left open when the screen stops.
        AppUtil.hideKeyboard();
    }

    @Override
    public boolean canScrollUp() {
        // A negative direction asks whether the scroll view can still scroll up; a positive one
        // asks whether it can scroll down.
        return mScrollview.canScrollVertically(-1);
    }

    @Override
    public boolean canScrollDown() {
        return mScrollview.canScrollVertically(1);
    }

    private void deliverPendingResults()
    {
        // Builds the fixed title header with the account title and no right button; tapping the
        // title scrolls the content back to the top. It needs mTopBarLayout, so it runs only after
        // binding.
        titleHeader = new FixedTitleHeaderComponent(titleHeaderModel);
        titleHeader.setStyle(401)
                .setTitleOnClickListener(this::onTitleClicked);

        titleHeaderModel.removeRightButton()
                .setTitle(StringUtil.getString(R.string.settings_account))
                .markDirty();

        TopBarPopulator.populate(titleHeader, this, mTopBarLayout);
    }

    private void onTitleClicked(FixedTitleHeaderComponent component)
    {
        mScrollview.scrollTo(0, 0);
    }

    /**
     * Enters the in-progress sync look: default text in grey_2, icon removed and spinner shown.
     */
    private void runCachedUIActions()
    {
        mSyncSSOTextView.setText(StringUtil.getStringTemplate(R.string.sync_with_template, Community.current().getSSOName()));
        mSyncSSOTextView.setTextColor(ViewHelper.getColor(R.color.grey_2));
        ViewHelper.removeViews(mSyncSSOImageView);
        ViewHelper.showViews(mSyncSSOSpinner);
    }

    private void updateSyncState(boolean setSyncedState)
    {
        // Starts from the default look: sync-with text in grey_2 and the refresh icon tinted
        // grey_5. When setSyncedState is true, all four values are overridden with the synced
        // text, check icon and color_6. In both cases the spinner is removed and the icon shown
        // again.
        String syncText = StringUtil.getStringTemplate(R.string.sync_with_template, Community.current().getSSOName());

        int syncTextColorId = R.color.grey_2;
        int syncImageResourceId = R.drawable.refresh_24;
        int syncImageColorResourceId = R.color.grey_5;

        ViewHelper.showViews(mSyncSSOImageView);
        ViewHelper.removeViews(mSyncSSOSpinner);

        if(setSyncedState)
        {
            syncText = StringUtil.getString(R.string.synced);
            syncTextColorId = R.color.color_6;
            syncImageResourceId = R.drawable.check_breakout_circle_24;
            syncImageColorResourceId = R.color.color_6;
        }

        mSyncSSOTextView.setText(syncText);
        mSyncSSOTextView.setTextColor(ViewHelper.getColor(syncTextColorId));
        mSyncSSOImageView.setImageResource(syncImageResourceId);
        ColorPainter.paint(mSyncSSOImageView, syncImageColorResourceId);
    }

    private void updateViewNow ()
    {
        // Shows the unsubscribed-email layout, tints its background with color_12, and appends a
        // 20dp spacer and a contact-support button. Each call adds another pair of views;
        // onCreateView calls it once per freshly inflated layout.
        ViewHelper.showViews(mUnsubscribedEmailLayout);

        Drawable backgroundObject = mUnsubscribedEmailLayout.getBackground();
        ColorPainter.paint(backgroundObject, R.color.color_12);

        View v= null;

        DividerComponent spacerComp = DividerComponent.spaceDivider20dp();

        v = ComponentHelper.createComponent(spacerComp, this.inflater, mUnsubscribedEmailLayout);
        mUnsubscribedEmailLayout.addView(v);

        ButtonModel rbm = new ButtonModel().setTitle(R.string.contact_support);
        ButtonComponent reportButton = new ButtonComponent(rbm).setStyle(120)
                                                                                .setOnClickListener(AccountFragment::onContactSupportClicked);

        v = ComponentHelper.createComponent(reportButton, this.inflater, mUnsubscribedEmailLayout);
        mUnsubscribedEmailLayout.addView(v);
    }

    private static void onContactSupportClicked (ButtonComponent button)
    {
        // Opens the report-problem link from AppConfigHelper in a browser.
        AppUtil.launchBrowser(AppConfigHelper.getReportProblemLink());
    }

    public enum Type {SUBSCRIPTION}
}
