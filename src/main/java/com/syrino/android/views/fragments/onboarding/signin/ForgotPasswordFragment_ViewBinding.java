/*
 * Binds ForgotPasswordFragment's email field, error text and bottom bar from its layout, and
 * clears them again on unbind. No click listeners are wired here; the fragment sets its own on the
 * bottom bar and the editor.
 */
package com.syrino.android.views.fragments.onboarding.signin;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.BottomBarView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.FieldEditText;

public class ForgotPasswordFragment_ViewBinding implements Unbinder
{
    //region Fields
    /***********************************************************************************************
     * FIELDS
     **********************************************************************************************/
    private ForgotPasswordFragment target;
    //endregion

    //region Creation
    /***********************************************************************************************
     * CREATION
     **********************************************************************************************/
    public ForgotPasswordFragment_ViewBinding(ForgotPasswordFragment target, View source)
    {
        this.target = target;

        // Each lookup throws, naming the field, if the id is missing or the view has a different
        // type.
        target.mEmailEditText = Utils.findRequiredViewAsType(
            source, R.id.email_edittext, "field 'mEmailEditText'", FieldEditText.class);
        target.mErrorTextView = Utils.findRequiredViewAsType(
            source, R.id.error_textview, "field 'mErrorTextView'", CustomTextView.class);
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
        ForgotPasswordFragment target = this.target;
        // Unbinding is one-shot; a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // target is cleared before the fields, so any repeat call hits the check above instead of
        // nulling the fields again.
        this.target = null;
        target.mEmailEditText = null;
        target.mErrorTextView = null;
        target.mNavBar = null;
    }
    //endregion
}
