/*
 * Generated-style binding that looks up the required container view as a CustomViewPager and
 * stores it in DrawerHostFragment.mContainer. A missing or mistyped view makes the lookup throw.
 * unbind clears the field, and a second unbind throws IllegalStateException.
 */
package com.syrino.android.views.fragments.drawer;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.views.ui.CustomViewPager;
import com.stripe.android.R;

public class DrawerHostFragment_ViewBinding
    implements Unbinder
{
    private DrawerHostFragment target;

    public DrawerHostFragment_ViewBinding(DrawerHostFragment target, View source)
    {
        this.target = target;

        target.mContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mContainer'", CustomViewPager.class);
    }

    @Override
    public void unbind()
    {
        DrawerHostFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared first, so a repeated unbind reaches the exception above.
        this.target = null;

        target.mContainer = null;
    }
}
