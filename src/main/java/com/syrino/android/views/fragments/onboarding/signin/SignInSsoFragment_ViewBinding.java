/*
 * Binds SignInSsoFragment's views in the ButterKnife style. The constructor looks up each view in
 * the inflated layout by id and assigns it to the matching fragment field. unbind sets those
 * fields back to null and drops the target. The constructor must run before the fragment uses its
 * views, and unbind may run only once per binding.
 */
package com.syrino.android.views.fragments.onboarding.signin;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.BottomBarView;
import com.syrino.android.views.ui.CustomTextView;

public class SignInSsoFragment_ViewBinding implements Unbinder
{
  private SignInSsoFragment target;

  public SignInSsoFragment_ViewBinding(SignInSsoFragment target, View source)
  {
    this.target = target;

    // findRequiredViewAsType fails with the quoted field name when an id is missing or has another
    // type, so the layout must contain all six views.
    target.mSSOSignInTitleTextView = Utils.findRequiredViewAsType(source, R.id.sso_sign_in_textview, "field 'mSSOSignInTitleTextView'", CustomTextView.class);
    target.mSSOSignInButton = Utils.findRequiredViewAsType(source, R.id.sso_sign_in_button, "field 'mSSOSignInButton'", CustomTextView.class);
    target.mSSONoAccountTextView = Utils.findRequiredViewAsType(source, R.id.sso_no_account_textview, "field 'mSSONoAccountTextView'", CustomTextView.class);
    target.mSSOSignUpLayout = Utils.findRequiredViewAsType(source, R.id.sso_sign_up_layout, "field 'mSSOSignUpLayout'", LinearLayout.class);
    target.mSSOSignUpButton = Utils.findRequiredViewAsType(source, R.id.sso_sign_up_button, "field 'mSSOSignUpButton'", CustomTextView.class);
    target.mNavBar = Utils.findRequiredViewAsType(source, R.id.bottom_bar, "field 'mNavBar'", BottomBarView.class);
  }

  @Override
  public void unbind()
  {
    SignInSsoFragment target = this.target;
    // A second unbind throws; target is cleared below so this check catches it.
    if (target == null)
      throw new IllegalStateException("Bindings already cleared.");

    this.target = null;

    // Clears every bound field so the fragment no longer holds its views.
    target.mSSOSignInTitleTextView = null;
    target.mSSOSignInButton = null;
    target.mSSONoAccountTextView = null;
    target.mSSOSignUpLayout = null;
    target.mSSOSignUpButton = null;
    target.mNavBar = null;
  }
}
