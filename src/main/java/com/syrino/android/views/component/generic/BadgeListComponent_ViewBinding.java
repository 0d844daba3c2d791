/*
 * Looks up the badge scroll view and badge container in the inflated view, assigns them to the
 * component's fields, and nulls them on unbind. The container id comes from com.syrino.techaviv.R
 * and the scroll view id from com.syrino.android.R.
 */
package com.syrino.android.views.component.generic;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.CustomHorizontalScrollView;

public class BadgeListComponent_ViewBinding implements Unbinder
{
    private BadgeListComponent target;

    public BadgeListComponent_ViewBinding(BadgeListComponent target, View source)
    {
        this.target = target;

        target.mScrollView = Utils.findRequiredViewAsType(source, R.id.badge_scroll_view, "field 'mScrollView'", CustomHorizontalScrollView.class);
        target.mBadgeContainer = Utils.findRequiredViewAsType(source, com.syrino.techaviv.R.id.badge_container, "field 'mBadgeContainer'", LinearLayout.class);
    }

    @Override
    public void unbind()
    {
        BadgeListComponent target = this.target;
        // A binding can be cleared once only; the nulled target makes a second call throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mScrollView = null;
        target.mBadgeContainer = null;
    }
}
