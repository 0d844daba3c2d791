/*
 * Connects SearchLocationFragment to its inflated layout. The constructor looks up each view by
 * id, casts it and assigns the matching field, and hangs a text watcher on the search field that
 * calls the fragment's onTextChanged after each edit. unbind reverses this once: it clears every
 * bound field and detaches that same watcher.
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
import com.syrino.android.views.ui.CustomTextView;

public class SearchLocationFragment_ViewBinding implements Unbinder {
    private SearchLocationFragment target;

    /**
     * Both are kept so unbind can remove exactly the listener that was added.
     */
    private View editTextView;
    private TextWatcher textWatcher;

    public SearchLocationFragment_ViewBinding(final SearchLocationFragment target, View source) {
        this.target = target;

        // Each required lookup throws if the id is missing or the view has another type, so a
        // layout mismatch shows up as soon as binding runs.
        target.mTopBarLayout = Utils.findRequiredViewAsType(source, R.id.top_bar_layout, "field 'mTopBarLayout'", RelativeLayout.class);
        target.mListView = Utils.findRequiredViewAsType(source, R.id.location_list, "field 'mListView'", ListView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.location_edit, "field 'mEditText' and method 'onTextChanged'");
        target.mEditText = Utils.castView(view, R.id.location_edit, "field 'mEditText'", CustomEditText.class);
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
                // Only the after-change callback is forwarded, so the fragment reacts once per
                // edit, with the final text.
                target.onTextChanged(p0);
            }
        };
        ((TextView) view).addTextChangedListener(textWatcher);
        target.mNoResultText = Utils.findRequiredViewAsType(source, R.id.no_result_text, "field 'mNoResultText'", CustomTextView.class);
        target.mSearchIcon = Utils.findRequiredViewAsType(source, R.id.search_icon, "field 'mSearchIcon'", ImageView.class);
    }

    @Override
    public void unbind() {
        SearchLocationFragment target = this.target;
        // A second call throws instead of clearing again; target is nulled straight after the
        // check, so this holds from the first call on.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTopBarLayout = null;
        target.mListView = null;
        target.mEditText = null;
        target.mNoResultText = null;
        target.mSearchIcon = null;

        ((TextView) editTextView).removeTextChangedListener(textWatcher);
        textWatcher = null;
        editTextView = null;
    }
}
