/*
 * Assigns the divider's line view from the inflated layout with an id from com.syrino.techaviv.R,
 * with no type check since the field is a plain View, and nulls it on unbind. A second unbind
 * throws.
 */
package com.syrino.android.views.component.generic;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.techaviv.R;

public class DividerComponent_ViewBinding implements Unbinder
{
    private DividerComponent target;

    public DividerComponent_ViewBinding(DividerComponent target, View source)
    {
        this.target = target;

        target.mLine = Utils.findRequiredView(source, R.id.line, "field 'mLine'");
    }

    @Override
    public void unbind()
    {
        DividerComponent target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLine = null;
    }
}
