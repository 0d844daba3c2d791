/*
 * Holds the text and image of a post navigation card: an action title, a context title, a post
 * title and an image url. Each field starts null and has a chaining setter that returns this, plus
 * a has-check that treats null, empty or whitespace-only values as absent. The action and context
 * titles also accept a string resource id, which is resolved through StringUtil.getString when it
 * is set.
 */
package com.syrino.android.models.component.content.detail;

import androidx.annotation.StringRes;

import com.syrino.android.models.component.BaseComponentModel;
import com.syrino.android.models.utils.StringUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * Model for the {@link PostNavigationCard}
 */

public class PostNavigationCardModel extends BaseComponentModel<PostNavigationCardModel>
{
    //region FIELDS :: Privates
    private String actionTitle;
    private String contextTitle;
    private String postTitle;
    private String imageUrl;
    //endregion

    //region ACTION TITLE
    public boolean hasActionTitle()
    {
        return StringUtils.isNotBlank(actionTitle);
    }

    public String getActionTitle()
    {
        return actionTitle;
    }

    public PostNavigationCardModel setActionTitle(@StringRes int key)
    {
        // The key is resolved once here, and only the resulting string is stored, so it is not
        // read from resources again later.
        return setActionTitle(StringUtil.getString(key));
    }

    public PostNavigationCardModel setActionTitle(String actionTitle)
    {
        this.actionTitle = actionTitle;
        return this;
    }
    //endregion

    //region CONTEXT TITLE
    public boolean hasContextTitle()
    {
        // Null, "" or whitespace-only means no context title, so a view can hide that line.
        return StringUtils.isNotBlank(contextTitle);
    }

    public String getContextTitle()
    {
        return contextTitle;
    }

    public PostNavigationCardModel setContextTitle(@StringRes int key)
    {
        // Same resolve-then-store path as setActionTitle with an int key.
        return setContextTitle(StringUtil.getString(key));
    }

    public PostNavigationCardModel setContextTitle(String contextTitle)
    {
        this.contextTitle = contextTitle;
        return this;
    }
    //endregion

    //region POST TITLE
    public boolean hasPostTitle()
    {
        return StringUtils.isNotBlank(postTitle);
    }

    public String getPostTitle()
    {
        return postTitle;
    }

    public PostNavigationCardModel setPostTitle(String postTitle)
    {
        this.postTitle = postTitle;
        return this;
    }
    //endregion

    //region IMAGE
    public boolean hasImageUrl()
    {
        // A blank url counts as no image, in the same way as the title checks.
        return StringUtils.isNotBlank(imageUrl);
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public PostNavigationCardModel setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
        return this;
    }
    //endregion
}
