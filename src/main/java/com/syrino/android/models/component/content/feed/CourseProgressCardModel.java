/*
 * Holds what a course progress card displays: an image with an optional play icon, context, title,
 * subtitle and button texts, a progress value and an expanded flag. Text fields start as "" and
 * count as present only when not blank. Each text field can also be set from a string resource id
 * through StringUtil.getStringTemplate. Progress is a boxed Integer so that null can mean no
 * progress, and clearProgress sets that state. Every setter returns this for chaining.
 */
package com.syrino.android.models.component.content.feed;

import androidx.annotation.StringRes;

import com.syrino.android.models.component.BaseComponentModel;
import com.syrino.android.models.utils.StringUtil;

import org.apache.commons.lang3.StringUtils;

public class CourseProgressCardModel extends BaseComponentModel<CourseProgressCardModel>
{
    //region FIELDS :: Privates
    private String     imageUrl             = "";
    private boolean    playIcon             = false;
    private String     contextText          = "";
    private String     titleText            = "";
    private String     subtitleText         = "";
    private String     buttonText           = "";
    /**
     * Starts at 0, not null, so a new card already reports progress until clearProgress is called.
     */
    private Integer    progress             = 0;
    /**
     * Defaults to false, so cards start collapsed.
     */
    private boolean    expanded             = false;
    //endregion

    //region IMAGE
    public boolean hasImageUrl()
    {
        return StringUtils.isNotBlank(imageUrl);
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public CourseProgressCardModel setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
        return this;
    }
    //endregion

    //region PLAY ICON
    public boolean hasPlayIcon()
    {
        return playIcon;
    }

    public CourseProgressCardModel setShowPlayIcon(boolean showPlayIcon)
    {
        this.playIcon = showPlayIcon;
        return this;
    }
    //endregion

    //region CONTEXT TEXT
    public boolean hasContextText()
    {
        return StringUtils.isNotBlank(contextText);
    }

    public String getContextText()
    {
        return contextText;
    }

    public CourseProgressCardModel setContextText(String contextText)
    {
        this.contextText = contextText;
        return this;
    }

    public CourseProgressCardModel setContextText(@StringRes int contextTextResId)
    {
        // Like every int overload in this class, the id is resolved with getStringTemplate and
        // only the string is stored.
        return setContextText(StringUtil.getStringTemplate(contextTextResId));
    }
    //endregion

    //region TITLE TEXT
    public boolean hasTitleText()
    {
        return StringUtils.isNotBlank(titleText);
    }

    public String getTitleText()
    {
        return titleText;
    }

    public CourseProgressCardModel setTitleText(String titleText)
    {
        this.titleText = titleText;
        return this;
    }

    public CourseProgressCardModel setTitleText(@StringRes int titleTextResId)
    {
        return setTitleText(StringUtil.getStringTemplate(titleTextResId));
    }
    //endregion

    //region SUBTITLE TEXT
    public boolean hasSubtitleText()
    {
        return StringUtils.isNotBlank(subtitleText);
    }

    public String getSubtitleText()
    {
        return subtitleText;
    }

    public CourseProgressCardModel setSubtitleText(String subtitleText)
    {
        this.subtitleText = subtitleText;
        return this;
    }

    public CourseProgressCardModel setSubtitleText(@StringRes int subtitleTextResId)
    {
        return setSubtitleText(StringUtil.getStringTemplate(subtitleTextResId));
    }
    //endregion

    //region BUTTON
    public boolean hasButtonText()
    {
        return StringUtils.isNotBlank(buttonText);
    }

    public String getButtonText()
    {
        return buttonText;
    }

    public CourseProgressCardModel setButtonText(String buttonText)
    {
        this.buttonText = buttonText;
        return this;
    }

    public CourseProgressCardModel setButtonText(@StringRes int buttonTextResId)
    {
        return setButtonText(StringUtil.getStringTemplate(buttonTextResId));
    }
    //endregion

    //region PROGRESS
    public boolean hasProgress()
    {
        // Only null means absent, so 0 still counts as progress, e.g. a fresh model returns true
        // here.
        return progress != null;
    }

    public int getProgress()
    {
        // Unboxes progress, which throws NullPointerException after clearProgress; check
        // hasProgress first.
        return progress;
    }

    public CourseProgressCardModel setProgress(int progress)
    {
        this.progress = progress;
        return this;
    }

    public CourseProgressCardModel clearProgress()
    {
        // Null is the only state in which hasProgress returns false.
        this.progress = null;
        return this;
    }

    //endregion

    //region EXPANDED
    public boolean isExpanded()
    {
        return this.expanded;
    }

    public CourseProgressCardModel setExpanded(boolean expanded)
    {
        this.expanded = expanded;
        return this;
    }

    /**
     * Shorthand for setExpanded(true); markCollapsed is the reverse.
     */
    public CourseProgressCardModel markExpanded()
    {
        return setExpanded(true);
    }

    public CourseProgressCardModel markCollapsed()
    {
        return setExpanded(false);
    }
    //endregion
}
