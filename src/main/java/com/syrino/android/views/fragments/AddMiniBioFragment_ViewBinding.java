/*
 * Connects AddMiniBioFragment's two view fields to the inflated layout and forwards the tagline
 * field's after-text-change events to the fragment's onTextChanged. The constructor looks up both
 * views, failing if either is missing or of the wrong type, and registers a TextWatcher whose
 * other two callbacks do nothing. unbind nulls the fragment's fields and removes that watcher, and
 * it may run only once.
 */
package com.syrino.android.views.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.CustomEditText;

public class AddMiniBioFragment_ViewBinding implements Unbinder
{
    private AddMiniBioFragment target;

    /**
     * Both are kept so unbind can remove the same watcher instance from the same view.
     */
    private View editTextView;
    private TextWatcher textWatcher;

    public AddMiniBioFragment_ViewBinding(AddMiniBioFragment target, View source)
    {
        this.target = target;

        target.mTopBarLayout = Utils.findRequiredViewAsType(source, R.id.top_bar_layout, "field 'mTopBarLayout'", RelativeLayout.class);
        // Fetched as a plain View first because it serves both as mEditText and as the source of
        // text events.
        View view = Utils.findRequiredView(source, R.id.tagline_edittext, "field 'mEditText' and method 'onTextChanged'");
        target.mEditText = Utils.castView(view, R.id.tagline_edittext, "field 'mEditText'", CustomEditText.class);
        editTextView = view;
        // Only afterTextChanged forwards to the fragment, matching the AFTER_TEXT_CHANGED callback
        // declared there.
        textWatcher = new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                target.onTextChanged(editable);
            }
        };
        ((TextView) view).addTextChangedListener(textWatcher);
    }

    @Override
    public void unbind()
    {
        AddMiniBioFragment target = this.target;
        // The first unbind nulls target, so any later call throws here.
        if(target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTopBarLayout = null;
        target.mEditText = null;

        ((TextView) editTextView).removeTextChangedListener(textWatcher);
        // The watcher was removed from the view just above, so edits no longer reach the fragment
        // after its fields are nulled.
        textWatcher = null;
        editTextView = null;
    }
}
