/*
 * Butter Knife binding for NetworkLoadDialog.NetworkLoadInnerDialog that fills its logo image,
 * name text and spinner fields from the inflated layout. Lookup fails if any of the three views is
 * missing or has the wrong type. unbind nulls the fields and throws IllegalStateException if the
 * bindings were already cleared.
 */
package com.syrino.android.views.fragments.bootstrap;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.AsyncCircularImageView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.SpinnerView;

public class NetworkLoadDialog$NetworkLoadInnerDialog_ViewBinding implements Unbinder
{
  private NetworkLoadDialog.NetworkLoadInnerDialog target;

  public NetworkLoadDialog$NetworkLoadInnerDialog_ViewBinding( NetworkLoadDialog.NetworkLoadInnerDialog target,
      View source )
  {
    this.target = target;

    target.mLogoImageView = Utils.findRequiredViewAsType( source, R.id.community_logo_imageview, "field 'mLogoImageView'", AsyncCircularImageView.class );
    target.mNameTextView = Utils.findRequiredViewAsType( source, R.id.community_name_textview, "field 'mNameTextView'", CustomTextView.class );
    // The spinner id comes from the com.syrino.techaviv R class rather than the app's own R,
    // matching the @BindView on the field.
    target.mSpinner = Utils.findRequiredViewAsType( source, com.syrino.techaviv.R.id.spinner, "field 'mSpinner'", SpinnerView.class );
  }

  @Override
  public void unbind()
  {
    NetworkLoadDialog.NetworkLoadInnerDialog target = this.target;
    if ( target == null ) throw new IllegalStateException( "Bindings already cleared." );
    this.target = null;

    target.mLogoImageView = null;
    target.mNameTextView = null;
    target.mSpinner = null;
  }
}
