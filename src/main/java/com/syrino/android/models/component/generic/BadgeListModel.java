/*
 * Holds an ordered, mutable list of badge models for a badge row, starting empty.
 */
package com.syrino.android.models.component.generic;

import com.syrino.android.models.component.BaseComponentModel;
import com.syrino.android.models.view.BadgeModel;

import java.util.ArrayList;
import java.util.List;

public class BadgeListModel extends BaseComponentModel<BadgeListModel>
{
    private List<BadgeModel> badges;

    public BadgeListModel()
    {
        this.badges = new ArrayList<>();
    }

    public boolean hasBadges()
    {
        return !this.badges.isEmpty();
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<BadgeModel> getBadges()
    {
        return this.badges;
    }

    /**
     * Keeps the caller's list itself, so later addBadge and clearBadges calls change that same
     * list, and a null argument makes those calls throw.
     */
    public BadgeListModel setBadges( List<BadgeModel> badges )
    {
        this.badges = badges;

        return this;
    }

    public BadgeListModel addBadge( BadgeModel badge )
    {
        this.badges.add( badge );

        return this;
    }

    public BadgeListModel clearBadges()
    {
        this.badges.clear();

        return this;
    }
}
