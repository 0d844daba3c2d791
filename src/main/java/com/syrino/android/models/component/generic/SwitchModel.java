/*
 * Describes a switch row: a title, optional off and on labels, the toggled state and whether links
 * in the title are clickable. The title is a CharSequence, so styled text can be passed as well as
 * plain strings. The labels count only as a pair: hasToggleText is true only when both are
 * non-blank.
 */
package com.syrino.android.models.component.generic;

import com.syrino.android.models.component.BaseComponentModel;
import com.syrino.android.models.utils.StringUtil;

import org.apache.commons.lang3.StringUtils;

public class SwitchModel extends BaseComponentModel<SwitchModel>
{
    private CharSequence title          = "";

    private String toggledOffText    = "";
    private String toggledOnText     = "";

    private boolean toggled         = false;
    private boolean clickableLinks  = false;

    public boolean hasTitle()                   { return StringUtils.isNotBlank(this.title);    }
    public CharSequence getTitle()                    { return this.title;                            }
    public SwitchModel setTitle(CharSequence title)     { this.title = title;       return this; }
    /**
     * Sets the link flag before storing the title. The one-argument setters never reset the flag,
     * so a value set here stays in place through later title changes.
     */
    public SwitchModel setTitle(CharSequence title, boolean isClickable) { this.clickableLinks = isClickable; return setTitle(title); }
    public SwitchModel setTitle(int resId)          { return setTitle(StringUtil.getString(resId)); }

    public boolean hasToggleText()               { return StringUtils.isNotBlank(this.toggledOffText) && StringUtils.isNotBlank(this.toggledOnText);  }
    public String getToggledOffText()            { return this.toggledOffText;                          }
    public String getToggledOnText()             { return this.toggledOnText;                          }
    public SwitchModel setToggleText(String toggledOffText, String toggledOnText)          {
        this.toggledOffText = toggledOffText;
        this.toggledOnText = toggledOnText;
        return this;

    }
    /**
     * Resolves both IDs first, then stores the two labels together through the string overload.
     */
    public SwitchModel setToggleText(int toggledOffTextId, int toggledOnTextId)
    {
        String toggledOffText =  StringUtil.getStringTemplate(toggledOffTextId);
        String toggledOnText = StringUtil.getStringTemplate(toggledOnTextId);
        return setToggleText(toggledOffText,toggledOnText);
    }

    public boolean isToggled() {return this.toggled;}
    public SwitchModel setToggled(boolean toggled) { this.toggled = toggled; return this; }

    public boolean hasClickableLinks(){return this.clickableLinks;}
}
