/*
 * Holds the display state of one menu entry: a title, a hint taken either from a URL or from a
 * drawable resource, an activity count badge with its color, and flags for a selection bar, the
 * selected state and a coach mark. The two hint sources are exclusive because each hint setter
 * clears the other, and hasHint is true when either one is present. Setters return the same
 * instance for chaining. The default badge color comes from the current community's secondary
 * color when the instance is built.
 */
package com.syrino.android.models.component.generic;

import com.syrino.android.R;
import com.syrino.android.models.component.BaseComponentModel;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.utils.StringUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * Model for a menu item
 */
public class MenuItemModel extends BaseComponentModel<MenuItemModel>
{
    private String title                        = "";
    private String hintUrl                      = null;
    /**
     * Null means there is no resource hint. getHintResId unboxes this value, so check hasHintResId
     * first.
     */
    private Integer hintResId                   = null;
    private boolean hintIconIndicatorVisible    = false;
    private int activityCount                   = 0;
    /**
     * Evaluated once per instance at construction, so later changes to the community's color do
     * not alter it; only setActivityCountColor can change it.
     */
    private int activityCountColor              = Community.current().getSecondaryColor();
    private boolean selectionBarVisible         = false;
    private boolean selected                    = false;
    private boolean coachMark                   = false;

    public boolean hasTitle()                   { return StringUtils.isNotBlank(this.title);    }
    public String getTitle()                    { return this.title;                            }
    public MenuItemModel setTitle(String title) {
        this.title = title;
        return this;
    }
    public MenuItemModel setTitle(int titleResId) { return setTitle(StringUtil.getStringTemplate(titleResId)); }

    public boolean hasHint()                    { return hasHintUrl() || hasHintResId(); }
    public boolean hasHintUrl()                 { return StringUtils.isNotBlank(this.hintUrl);    }
    public boolean hasHintResId()               { return this.hintResId != null;                  }
    public String getHintUrl()                  { return this.hintUrl;                            }
    public int getHintResId()                   { return this.hintResId;                          }
    /**
     * Clearing the resource ID keeps a single hint source. As a result, a blank URL leaves hasHint
     * false, even if a resource was set before.
     */
    public MenuItemModel setHintUrl(String hintUrl)     {
        this.hintUrl = hintUrl;
        this.hintResId = null;
        return this;
    }

    public MenuItemModel setHintResId(int resId)        {
        this.hintResId = resId;
        this.hintUrl = null;
        return this;
    }
    public MenuItemModel setHintIconOverview()              { return setHintResId(R.drawable.star_boxed_fill_16);               }
    public MenuItemModel setHintIconLesson()                { return setHintResId(R.drawable.text_boxed_16);                  }
    public MenuItemModel setHintIconSection()               { return setHintResId(R.drawable.list_boxed_fill_16);   }
    public MenuItemModel setHintIconComplete()              { return setHintResId(R.drawable.checkbox_fill_selected_16);        }
    public MenuItemModel setHintIconVideo()                 { return setHintResId(R.drawable.video_boxed_16);                 }
    public MenuItemModel setHintIconLock()                  { return setHintResId(R.drawable.lock_fill_24);                     }
    public boolean isHintIconIndicatorVisible()             { return this.hintIconIndicatorVisible;       }
    public MenuItemModel setHintIconIndicatorVisible(boolean show)      {
        this.hintIconIndicatorVisible = show;
        return this;
    }

    /**
     * Zero and negative counts both mean there is no badge; clearActivityCount resets the count to
     * 0.
     */
    public boolean hasActivityCount()           { return this.activityCount > 0; }
    public int getActivityCount()               { return this.activityCount;}
    public MenuItemModel setActivityCount(int count)        {
        this.activityCount = count;
        return this;
    }
    public MenuItemModel clearActivityCount()   { return setActivityCount(0); }
    public int getActivityCountColor()          { return this.activityCountColor;   }
    public MenuItemModel setActivityCountColor(int colorInt)     {
        this.activityCountColor = colorInt;
        return this;
    }

    public boolean hasSelectionBar()          { return this.selectionBarVisible; }
    public MenuItemModel showSelectionBar(boolean show)       {
        this.selectionBarVisible = show;
        return this;
    }

    public boolean isSelected()                 { return this.selected;     }
    /**
     * Sets the selected state to the argument; it does not invert the current value.
     */
    public MenuItemModel toggleSelected(boolean selected)       {
        this.selected = selected;
        return this;
    }

    public boolean hasCoachMark()                   { return this.coachMark;    }
    public MenuItemModel setHasCoachMark(boolean hasCoachMark)  {
        this.coachMark = hasCoachMark;
        return this;
    }
}
