/*
 * Base for dialogs that host a stack of component fragments inside a frame layout that slides in
 * from the bottom and slides out before closing. Touches are hit-tested against the frame, and a
 * hit-test result of false dismisses the dialog. setupDialog pushes the subclass's initial
 * fragment from onCreateInitialContainer without history and starts the slide-in. Each pushed
 * fragment gets this dialog attached as both its container host and its host dialog.
 */
package com.syrino.android.views.dialogs.component;

import android.content.Intent;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.syrino.android.presenters.utils.AppUtil;
import com.syrino.android.presenters.utils.RxUtil;
import com.syrino.android.views.component.ContainerHost;
import com.syrino.android.views.dialogs.MBDialog;
import com.syrino.android.views.fragments.component.BaseComponentFragment;
import com.syrino.android.views.utils.AnimationHelper;
import com.syrino.android.views.utils.ViewHelper;
import com.stripe.android.R;

public abstract class BaseContainerDialog extends MBDialog implements ContainerHost {
  @BindView(R.id.container)
  protected FrameLayout mLayout;

  @Override
  public void onStart() {
    super.onStart();
    // Set up in onStart, when the view exists and mLayout is bound.
    ViewHelper.setTouchHitTest(getView(), mLayout, this::onHitTest);
  }

  private void onHitTest(Boolean isOutsideView) {
    if (isOutsideView) return;

    // Disabling dismissal after starting the 200 ms slide-out makes further touches return early
    // in dismiss until popBackStackOrDismiss turns it back on.
    dismiss();
    enableDismiss(false);
  }

  @Override
  public void dismiss() {
    if (!isDismissEnabled()) return;

    // Real dismissal happens only in the animation's end action, 200 ms later.
    AnimationHelper.runAnimation(mLayout, this::popBackStackOrDismiss, com.syrino.android.R.anim.slide_out_bottom, 200);
  }

  private void popBackStackOrDismiss() {
    // The flag is restored before the superclass dismissal runs.
    enableDismiss(true);
    super.dismiss();
  }

  @Override
  public void dismissHost() {
    dismiss();
  }

  @Override
  public void pushContainerFragment(BaseComponentFragment fragment) {
    // Default push keeps history and uses transition code 3.
    pushContainerFragment(fragment, true, 3);
  }

  @Override
  public void pushContainerFragment(BaseComponentFragment fragment, boolean allowHistory, int transition) {
    fragment.attachContainerHost(this);
    fragment.attachHostDialog(this);
    super.pushFragment(fragment, allowHistory, transition);
  }

  @Override
  public void popContainerFragment() {
    super.popFragment();
  }

  @Override
  public void setReturnIntent(Intent intent) {
    super.setReturnIntent(intent);
  }

  @Override
  public boolean hasMultipleFragments() {
    // Reports whether the back stack has any entry, not a count of fragments.
    return !isBackStackEmpty();
  }

  @Override
  public boolean popToContainerFragment(Class containerFragment) {
    return popToFragment(containerFragment);
  }

  protected void setupDialog() {
    // The initial fragment goes in with no history and transition 0. The frame is then hidden and
    // slid in over 200 ms with no end action.
    pushContainerFragment(onCreateInitialContainer(), false, 0);
    AppUtil.hideKeyboard();
    ViewHelper.hideViews(mLayout);
    AnimationHelper.runAnimation(mLayout, RxUtil.getEmptyAction(), com.syrino.android.R.anim.slide_in_bottom, 200);
  }

  /**
   * Lets subclasses run MBDialog's onStart without the hit-test setup done here.
   */
  protected void superOnStart() {
    super.onStart();
  }

  /**
   * Lets subclasses close through MBDialog directly, skipping the flag check and slide-out
   * animation.
   */
  protected void superDismiss() {
    super.dismiss();
  }

  public abstract BaseComponentFragment onCreateInitialContainer();
}
