/*
 * Connects the search fragment's view fields and click handlers to its inflated layout, and
 * disconnects them on unbind. The constructor looks up each view, failing with the quoted field or
 * method name when an id is missing or has the wrong type. The clear button serves as both a field
 * and a click target, while the back button is only a click target. unbind nulls all six view
 * fields, removes both listeners and refuses a second call.
 */
package com.syrino.android.views.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.CustomEditText;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.MBRecyclerView;
import com.syrino.android.views.ui.SpinnerView;

public class SearchAllFragment_ViewBinding implements Unbinder
{
    private SearchAllFragment target;

    private View clearSearchButtonView;
    private View backButtonView;

    public SearchAllFragment_ViewBinding(SearchAllFragment target, View source)
    {
        this.target = target;

        target.mTopBarLayout = Utils.findRequiredViewAsType(source, R.id.top_bar_layout, "field 'mTopBarLayout'", LinearLayout.class);
        target.mEditText = Utils.findRequiredViewAsType(source, R.id.search_edittext, "field 'mEditText'", CustomEditText.class);
        // The clear button is looked up once, then cast for the field and reused for its listener.
        this.clearSearchButtonView = Utils.findRequiredView(source, R.id.clear_search_button, "field 'mClearSearchButton' and method 'clearSearchInput'");
        target.mClearSearchButton = Utils.castView(this.clearSearchButtonView, R.id.clear_search_button, "field 'mClearSearchButton'", ImageView.class);
        this.clearSearchButtonView.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.clearSearchInput();
            }
        });
        target.mNoResultTextView = Utils.findRequiredViewAsType(source, R.id.no_result_textview, "field 'mNoResultTextView'", CustomTextView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.search_recyclerview, "field 'mRecyclerView'", MBRecyclerView.class);
        // The spinner and back button ids come from a different R class than the other ids.
        target.mSpinner = Utils.findRequiredViewAsType(source, com.syrino.techaviv.R.id.spinner, "field 'mSpinner'", SpinnerView.class);

        this.backButtonView = Utils.findRequiredView(source, com.syrino.techaviv.R.id.back_button, "method 'close'");
        this.backButtonView.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.close();
            }
        });
    }

    @Override
    public void unbind()
    {
        SearchAllFragment target = this.target;
        // A second call finds target null and throws.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTopBarLayout = null;
        target.mEditText = null;
        target.mClearSearchButton = null;
        target.mNoResultTextView = null;
        target.mRecyclerView = null;
        target.mSpinner = null;

        // Removing the listeners stops the views from calling into the fragment after unbinding.
        this.clearSearchButtonView.setOnClickListener(null);
        this.clearSearchButtonView = null;
        this.backButtonView.setOnClickListener(null);
        this.backButtonView = null;
    }
}
