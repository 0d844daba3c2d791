package com.syrino.android.models.configs;

import org.apache.commons.lang3.StringUtils;

/**
 * Built either with an icon URL or with a drawable id. The one not given stays null or 0, and
 * isIconUrlAvailable() tells callers which one to use.
 */
public class TabConfig
{
    /**
     * The Fragment class which will open on opening this tab.
     */
    private Class  fragmentClass;
    /**
     * The ID of the drawable used as the tab's icon.
     */
    private int    iconDrawableResId;
    /**
     * The ID of the dimension defining the size of the tab's icon.
     */
    private int    iconSizeDimenResId;
    /**
     * URL of the tab's icon, for tabs without a local drawable.
     */
    private String iconUrl;
    /**
     * The ID of the tab.
     */
    private int    tabId;

    public TabConfig(Class fragmentClass, String iconUrl, int iconSizeDimenResId, int tabId)
    {
        this.fragmentClass = fragmentClass;
        this.iconUrl = iconUrl;
        this.iconSizeDimenResId = iconSizeDimenResId;
        this.tabId = tabId;
    }

    public TabConfig(Class fragmentClass, int iconDrawableResId, int iconSizeDimenResId, int tabId)
    {
        this.fragmentClass = fragmentClass;
        this.iconDrawableResId = iconDrawableResId;
        this.iconSizeDimenResId = iconSizeDimenResId;
        this.tabId = tabId;
    }

    /**
     * A blank URL counts as unavailable, so such a tab falls back to the drawable id, which is 0
     * for the URL constructor.
     */
    public boolean isIconUrlAvailable()
    {
        return StringUtils.isNotBlank(iconUrl);
    }

    public Class getFragmentClass()
    {
        return fragmentClass;
    }

    public int getIconDrawableResId()
    {
        return iconDrawableResId;
    }

    public int getIconSizeDimenResId()
    {
        return iconSizeDimenResId;
    }

    public String getIconUrl()
    {
        return iconUrl;
    }

    /**
     * Uses the fragment's simple class name, so two tabs with the same fragment class share a tag.
     * Without a class the tag is "".
     */
    public String getTag()
    {
        return fragmentClass != null ? fragmentClass.getSimpleName() : "";
    }

    public int getTabId()
    {
        return tabId;
    }
}
