/*
 * Binds the bug reporter fragment's views and two listeners. A debounced click on the user button
 * calls onUserButtonClick, and a text watcher on the title field calls onTextChanged after each
 * edit. The top bar, description and screenshot views are optional and may stay null, while the
 * button and title are required. The views carrying listeners are kept in fields so that unbind
 * can detach those listeners as well as null the fragment's fields.
 */
package com.syrino.android.views.dialogs.bugreporter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.CustomButton;
import com.syrino.android.views.ui.CustomEditText;

public final class BugReporterFragment_ViewBinding implements Unbinder {
  private BugReporterFragment target;

  /**
   * Kept only so unbind can remove the click listener.
   */
  private View userButton;

  private View titleEditTextView;
  /**
   * Held because removeTextChangedListener needs the same watcher instance that was added.
   */
  private TextWatcher titleTextWatcher;

  public BugReporterFragment_ViewBinding(final BugReporterFragment target, View source) {
    this.target = target;

    View view;
    // Optional lookup: yields null instead of throwing when the layout lacks this id.
    target.mTopBarLayout = Utils.findOptionalViewAsType(source, R.id.top_bar_layout, "field 'mTopBarLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.user_button, "method 'onUserButtonClick'");
    target.mUserButton = Utils.castView(view, R.id.user_button, "field 'mUserButton'", CustomButton.class);
    userButton = view;
    // Debounced, so rapid repeat taps do not each run the handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUserButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.title_edit_text, "method 'onTextChanged'");
    target.mTitleEditText = Utils.castView(view, R.id.title_edit_text, "field 'mTitleEditText'", CustomEditText.class);
    titleEditTextView = view;
    titleTextWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      // Only this callback forwards, so the fragment hears about each edit once, after the text
      // has changed.
      @Override
      public void afterTextChanged(Editable s) {
        target.onTextChanged();
      }
    };
    ((TextView) view).addTextChangedListener(titleTextWatcher);


    target.mDescriptionEditText = Utils.findOptionalViewAsType(source, R.id.description_edit_text, "field 'mDescriptionEditText'", CustomEditText.class);
    target.mScreenShotImageView = Utils.findOptionalViewAsType(source, R.id.screenshot_image_view, "field 'mScreenShotImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    BugReporterFragment target = this.target;
    // A second unbind throws, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBarLayout = null;
    target.mUserButton = null;
    target.mTitleEditText = null;
    target.mDescriptionEditText = null;
    target.mScreenShotImageView = null;

    userButton.setOnClickListener(null);
    userButton = null;
    ((TextView) titleEditTextView).removeTextChangedListener(titleTextWatcher);
    titleTextWatcher = null;
    titleEditTextView = null;

  }
}
