/*
 * Binds the component's horizontal list field to the presence list view found in source, and
 * clears it on unbind. A second unbind throws because the first one nulls the target reference.
 */
package com.syrino.android.views.component.content.shared;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.HorizontalListView;

public class PresenceBarLegacyComponent_ViewBinding implements Unbinder
{
    private PresenceBarLegacyComponent target;

    public PresenceBarLegacyComponent_ViewBinding(PresenceBarLegacyComponent target, View source)
    {
        this.target = target;

        // Fails if the layout lacks this id or the view is not a HorizontalListView.
        target.mListView = Utils.findRequiredViewAsType(source, R.id
                .presence_list_view, "field 'mListView'", HorizontalListView.class);
    }

    @Override
    public void unbind()
    {
        PresenceBarLegacyComponent target = this.target;
        if(target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mListView = null;
    }
}
