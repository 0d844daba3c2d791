/*
 * Holds the texts for the left and right actions of a split button. The fields start as null, and
 * each getter returns an empty string for null or blank text, so both sides can be read without
 * null checks. The resource-ID setters resolve the string before storing it.
 */
package com.syrino.android.models.component.generic;

import com.syrino.android.models.component.BaseComponentModel;
import com.syrino.android.models.utils.StringUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * Model for button with left and right side actions
 */
public class SplitButtonModel extends BaseComponentModel<SplitButtonModel>
{
    private String leftActionText;
    private String rightActionText;

    public SplitButtonModel() {}

    public String getLeftActionText()
    {
        if (StringUtils.isBlank(leftActionText)) { return ""; }

        return leftActionText;
    }

    public String getRightActionText()
    {
        if (StringUtils.isBlank(rightActionText)){ return ""; }

        return rightActionText;
    }

    public SplitButtonModel setLeftActionText(String leftActionText)
    {
        this.leftActionText = leftActionText;
        return this;
    }

    public SplitButtonModel setLeftActionText(int resId)
    {
        return setLeftActionText(StringUtil.getString(resId));
    }

    public SplitButtonModel setRightActionText(String rightActionText)
    {
        this.rightActionText = rightActionText;
        return this;
    }

    public SplitButtonModel setRightActionText(int resId)
    {
        return setRightActionText(StringUtil.getString(resId));
    }
}
