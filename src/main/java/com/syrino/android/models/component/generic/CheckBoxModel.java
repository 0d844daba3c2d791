/*
 * Holds a checkbox's label, whether the label may contain hyperlinks, and its checked state. The
 * label is a CharSequence so styled text can be stored; it starts as "" and the box starts
 * unchecked.
 */
package com.syrino.android.models.component.generic;

import com.syrino.android.models.component.BaseComponentModel;
import com.syrino.android.models.utils.StringUtil;

import org.apache.commons.lang3.StringUtils;

public class CheckBoxModel extends BaseComponentModel<CheckBoxModel>
{
    private CharSequence text;
    private boolean supportsHyperlinks;
    private boolean checked;

    public CheckBoxModel()
    {
        this.text = "";
    }

    public boolean hasText()
    {
        return StringUtils.isNotBlank( this.text );
    }

    public CharSequence getText()
    {
        return this.text;
    }

    public CheckBoxModel setText( CharSequence text )
    {
        this.text = text;

        return this;
    }

    /**
     * Uses the template lookup, so the stored text is the raw resource template.
     */
    public CheckBoxModel setText( int textResId )
    {
        return setText( StringUtil.getStringTemplate( textResId ) );
    }

    public boolean supportsHyperlinks()
    {
        return this.supportsHyperlinks;
    }

    public CheckBoxModel setSupportHyperlinks( boolean supportsHyperlinks )
    {
        this.supportsHyperlinks = supportsHyperlinks;

        return this;
    }

    public boolean isChecked()
    {
        return this.checked;
    }

    /**
     * Sets the given state rather than inverting the current one; CheckboxGroup passes true or
     * false to force a state.
     */
    public CheckBoxModel toggleChecked( boolean checked )
    {
        this.checked = checked;

        return this;
    }

    public CheckBoxModel setChecked()
    {
        this.checked = true;

        return this;
    }

    public CheckBoxModel setUnchecked()
    {
        this.checked = false;

        return this;
    }
}
