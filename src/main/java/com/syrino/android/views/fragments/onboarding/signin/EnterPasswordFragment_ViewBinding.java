/*
 * Binds EnterPasswordFragment's five views and wires both the forgot button and the
 * send-email-link button to sendEmailConfirm. This is the object ButterKnife.bind stores as the
 * fragment's mUnbinder. The constructor keeps its own references to the two clickable views
 * because unbind nulls the fragment's fields first and only then detaches the click listeners.
 * Each lookup requires its id to exist with the stated view type.
 */
package com.syrino.android.views.fragments.onboarding.signin;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.BottomBarView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.FieldEditText;

public class EnterPasswordFragment_ViewBinding implements Unbinder
{
    //region Fields
    /***********************************************************************************************
     * FIELDS
     **********************************************************************************************/
    private EnterPasswordFragment target;
    /**
     * These are held here, not only in the fragment, because unbind nulls the fragment's fields
     * before it removes these listeners.
     */
    private View forgotButtonView;
    private View sendEmailLinkView;
    //endregion

    //region Creation
    /***********************************************************************************************
     * CREATION
     **********************************************************************************************/
    public EnterPasswordFragment_ViewBinding(final EnterPasswordFragment target, View source)
    {
        this.target = target;

        // A missing id or a wrong view type throws at bind time, with a message naming the field.
        target.mPwEditText = Utils.findRequiredViewAsType(
            source, R.id.pw_edittext, "field 'mPwEditText'", FieldEditText.class);
        target.mErrorTextView = Utils.findRequiredViewAsType(
            source, R.id.error_textview, "field 'mErrorTextView'", CustomTextView.class);

        // The view is looked up once, then typed into the field and given the click handler. The
        // description names both the field and the method, so a lookup error points at either use.
        View forgotButtonView = Utils.findRequiredView(source,
            R.id.forgot_button, "field 'mForgotButton' and method 'sendEmailConfirm'");
        target.mForgotButton = Utils.castView(
            forgotButtonView, R.id.forgot_button, "field 'mForgotButton'", CustomTextView.class);
        this.forgotButtonView = forgotButtonView;
        // DebouncingOnClickListener ignores clicks that come in right after a handled one, so a
        // quick double tap calls sendEmailConfirm once.
        forgotButtonView.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.sendEmailConfirm();
            }
        });

        // This second button calls the same fragment method, so both buttons end in the same
        // branch to 210.
        View sendEmailLinkView = Utils.findRequiredView(source,
            R.id.send_email_link, "field 'mSendEmailLinkButton' and method 'sendEmailConfirm'");
        target.mSendEmailLinkButton = Utils.castView(
            sendEmailLinkView, R.id.send_email_link, "field 'mSendEmailLinkButton'", CustomTextView.class);
        this.sendEmailLinkView = sendEmailLinkView;
        sendEmailLinkView.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.sendEmailConfirm();
            }
        });

        target.mNavBar = Utils.findRequiredViewAsType(
            source, R.id.bottom_bar, "field 'mNavBar'", BottomBarView.class);
    }
    //endregion

    //region Unbind
    /***********************************************************************************************
     * UNBIND
     **********************************************************************************************/
    @Override
    public void unbind()
    {
        EnterPasswordFragment target = this.target;
        // Unbinding is one-shot; a second call throws because target has already been nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;
        target.mPwEditText = null;
        target.mErrorTextView = null;
        target.mForgotButton = null;
        target.mSendEmailLinkButton = null;
        target.mNavBar = null;

        // Removing the listeners releases the anonymous classes, which hold the final target
        // reference.
        forgotButtonView.setOnClickListener(null);
        forgotButtonView = null;
        sendEmailLinkView.setOnClickListener(null);
        sendEmailLinkView = null;
    }
    //endregion
}
