/*
 * Connects SearchSegmentFragment to its inflated layout. The constructor finds each view by id,
 * casts it and assigns the matching field, and adds a text watcher to the search field that calls
 * the fragment's onTextChanged after each edit. unbind reverses this once, clearing the fields and
 * removing that same watcher.
 */
package com.syrino.android.views.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.CustomEditText;

public class SearchSegmentFragment_ViewBinding implements Unbinder {
    private SearchSegmentFragment target;

    /**
     * Both are kept so unbind can remove exactly the listener that was added.
     */
    private View editTextView;
    private TextWatcher textWatcher;

    public SearchSegmentFragment_ViewBinding(final SearchSegmentFragment target, View source) {
        this.target = target;

        // Required lookups throw if the id is missing or the view has another type.
        target.mTopBarLayout = Utils.findRequiredViewAsType(source, R.id.top_bar_layout, "field 'mTopBarLayout'", RelativeLayout.class);
        target.mListView = Utils.findRequiredViewAsType(source, R.id.segment_list, "field 'mListView'", ListView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.segment_edit, "field 'mEditText' and method 'onTextChanged'");
        target.mEditText = Utils.castView(view, R.id.segment_edit, "field 'mEditText'", CustomEditText.class);
        editTextView = view;
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable p0) {
                // Only the after-change callback is forwarded, so the fragment sees each edit
                // once, with its final text.
                target.onTextChanged(p0);
            }
        };
        ((TextView) view).addTextChangedListener(textWatcher);
        target.mSearchIcon = Utils.findRequiredViewAsType(source, R.id.search_icon, "field 'mSearchIcon'", ImageView.class);
    }

    @Override
    public void unbind() {
        SearchSegmentFragment target = this.target;
        // Calling unbind twice throws; target is cleared right after the check, so the second call
        // always fails.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTopBarLayout = null;
        target.mListView = null;
        target.mEditText = null;
        target.mSearchIcon = null;

        ((TextView) editTextView).removeTextChangedListener(textWatcher);
        textWatcher = null;
        editTextView = null;
    }
}
