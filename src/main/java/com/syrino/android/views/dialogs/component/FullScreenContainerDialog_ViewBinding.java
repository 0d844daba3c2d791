/*
 * Generated by ButterKnife for FullScreenContainerDialog. The constructor runs the base binding
 * first, then looks up five views by id in the inflated source and assigns them to the dialog's
 * fields, checking the type where one is declared; a missing view makes the lookup fail. unbind
 * nulls those fields and then clears the base bindings, and a second unbind throws.
 */
package com.syrino.android.views.dialogs.component;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.RoundedRelativeLayout;

public class FullScreenContainerDialog_ViewBinding extends BaseContainerDialog_ViewBinding
{
  private FullScreenContainerDialog target;

  public FullScreenContainerDialog_ViewBinding(FullScreenContainerDialog target, View source)
  {
    super(target, source);

    this.target = target;

    target.mBackground = Utils.findRequiredView(source, R.id.background, "field 'mBackground'");
    target.mRoundedPopup = Utils.findRequiredViewAsType(source, R.id.rounded_popup, "field 'mRoundedPopup'", RoundedRelativeLayout.class);
    target.mTopBarLayout = Utils.findRequiredViewAsType(source, R.id.top_bar_layout, "field 'mTopBarLayout'", RelativeLayout.class);
    target.mContainerLayout = Utils.findRequiredViewAsType(source, R.id.container, "field 'mContainerLayout'", FrameLayout.class);
    target.mDropdownLayout = Utils.findRequiredViewAsType(source, R.id.dropdown_layout, "field 'mDropdownLayout'", LinearLayout.class);
  }

  @Override
  public void unbind()
  {
    FullScreenContainerDialog target = this.target;
    if (target == null)
    {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // target is cleared first so that a repeated unbind reaches the exception above.
    this.target = null;

    target.mBackground = null;
    target.mRoundedPopup = null;
    target.mTopBarLayout = null;
    target.mContainerLayout = null;
    target.mDropdownLayout = null;

    super.unbind();
  }
}
