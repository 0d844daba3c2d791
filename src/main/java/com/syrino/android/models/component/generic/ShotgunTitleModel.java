/*
 * Carries the title text and an optional avatar URL for a shotgun title. Each has* check treats
 * null, empty or whitespace-only values as absent, and the setters return the instance for
 * chaining.
 */
package com.syrino.android.models.component.generic;

import com.syrino.android.models.component.BaseComponentModel;
import com.syrino.android.models.utils.StringUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * Model to render the title for a shotgun
 */
public class ShotgunTitleModel extends BaseComponentModel<ShotgunTitleModel>
{
    private String titleText    = "";
    /**
     * Null until set. getAvatarUrl returns the value as stored, which may be null, so callers
     * check hasAvatar first.
     */
    private String avatarUrl    = null;

    public boolean hasTitleText()
    {
        return StringUtils.isNotBlank(titleText);
    }

    public String getTitleText()
    {
        return titleText;
    }

    public ShotgunTitleModel setTitleText(String titleText)
    {
        this.titleText = titleText;
        return this;
    }

    public ShotgunTitleModel setTitleText(int resId)
    {
        return setTitleText(StringUtil.getString(resId));
    }

    public boolean hasAvatar()               { return StringUtils.isNotBlank(this.avatarUrl);   }
    public String getAvatarUrl()             { return this.avatarUrl;                           }
    public ShotgunTitleModel setAvatarUrl(String avatarUrl) { this.avatarUrl = avatarUrl; return this; }
}
