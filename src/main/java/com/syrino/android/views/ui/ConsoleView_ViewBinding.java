/*
 * Fills ConsoleView's two view fields by finding their IDs in a source view, and nulls them again
 * on unbind. A missing or wrongly typed view makes the lookup fail, naming the field in quotes.
 */
package com.syrino.android.views.ui;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;

public class ConsoleView_ViewBinding implements Unbinder
{
    private ConsoleView target;

    public ConsoleView_ViewBinding(ConsoleView target)
    {
        this(target, target);
    }

    public ConsoleView_ViewBinding(ConsoleView target, View source)
    {
        this.target = target;

        target.mScrollView = Utils.findRequiredViewAsType(source, R.id.console_scroll, "field 'mScrollView'", ScrollView.class);
        target.mTextOutput = Utils.findRequiredViewAsType(source, R.id.console_output, "field 'mTextOutput'", TextView.class);
    }

    @Override
    public void unbind()
    {
        ConsoleView target = this.target;
        // A second unbind call throws, since the first one sets target to null.
        if(target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mScrollView = null;
        target.mTextOutput = null;
    }
}
