/*
 * Binds the select-community fragment's top search bar and list view into its fields and sends
 * taps on the search bar, debounced, to searchCommunity. The bar is both a field and a click
 * target, so it is kept for unbind to remove its listener. unbind nulls the fields, detaches the
 * listener, and throws if called twice.
 */
package com.syrino.android.views.fragments.onboarding.search;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syrino.android.R;

public class SelectCommunityFragment_ViewBinding implements Unbinder
{
  private SelectCommunityFragment target;

  private View topSearchLayoutView;

  public SelectCommunityFragment_ViewBinding(final SelectCommunityFragment target, View source)
  {
    this.target = target;

    View view;
    // Fails with an error naming the field and method if the layout lacks this id.
    view = Utils.findRequiredView(source, R.id.top_search_layout, "field 'mTopSearchLayout' and method 'searchCommunity'");
    target.mTopSearchLayout = Utils.castView(view, R.id.top_search_layout, "field 'mTopSearchLayout'", LinearLayout.class);
    topSearchLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View p0)
      {
        target.searchCommunity();
      }
    });
    target.mListView = Utils.findRequiredViewAsType(source, R.id.community_listview, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind()
  {
    SelectCommunityFragment target = this.target;
    // Clearing target first makes any repeated unbind fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopSearchLayout = null;
    target.mListView = null;

    topSearchLayoutView.setOnClickListener(null);
    topSearchLayoutView = null;
  }
}
