/*
 * Describes a link row: a leading title icon or avatar, a title string and an optional trailing
 * icon. The icon and the avatar are mutually exclusive because setting one clears the other, so a
 * renderer sees at most one of them. Unset resource IDs are null, and each has* check must pass
 * before the matching int getter is called, since unboxing null throws NullPointerException. Title
 * resource IDs are resolved to text when they are set, not when they are read.
 */
package com.syrino.android.models.component.generic;

import com.syrino.android.R;
import com.syrino.android.models.component.BaseComponentModel;
import com.syrino.android.models.utils.StringUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * Model for a link component
 */
public class LinkModel extends BaseComponentModel<LinkModel>
{
    private Integer titleIconResId  = null;
    private String titleAvatarUrl   = null;
    private String title            = null;
    private Integer moreIconResId   = null;

    public boolean hasTitleIcon()                           { return this.titleIconResId != null;    }
    public int getTitleIconResId()                          { return this.titleIconResId;            }
    /**
     * Clears the avatar URL, so an avatar set earlier is dropped once an icon is chosen.
     */
    public LinkModel setTitleIcon(int resId)                {
        this.titleIconResId = resId;
        this.titleAvatarUrl = null;
        return this;
    }
    public LinkModel setTitleIconPerson() { return setTitleIcon(R.drawable.person_circle_16); }
    public LinkModel setTitleIconLocation() { return setTitleIcon(R.drawable.location_fill_16); }
    public LinkModel setTitleIconLink() { return setTitleIcon(R.drawable.link_24); }
    public LinkModel setTitleIconSettings() { return setTitleIcon(R.drawable.settings_16); }

    public boolean hasTitleAvatar()                         { return StringUtils.isNotBlank(this.titleAvatarUrl);   }
    public String getTitleAvatarUrl()                       { return this.titleAvatarUrl;                           }
    public LinkModel setTitleAvatarUrl(String url)          {
        this.titleAvatarUrl = url;
        this.titleIconResId = null;
        return this;
    }

    /**
     * isNoneEmpty rejects only null and "", so a title made of spaces still counts as present,
     * unlike the blank checks used for the avatar.
     */
    public boolean hasTitle()                               { return StringUtils.isNoneEmpty(this.title);   }
    public String getTitle()                                { return this.title;                        }
    public LinkModel setTitle(String title)                 {
        this.title = title;
        return this;
    }
    public LinkModel setTitle(int titleResId)               { return setTitle(StringUtil.getStringTemplate(titleResId)); }

    public boolean hasMoreIcon()                            { return this.moreIconResId != null;       }
    public int getMoreIconResId()                           { return this.moreIconResId;                }
    public LinkModel setMoreIconResId(int resId)          {
        this.moreIconResId = resId;
        return this;
    }
    public LinkModel setMoreIconChevron()                 { return setMoreIconResId(R.drawable.chevron_forward_16);   }
    /**
     * With false, this leaves the current trailing icon unchanged rather than removing it;
     * removeMoreIcon does the removal.
     */
    public LinkModel setMoreIconChevron(boolean showIcon) {
        if (showIcon) { setMoreIconChevron(); }
        return this;
    }
    public LinkModel removeMoreIcon() {
        this.moreIconResId = null;
        return this;
    }
}
