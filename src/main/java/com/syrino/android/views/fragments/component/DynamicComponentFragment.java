package com.syrino.android.views.fragments.component;

import com.syrino.android.views.component.headers.DynamicTitleHeaderComponent;
import com.syrino.android.views.component.headers.FixedTitleHeaderComponent;

/**
 * Screen of components whose large header (a DynamicTitleHeaderComponent with image, avatar and
 * title) scrolls away with the body, optionally under a fixed title bar.
 */
public abstract class DynamicComponentFragment extends BaseComponentFragment
{
    public void addHeaderComponent(FixedTitleHeaderComponent component)
    {
        addComponent(HEADER_GROUP, component);
    }

    /**
     * Replaces any earlier special header.
     */
    public void setSpecialHeaderComponent(DynamicTitleHeaderComponent component)
    {
        clearComponents(SPECIAL_HEADER_GROUP);
        addComponent(SPECIAL_HEADER_GROUP, component);
    }
}
