/*
 * Assigns the tag picker fragment's five view fields from views found by id under the given root
 * view, and nulls them again on unbind. Each lookup is required, so Butter Knife throws at
 * construction if a view is missing or has the wrong type.
 */
package com.syrino.android.views.dialogs;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.CustomEditText;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.MBRecyclerView;

public class TagPickerFragment_ViewBinding implements Unbinder {
  private TagPickerFragment target;

  public TagPickerFragment_ViewBinding(TagPickerFragment target, View source) {
    this.target = target;

    target.mTopBarLayout = Utils.findRequiredViewAsType(source, R.id.top_bar_layout, "field 'mTopBarLayout'", RelativeLayout.class);
    target.mSearchIcon = Utils.findRequiredViewAsType(source, R.id.search_icon, "field 'mSearchIcon'", ImageView.class);
    target.mSearchEditText = Utils.findRequiredViewAsType(source, R.id.search_edittext, "field 'mSearchEditText'", CustomEditText.class);
    target.mTagsRecyclerView = Utils.findRequiredViewAsType(source, R.id.tags_recycler_view, "field 'mTagsRecyclerView'", MBRecyclerView.class);
    target.mEmptyTextView = Utils.findRequiredViewAsType(source, R.id.empty_text_view, "field 'mEmptyTextView'", CustomTextView.class);
  }

  @Override
  public void unbind() {
    TagPickerFragment target = this.target;
    // Nulling target first makes the binding single use, so a second unbind throws here instead of
    // touching the fragment again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping these references stops the fragment from holding views after unbind.
    target.mTopBarLayout = null;
    target.mSearchIcon = null;
    target.mSearchEditText = null;
    target.mTagsRecyclerView = null;
    target.mEmptyTextView = null;
  }
}
