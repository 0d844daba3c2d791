/*
 * Links a TextComponent to its inflated views: the constructor looks up the body text view and the
 * coach-mark layout by id and assigns them to the component's fields, and unbind sets them back to
 * null.
 */
package com.syrino.android.views.component.generic;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.CustomTextView;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

public class TextComponent_ViewBinding implements Unbinder {
  private TextComponent target;

  public TextComponent_ViewBinding(TextComponent target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if an id is missing or has another type, so the layout must
    // contain both views.
    target.mBodyTextView = Utils.findRequiredViewAsType(source, R.id.body_textview, "field 'mBodyTextView'", CustomTextView.class);
    target.mCoachmarkView = Utils.findRequiredViewAsType(source, R.id.coachmark, "field 'mCoachmarkView'", PulsatorLayout.class);
  }

  @Override
  public void unbind() {
    TextComponent target = this.target;
    // A second call fails at once, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBodyTextView = null;
    target.mCoachmarkView = null;
  }
}
