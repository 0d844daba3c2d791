/*
 * Binds TagComponent's scroll view and tag container by id with Butter Knife utilities, throwing
 * if either is missing or of the wrong type. unbind clears both fields and throws
 * IllegalStateException if called a second time.
 */
package com.syrino.android.views.component.content.feed;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.CustomHorizontalScrollView;

public class TagComponent_ViewBinding implements Unbinder
{
  private TagComponent target;

  public TagComponent_ViewBinding(TagComponent target, View source)
  {
    this.target = target;

    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.tag_scroll_view, "field 'mScrollView'", CustomHorizontalScrollView.class);
    target.mTagContainer = Utils.findRequiredViewAsType(source, R.id.tag_container, "field 'mTagContainer'", LinearLayout.class);
  }

  @Override
  public void unbind()
  {
    TagComponent target = this.target;
    if(target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mScrollView = null;
    target.mTagContainer = null;
  }
}
