/*
 * Connects NetworkNameFragment's name field and bottom bar to its fields. It also routes the name
 * field's focus changes and after-text-changed events to onFocusChanged and onTextChanged, and
 * unbind undoes all of this.
 */
package com.syrino.android.views.fragments.onboarding.network;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.BottomBarView;
import com.syrino.android.views.ui.CustomEditText;

public class NetworkNameFragment_ViewBinding implements Unbinder {
  private NetworkNameFragment target;

  private View nameEditTextView;

  private TextWatcher nameEditTextWatcher;

  public NetworkNameFragment_ViewBinding(final NetworkNameFragment target, View source) {
    this.target = target;

    View view;
    // One lookup serves the field and both listener bindings, so a missing view reports all three.
    view = Utils.findRequiredView(source, R.id.name_edittext, "field 'mNameEditText', method 'onFocusChanged', and method 'onTextChanged'");
    target.mNameEditText = Utils.castView(view, R.id.name_edittext, "field 'mNameEditText'", CustomEditText.class);
    // The view and watcher are kept so unbind can detach exactly these listeners.
    nameEditTextView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onFocusChanged(v, hasFocus);
      }
    });
    // Only afterTextChanged forwards to the fragment; the other two callbacks do nothing.
    nameEditTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        target.onTextChanged(editable);
      }
    };
    ((TextView) view).addTextChangedListener(nameEditTextWatcher);
    target.mNavBar = Utils.findRequiredViewAsType(source, R.id.bottom_bar, "field 'mNavBar'", BottomBarView.class);
  }

  @Override
  public void unbind() {
    NetworkNameFragment target = this.target;
    // A second unbind throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNameEditText = null;
    target.mNavBar = null;

    // Removes the focus listener and the watcher, so later edits to the field no longer call into
    // the fragment.
    nameEditTextView.setOnFocusChangeListener(null);
    ((TextView) nameEditTextView).removeTextChangedListener(nameEditTextWatcher);
    nameEditTextWatcher = null;
    nameEditTextView = null;
  }
}
