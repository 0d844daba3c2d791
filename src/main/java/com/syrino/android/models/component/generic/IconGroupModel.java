/*
 * Keeps an ordered list of drawable resource IDs for a row of icons. The list is edited in place
 * through chained add, remove and clear calls, and it is read out as a copy.
 */
package com.syrino.android.models.component.generic;

import com.syrino.android.models.component.BaseComponentModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Model to render a group of icons
 */
public class IconGroupModel extends BaseComponentModel<IconGroupModel>
{
    private List<Integer> iconResIds = new ArrayList<>();

    public boolean hasIcons()           { return iconCount() > 0;    }
    public int iconCount()              { return iconResIds.size();  }
    /**
     * Returns a new list, so changes the caller makes to it do not reach the model.
     */
    public List<Integer> getIconsResIds() { return new ArrayList<>(iconResIds); }

    public IconGroupModel addIconResId(int resId)
    {
        iconResIds.add(resId);
        return this;
    }

    public IconGroupModel removeIconResId(int resId)
    {
        // Boxing the argument selects remove(Object), which drops only the first matching ID.
        // Duplicates are allowed, so any later copies stay in the list.
        iconResIds.remove(Integer.valueOf(resId));
        return this;
    }

    public IconGroupModel removeIconAt(int index)
    {
        // Removes by position; an index outside 0 to size minus one throws
        // IndexOutOfBoundsException.
        iconResIds.remove(index);
        return this;
    }

    public IconGroupModel clearIcons()
    {
        iconResIds.clear();
        return this;
    }
}
