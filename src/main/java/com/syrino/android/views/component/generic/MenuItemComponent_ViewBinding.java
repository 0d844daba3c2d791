/*
 * Binds the views of a MenuItemComponent to its fields and later releases them. The constructor
 * finds fourteen views in the source view by resource id and writes each one into a field of the
 * target. unbind clears the same fields. The constructor must run before unbind, and unbind can
 * succeed only once for each binding.
 */
package com.syrino.android.views.component.generic;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.AsyncCircularImageView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.IconView;
import com.syrino.android.views.ui.IndicatorView;
import com.syrino.android.views.ui.SpinnerView;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

public class MenuItemComponent_ViewBinding implements Unbinder {
  /**
   * Holds the component from construction until unbind; a null value marks the binding as already
   * cleared.
   */
  private MenuItemComponent target;

  /**
   * Each lookup uses ButterKnife's required-view helper. It throws if source has no view with that
   * id, or if the view is not of the named class, and the quoted field name appears in that
   * exception message. Lookups run in field order, so the first missing view stops binding and
   * leaves the later fields unset.
   */
  public MenuItemComponent_ViewBinding(MenuItemComponent target, View source) {
    this.target = target;

    target.mCoachmarkView = Utils.findRequiredViewAsType(source, R.id.coachmark, "field 'mCoachmarkView'", PulsatorLayout.class);
    // mSelectionBar is looked up as a plain View, so only its presence is checked, not its type.
    target.mSelectionBar = Utils.findRequiredView(source, R.id.selection_bar, "field 'mSelectionBar'");
    target.mContentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'mContentLayout'", LinearLayout.class);
    target.mHintLayout = Utils.findRequiredViewAsType(source, R.id.hint_layout, "field 'mHintLayout'", FrameLayout.class);
    target.mHintAvatar = Utils.findRequiredViewAsType(source, R.id.hint_avatar, "field 'mHintAvatar'", AsyncCircularImageView.class);
    target.mHintIcon = Utils.findRequiredViewAsType(source, R.id.hint_icon, "field 'mHintIcon'", ImageView.class);
    target.mHintIconIndicator = Utils.findRequiredViewAsType(source, R.id.hint_icon_indicator, "field 'mHintIconIndicator'", IndicatorView.class);
    // The title id comes from butterknife.R rather than the app's R, so the layout must contain a
    // view with that library id.
    target.mTitle = Utils.findRequiredViewAsType(source, butterknife.R.id.title, "field 'mTitle'", CustomTextView.class);
    target.mActionLayout = Utils.findRequiredViewAsType(source, R.id.action_layout, "field 'mActionLayout'", FrameLayout.class);
    target.mActionActivityLayout = Utils.findRequiredViewAsType(source, R.id.action_activity_layout, "field 'mActionActivityLayout'", FrameLayout.class);
    target.mActionActivityCount = Utils.findRequiredViewAsType(source, R.id.action_activity_count, "field 'mActionActivityCount'", CustomTextView.class);
    target.mActionIcon = Utils.findRequiredViewAsType(source, R.id.action_icon, "field 'mActionIcon'", IconView.class);
    target.mActionSpinner = Utils.findRequiredViewAsType(source, R.id.action_spinner, "field 'mActionSpinner'", SpinnerView.class);
    target.mChildrenContainer = Utils.findRequiredViewAsType(source, R.id.children_container, "field 'mChildrenContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local and the field is nulled first, so a second unbind throws
    // instead of clearing again.
    MenuItemComponent target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every field drops the component's references into the view tree, so those views are
    // no longer held through it.
    target.mCoachmarkView = null;
    target.mSelectionBar = null;
    target.mContentLayout = null;
    target.mHintLayout = null;
    target.mHintAvatar = null;
    target.mHintIcon = null;
    target.mHintIconIndicator = null;
    target.mTitle = null;
    target.mActionLayout = null;
    target.mActionActivityLayout = null;
    target.mActionActivityCount = null;
    target.mActionIcon = null;
    target.mActionSpinner = null;
    target.mChildrenContainer = null;
  }
}
