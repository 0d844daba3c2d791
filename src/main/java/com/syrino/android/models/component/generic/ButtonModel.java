/*
 * Holds the title text for a generic button, starting as "" so hasTitle is false until a non-blank
 * title is set.
 */
package com.syrino.android.models.component.generic;

import com.syrino.android.models.component.BaseComponentModel;
import com.syrino.android.models.utils.StringUtil;

import org.apache.commons.lang3.StringUtils;

public class ButtonModel extends BaseComponentModel<ButtonModel>
{
    private String title;

    public ButtonModel()
    {
        this.title = "";
    }

    public boolean hasTitle()
    {
        return StringUtils.isNotBlank( this.title );
    }

    public String getTitle()
    {
        return this.title;
    }

    public ButtonModel setTitle( String title )
    {
        this.title = title;

        return this;
    }

    /**
     * Resolves the resource with the plain string lookup and stores the result.
     */
    public ButtonModel setTitle( int titleTextResId )
    {
        return setTitle( StringUtil.getString( titleTextResId ) );
    }
}
