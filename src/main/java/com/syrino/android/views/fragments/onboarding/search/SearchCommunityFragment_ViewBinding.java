/*
 * Binds a search-community fragment's views from its inflated layout into the fragment's fields
 * and routes taps on three views to fragment methods. The constructor looks up each required view
 * by id, casts it to the field's type and attaches a debouncing click listener where a method is
 * bound. The three clicked views are kept in fields so that unbind can detach their listeners
 * after nulling the fragment's fields. Binding happens once per constructor call, and unbind may
 * run only once.
 */
package com.syrino.android.views.fragments.onboarding.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.BottomBarView;
import com.syrino.android.views.ui.CustomEditText;
import com.syrino.android.views.ui.CustomTextView;

public class SearchCommunityFragment_ViewBinding implements Unbinder
{
  private SearchCommunityFragment target;

  /**
   * Kept only so unbind can reach these views again and remove their click listeners.
   */
  private View clearSearchButtonView;
  private View closeResultsButtonView;
  private View nextLayoutView;

  public SearchCommunityFragment_ViewBinding(final SearchCommunityFragment target, View source)
  {
    this.target = target;

    View view;
    target.mListView = Utils.findRequiredViewAsType(source, R.id.community_listview, "field 'mListView'", ListView.class);
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.community_edittext, "field 'mEditText'", CustomEditText.class);
    // The clear button is both a field and a click target, so it is found once and then cast; the
    // description string only names the field and method in the error thrown when the id is
    // absent.
    view = Utils.findRequiredView(source, R.id.clear_search_button, "field 'mClearSearchButton' and method 'clearSearchInput'");
    target.mClearSearchButton = Utils.castView(view, R.id.clear_search_button, "field 'mClearSearchButton'", ImageView.class);
    clearSearchButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View p0)
      {
        target.clearSearchInput();
      }
    });
    target.mHintTextView = Utils.findRequiredViewAsType(source, R.id.search_hint_textview, "field 'mHintTextView'", CustomTextView.class);
    target.mBottomBar = Utils.findRequiredViewAsType(source, R.id.bottom_bar, "field 'mBottomBar'", BottomBarView.class);
    // The close button has no field on the fragment, so only its listener is attached.
    view = Utils.findRequiredView(source, R.id.close_results_button, "method 'closeKeyboardAndClearInput'");
    closeResultsButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View p0)
      {
        target.closeKeyboardAndClearInput();
      }
    });
    view = Utils.findRequiredView(source, R.id.next_layout, "method 'findYourNetworks'");
    nextLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View p0)
      {
        target.findYourNetworks();
      }
    });
  }

  @Override
  public void unbind()
  {
    SearchCommunityFragment target = this.target;
    // Nulling the target first turns a second unbind into this exception rather than a silent
    // repeat.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mEditText = null;
    target.mClearSearchButton = null;
    target.mHintTextView = null;
    target.mBottomBar = null;

    // Dropping the listeners stops the views from holding the anonymous listeners, which reference
    // the fragment, after unbinding.
    clearSearchButtonView.setOnClickListener(null);
    clearSearchButtonView = null;
    closeResultsButtonView.setOnClickListener(null);
    closeResultsButtonView = null;
    nextLayoutView.setOnClickListener(null);
    nextLayoutView = null;
  }
}
