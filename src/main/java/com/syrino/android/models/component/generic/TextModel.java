/*
 * Holds the text for a basic text view, along with whether it is HTML, a coach-mark flag, whether
 * HTML links respond to clicks, and an optional link color. The HTML flag follows the last text
 * setter called: setText clears it and setTextAsHtml sets it, so the flag always matches the
 * stored text. getText returns an empty string for null or blank text.
 */
package com.syrino.android.models.component.generic;

import com.syrino.android.models.component.BaseComponentModel;
import com.syrino.android.models.data.SpaceInfo;
import com.syrino.android.models.utils.StringUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * Model for a basic text view
 */
public class TextModel extends BaseComponentModel<TextModel>
{
    private String text                     = null;
    private boolean htmlText                = false;
    private boolean coachMark               = false;
    /**
     * Defaults to true, so links respond to clicks unless this is turned off.
     */
    private boolean htmlLinkClickEnabled    = true;

    // Overrides the link color if present
    private Integer linkColor               = null;

    public boolean hasText()
    {
        return StringUtils.isNotBlank(this.text);
    }

    public boolean isHtmlText()
    {
        return this.htmlText;
    }


    public String getText()
    {
        if (StringUtils.isBlank(text)) { return ""; }
        return text;
    }

    public TextModel setText(String text)
    {
        this.text       = text;
        this.htmlText   = false;
        return this;
    }

    public TextModel setText(int resId) { return setText(StringUtil.getStringTemplate(resId)); }

    public TextModel setTextAsHtml(String html)
    {
        this.text       = html;
        this.htmlText   = true;
        return this;
    }

    public boolean hasCoachMark()
    {
        return this.coachMark;
    }

    public TextModel setHasCoachMark(boolean hasCoachMark)
    {
        this.coachMark = hasCoachMark;
        return this;
    }

    public TextModel setHtmlLinkClickEnabled(boolean enabled)
    {
        this.htmlLinkClickEnabled = enabled;
        return this;
    }

    public boolean isHtmlLinkClickEnabled()
    {
        return htmlLinkClickEnabled;
    }

    public boolean hasLinkColor() { return linkColor != null; }
    /**
     * Unboxes linkColor, so it throws NullPointerException unless hasLinkColor is true.
     */
    public int getLinkColor() { return linkColor; }
    public TextModel setLinkColor(int linkColorInt) { this.linkColor = linkColorInt; return this; }
    /**
     * Uses the background color of the given SpaceInfo as the link color; a null argument throws
     * NullPointerException.
     */
    public TextModel setLinkColor(SpaceInfo spaceInfo) { this.linkColor = spaceInfo.getBgColor(); return this; }
}
