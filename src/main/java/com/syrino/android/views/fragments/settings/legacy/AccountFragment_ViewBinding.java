/*
 * Connects AccountFragment to its inflated views. The constructor finds each required view by id,
 * casts it to the field's type and stores it on the fragment. It also wires the edit text's editor
 * action and the clicks of four rows to the fragment's handler methods. unbind reverses this,
 * clearing the fragment's fields and detaching the listeners, and it may run only once. The
 * constructor must run on a view tree that holds every listed id, before the fragment touches any
 * bound field.
 */
package com.syrino.android.views.fragments.settings.legacy;

import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.CustomEditText;
import com.syrino.android.views.ui.CustomTextView;

public class AccountFragment_ViewBinding implements Unbinder
{
    /**
     * Set to null by unbind, which is how a second unbind is detected.
     */
    private AccountFragment target;

    /**
     * Views that received listeners are kept here so unbind can remove those listeners after the
     * fragment's fields are cleared.
     */
    private View emailEditTextView;
    private View changeEmailLayoutView;
    private View leaveNetworkLayoutView;
    private View ssoEmailLayoutView;
    private View syncSsoLayoutView;

    public AccountFragment_ViewBinding (AccountFragment target, View source)
    {
        this.target = target;

        // Each lookup throws if the id is absent or the view has the wrong type; the quoted
        // description names the field in that message.
        target.mTopBarLayout = Utils.findRequiredViewAsType(source, R.id.top_bar_layout, "field 'mTopBarLayout'", RelativeLayout.class);
        target.mScrollview = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollview'", ScrollView.class);

        // The edit text is looked up once and used both for the field and for the editor-action
        // listener.
        View view = Utils.findRequiredView(source, R.id.email_edittext, "field 'mEmailEditText' and method 'onEditorAction'");
        target.mEmailEditText = Utils.castView(view, R.id.email_edittext, "field 'mEmailEditText'", CustomEditText.class);
        emailEditTextView = view;
        ((TextView)view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction (TextView textView, int actionId, KeyEvent event)
            {
                // Passes the fragment's return value through, so a false result leaves the action
                // to the view's default handling.
                return target.onEditorAction(textView, actionId, event);
            }
        });

        target.mEmailLayout = Utils.findRequiredViewAsType(source, R.id.email_layout, "field 'mEmailLayout'", FrameLayout.class);

        view = Utils.findRequiredView(source, R.id.change_email_layout, "field 'mChangeEmailLayout' and method 'changeEmailOnClick'");
        target.mChangeEmailLayout = Utils.castView(view, R.id.change_email_layout, "field 'mChangeEmailLayout'", RelativeLayout.class);
        changeEmailLayoutView = view;
        // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
        // on the row calls changeEmailOnClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick (View clicked)
            {
                target.changeEmailOnClick();
            }
        });

        target.mEmailProgressBar = Utils.findRequiredViewAsType(source, R.id.email_progress_bar, "field 'mEmailProgressBar'", ProgressBar.class);
        target.mBillingInfoLayout = Utils.findRequiredViewAsType(source, R.id.billing_info_layout, "field 'mBillingInfoLayout'", RelativeLayout.class);

        view = Utils.findRequiredView(source, R.id.leave_network_layout, "field 'mLeaveNetworkLayout' and method 'leaveNetworkOnClick'");
        target.mLeaveNetworkLayout = Utils.castView(view, R.id.leave_network_layout, "field 'mLeaveNetworkLayout'", RelativeLayout.class);
        leaveNetworkLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick (View clicked)
            {
                target.leaveNetworkOnClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.sso_email_layout, "field 'mSSOEmailLayout' and method 'ssoChangeEmail'");
        target.mSSOEmailLayout = Utils.castView(view, R.id.sso_email_layout, "field 'mSSOEmailLayout'", RelativeLayout.class);
        ssoEmailLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick (View view)
            {
                target.ssoChangeEmail();
            }
        });

        view = Utils.findRequiredView(source, R.id.sync_sso_layout, "field 'mSyncSSOLayout' and method 'syncCurrentUser'");
        target.mSyncSSOLayout = Utils.castView(view, R.id.sync_sso_layout, "field 'mSyncSSOLayout'", RelativeLayout.class);
        syncSsoLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick (View view)
            {
                target.syncCurrentUser();
            }
        });

        // These remaining fields are bound without listeners, so unbind only needs to null them.
        target.mEmailTextView = Utils.findRequiredViewAsType(source, R.id.email_textview, "field 'mEmailTextView'", CustomTextView.class);
        target.mSyncSSOTextView = Utils.findRequiredViewAsType(source, R.id.sync_sso_textview, "field 'mSyncSSOTextView'", CustomTextView.class);
        target.mSyncSSOImageView = Utils.findRequiredViewAsType(source, R.id.sync_sso_imageview, "field 'mSyncSSOImageView'", ImageView.class);
        target.mSyncSSOSpinner = Utils.findRequiredViewAsType(source, R.id.sync_sso_spinner, "field 'mSyncSSOSpinner'", ProgressBar.class);
        target.mUnsubscribedEmailLayout = Utils.findRequiredViewAsType(source, R.id.unsubscribed_email_layout, "field 'mUnsubscribedEmailLayout'", LinearLayout.class);
    }

    @Override
    public void unbind ()
    {
        AccountFragment target = this.target;
        // A second call fails here instead of clearing fields that are already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        // Clearing the fields drops the fragment's references into the view tree.
        target.mTopBarLayout = null;
        target.mScrollview = null;
        target.mEmailEditText = null;
        target.mEmailLayout = null;
        target.mChangeEmailLayout = null;
        target.mEmailProgressBar = null;
        target.mBillingInfoLayout = null;
        target.mLeaveNetworkLayout = null;
        target.mSSOEmailLayout = null;
        target.mSyncSSOLayout = null;
        target.mEmailTextView = null;
        target.mSyncSSOTextView = null;
        target.mSyncSSOImageView = null;
        target.mSyncSSOSpinner = null;
        target.mUnsubscribedEmailLayout = null;

        ((TextView)emailEditTextView).setOnEditorActionListener(null);
        emailEditTextView = null;
        // Each click listener is removed before its view reference is dropped, so the row no
        // longer calls into the fragment.
        changeEmailLayoutView.setOnClickListener(null);
        changeEmailLayoutView = null;
        leaveNetworkLayoutView.setOnClickListener(null);
        leaveNetworkLayoutView = null;
        ssoEmailLayoutView.setOnClickListener(null);
        ssoEmailLayoutView = null;
        syncSsoLayoutView.setOnClickListener(null);
        syncSsoLayoutView = null;
    }
}
