/*
 * Keeps the ordered list of tab configs and a map from navigation classes to tab positions.
 * addTabConfig appends a tab and, if its fragment class carries a NavigationType annotation, maps
 * that annotation's class to the new tab's index. Indices therefore match the order in which tabs
 * are added, and clear resets both structures together.
 */
package com.syrino.android.models.navigation;

import com.syrino.android.models.configs.TabConfig;
import com.syrino.android.views.navigation.NavigationType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NavigationTabModel
{
    private List<TabConfig> tabConfigs = new ArrayList<>();
    private Map<Class, Integer> tabIndexByClass = new HashMap<>();

    public void addTabConfig(TabConfig tabConfig)
    {
        tabConfigs.add(tabConfig);

        NavigationType navigationAnnotation = (NavigationType) tabConfig.getFragmentClass()
                .getAnnotation(NavigationType.class);

        if(navigationAnnotation != null)
        {
            Class navigationClass = navigationAnnotation.value();
            // The tab was just appended, so its index is size minus one; a later tab with the same
            // navigation class overwrites this mapping.
            int tabIndex = tabConfigs.size() - 1;
            tabIndexByClass.put(navigationClass, tabIndex);
        }
    }

    public void clear()
    {
        tabConfigs.clear();
        // Both collections are cleared together so no stale index points into the emptied list.
        tabIndexByClass.clear();
    }

    public List<TabConfig> getTabConfigList()
    {
        // Returns the live list rather than a copy, so changes made by the caller alter this
        // model.
        return tabConfigs;
    }

    public boolean isNavigationSupported(Class navigationClass)
    {
        return tabIndexByClass.containsKey(navigationClass);
    }

    public int getTabIndexForNavigation(Class navigationClass)
    {
        // Call only after isNavigationSupported returns true: an unknown class gives null, and
        // unboxing it throws NullPointerException.
        return tabIndexByClass.get(navigationClass);
    }

    public Set<Class> getSupportedNavigation()
    {
        return tabIndexByClass.keySet();
    }

    public String getTagForTabIndex(int index)
    {
        return tabConfigs.get(index).getTag();
    }
}
