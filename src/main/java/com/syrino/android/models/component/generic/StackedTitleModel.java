/*
 * Holds a title and a subtitle, both null until set. The getters return the stored value
 * unchanged, which may be null, so callers use hasTitle and hasSubTitle, which treat null, empty
 * or whitespace-only text as absent.
 */
package com.syrino.android.models.component.generic;

import com.syrino.android.models.component.BaseComponentModel;
import com.syrino.android.models.utils.StringUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * Model for a title with a subtitle beneath it
 */
public class StackedTitleModel extends BaseComponentModel<StackedTitleModel>
{
    private String title    = null;
    private String subTitle = null;

    public boolean hasTitle()                   { return StringUtils.isNotBlank(this.title);    }
    public String getTitle()                    { return this.title;                            }
    public StackedTitleModel setTitle(String title) { this.title = title; return this; }
    public StackedTitleModel setTitle(int resId) { return setTitle(StringUtil.getString(resId)); }

    public boolean hasSubTitle()                   { return StringUtils.isNotBlank(this.subTitle);  }
    public String getSubTitle()                    { return this.subTitle;                          }
    public StackedTitleModel setSubTitle(String subTitle) { this.subTitle = subTitle; return this; }
    public StackedTitleModel setSubTitle(int resId) { return setSubTitle(StringUtil.getString(resId)); }
}
