/*
 * Holds a button's title, subtitle, optional trailing icon and progress value. The titles start as
 * empty strings, so their has* checks stay false until non-blank text is set, and resource IDs are
 * resolved to strings when they are set. The trailing icon is a nullable resource ID, so
 * hasRightIcon must be true before getRightIconResId is called, because unboxing null throws
 * NullPointerException.
 */
package com.syrino.android.models.component.generic;

import com.syrino.android.R;
import com.syrino.android.models.component.BaseComponentModel;
import com.syrino.android.models.utils.StringUtil;

import org.apache.commons.lang3.StringUtils;

public class ProgressButtonModel extends BaseComponentModel<ProgressButtonModel>
{
    private String title        = "";
    private String subTitle     = "";
    private Integer rightIconResId = null;
    /**
     * Defaults to 0, and values are stored as given with no range limit. hasProgress counts only
     * values above zero, so 0 or a negative number means no progress.
     */
    private int progress;

    public boolean hasTitle()                   { return StringUtils.isNotBlank(this.title);    }
    public String getTitle()                    { return this.title;                            }
    public ProgressButtonModel setTitle(String title)              {
        this.title = title;
        return this;
    }
    public ProgressButtonModel setTitle(int resId)              {
        return setTitle(StringUtil.getString(resId));
    }

    public boolean hasSubTitle()                   { return StringUtils.isNotBlank(this.subTitle);    }
    public String getSubTitle()                    { return this.subTitle;                            }
    public ProgressButtonModel setSubTitle(String subTitle)              {
        this.subTitle = subTitle;
        return this;
    }
    public ProgressButtonModel setSubTitle(int resId) {
        return setSubTitle(StringUtil.getString(resId));

    }

    public boolean hasRightIcon()                    { return this.rightIconResId != null;       }
    public int getRightIconResId()                   { return this.rightIconResId;                }
    /**
     * Has the same effect as calling setRightIconResId with the forward chevron drawable.
     */
    public ProgressButtonModel setRightIconArrow(){
        this.rightIconResId = R.drawable.chevron_forward_16;
        return this;
    }

    public ProgressButtonModel setRightIconResId(int rightIconResId) {
        this.rightIconResId = rightIconResId;
        return this;
    }

    public boolean hasProgress()
    {
        return progress > 0;
    }

    public int getProgress()
    {
        return progress;
    }

    public ProgressButtonModel setProgress(int progress)
    {
        this.progress = progress;
        return this;
    }
}
